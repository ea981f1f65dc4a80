/*
 * Models one board cell: a ball color, where 0 means empty, and a bonus kind, with helpers to move
 * or copy balls between cells, test color matches and draw the cell through ChM. A pending ball is
 * staged with setNext, shown by draw while ifNext is set, and moved into the cell by swap. The
 * refresh flag links Replace and Compare: a wildcard cell with refresh set keeps its own color
 * when compared. animate starts an overlay that later draw calls play until it finishes.
 */
import javax.microedition.lcdui.Graphics;

public final class Cell {
	
	public short color; // от 0 до 6. 0 - клетка пуста. Все остальное - цвет.
	public short bonus;
	public boolean refresh;
	
        public boolean ifNext;
        public boolean selected;
        public boolean activated;
        /**
         * Holds one of the WAVE_ markers below; the constructor starts it at WAVE_EMPTY.
         */
        public short wave;
                
	public static final short WAVE_PATH=-42;
	public static final short WAVE_EMPTY=-1;
	public static final short WAVE_UNREACHABLE=-66;

	public static final short BONUS_EMPTY  = 0;
	public static final short BONUS_HOR	= 1;
	public static final short BONUS_DIAG   = 2;
	public static final short BONUS_ANY	= 3;
	public static final short BONUS_PAINT  = 4;
	public static final short BONUS_RAINBOW= 5;	
		
	/**
	 * Passed unchanged to every render call in this class; it spans 0,0 to Menu.W,Menu.H.
	 */
	private static int[] RC = {0,0,Menu.W,Menu.H};

	/**
	 * Null until setNext runs; swap reads it, so swap must not be called before setNext.
	 */
	private Cell next;
	
	
	/**
	 * Start index for the overlay, copied from ChM.iAnimationIndex by animate and passed back to
	 * ChM in draw.
	 */
	private int animTime=0;
	private boolean animated=false;
	
	public Cell(short Color, short Bonus) {
		color=Color;bonus=Bonus;
		refresh=false;ifNext=false;
		wave=WAVE_EMPTY;
	}	
	public void setNext(short Color, short Bonus) {
		next=new Cell(Color, Bonus);
		ifNext=true;
	}
	
	public void swap() {
		color=next.color;
		bonus=next.bonus;
		// next itself is kept, so getNextColor and getNextBonus still return the promoted ball
		// after the swap.
		ifNext=false;
		refresh=false;
	}
	public void animate() {
		// Wildcard balls never start the overlay; the call is ignored for them.
		if (bonus!=BONUS_ANY) {
			animated=true;
			animTime=ChM.iAnimationIndex;
		}
	}
	
	public void Replace(Cell rhs) {
		color=rhs.color;
		bonus=rhs.bonus;
		refresh=false;
		// The source cell is marked refreshed, while this cell, which now holds the ball, is
		// cleared.
		rhs.refresh=true;
	}
	
	 // show ball of he color that'll appear after one step, darker
	public void draw(Graphics g, int x, int y){
		draw(g, x, y, false);
	}
	/**
	 * moving, set for the ball in motion, hides the next-ball preview. If color is outside 1..6, the image index stays 5.
	 */
	public void draw(Graphics g, int x, int y, boolean moving){
	// Each bonus branch below picks an image from the color; selected balls use the animated
	// variants and unselected ones the static sub-images.
	int image = 5;
	switch (bonus) {
        case BONUS_EMPTY:
            // The preview is drawn first, so the current ball is painted over it.
            if (!moving && ifNext) {
            	switch (next.color) {
	        	case 1: image=107;break;
	        	case 2: image=117;break;
	        	case 3: image=127;break;
	        	case 4: image=122;break;
	        	case 5: image=132;break;
	        	case 6: image=112;break;
	        	default: break;}
                ChM.renderSubImage(g, image, x, y, 3, RC, false);
            }
            if (selected) {
                switch (color) {
	        	case 1: image=18;break;
	        	case 2: image=14;break;
	        	case 3: image=15;break;
	        	case 4: image=17;break;
	        	case 5: image=16;break;
	        	case 6: image=13;break;
	        	default: break;}
                ChM.renderAnimImage(g, image, x, y, 0, false, RC);
            }
            else {
            	switch (color) {
	        	case 1: image=109;break;
	        	case 2: image=119;break;
	        	case 3: image=129;break;
	        	case 4: image=124;break;
	        	case 5: image=134;break;
	        	case 6: image=114;break;
	        	default: break;}
                ChM.renderSubImage(g, image, x, y, 3, RC, false);
            }
            break;
        case BONUS_HOR:
            if (selected)
            {
            	switch (color) {
	        	case 1: image=18;break;
	        	case 2: image=14;break;
	        	case 3: image=15;break;
	        	case 4: image=17;break;
	        	case 5: image=16;break;
	        	case 6: image=13;break;
	        	default: break;}
                ChM.renderAnimImage(g, image, x, y, 0, false, RC);
            }
            else
            {
            	switch (color) {
	        	case 1: image=109;break;
	        	case 2: image=119;break;
	        	case 3: image=129;break;
	        	case 4: image=124;break;
	        	case 5: image=134;break;
	        	case 6: image=114;break;
	        	default: break;}
                ChM.renderSubImage(g, image, x, y, 3, RC, false);
            }
            // Horizontal bonus adds its marker one pixel above the ball; the diagonal branch does
            // the same with its own image.
            ChM.renderAnimImage(g, 21, x, y-1, 0, false, RC);
            break;
        case BONUS_DIAG:
            if (selected)
            {
            	switch (color) {
	        	case 1: image=18;break;
	        	case 2: image=14;break;
	        	case 3: image=15;break;
	        	case 4: image=17;break;
	        	case 5: image=16;break;
	        	case 6: image=13;break;
	        	default: break;}
                ChM.renderAnimImage(g, image, x, y, 0, false, RC);
            }
            else
            {
            	switch (color) {
	        	case 1: image=109;break;
	        	case 2: image=119;break;
	        	case 3: image=129;break;
	        	case 4: image=124;break;
	        	case 5: image=134;break;
	        	case 6: image=114;break;
	        	default: break;}
                ChM.renderSubImage(g, image, x, y, 3, RC, false);
            }
            ChM.renderAnimImage(g, 22, x, y-1, 0, false, RC);
            break;
        case BONUS_ANY:
            // A selected wildcard shows one shared animation regardless of color.
            if (selected) {
            	ChM.renderAnimImage(g, 20, x, y, 0, false, RC);
            }
            
            else {
            	switch (color) {
	        	case 1: image=63;break;
	        	case 2: image=66;break;
	        	case 3: image=64;break;
	        	case 4: image=68;break;
	        	case 5: image=67;break;
	        	case 6: image=65;break;
	        	default: break;}
                ChM.renderSubImage(g, image, x, y, 3, RC, false);
            }
            break;
        case BONUS_PAINT:
        	switch (color) {
        	case 1: image=41;break;
        	case 2: image=42;break;
        	case 3: image=40;break;
        	case 4: image=45;break;
        	case 5: image=43;break;
        	case 6: image=44;break;
        	default: break;}
            ChM.renderSubImage(g, image, x, y, 3, RC, false);
            if (selected)
                ChM.renderAnimImage(g, 23, x, y, 0, 2, false, RC);
            break;
        case BONUS_RAINBOW:
            ChM.renderAnimImage(g, 19, x, y, 0, false, RC);
            break;
        default:
            break;}
            
        // The overlay runs after the bonus drawing so it sits on top; once ChM reports it
        // finished, the flag clears and later draws skip it.
        if (animated) {
        	if (ChM.isAnimationFinished(23, animTime, 2))
        		animated=false;
        	else ChM.renderAnimImage(g, 23, x, y, animTime, 2, false, RC);
        }
}

	/**
	 * Returns true while it still draws a death frame, false once that animation has finished. For
	 * example, color 2 with no rainbow bonus uses image 6 until ChM says image 6 is done.
	 */
	public boolean death(Graphics g, int x, int y){
		int image=0;
		switch (bonus)
        {
            // Rainbow cells pick an image but draw nothing and return false at once.
            case BONUS_RAINBOW:
                switch (color) {
	        	case 1: image=46;break;
	        	case 2: image=58;break;
	        	case 3: image=54;break;
	        	case 4: image=48;break;
	        	case 5: image=52;break;
	        	case 6: image=56;break;
	        	default: break;}
               return false;
            default:
            	switch (color) {
	        	case 1: image=11;break;
	        	case 2: image=6;break;
	        	case 3: image=7;break;
	        	case 4: image=9;break;
	        	case 5: image=8;break;
	        	case 6: image=10;break;
	        	default: break;}
            	if (ChM.isAnimationFinished(image, 0))
            		return false;
            	ChM.renderAnimImage(g, image, x, y, 0, false, RC);
            	return true;
        }		
	}
	
	/**
	 * Empty cells never match. Wildcards always match and, unless refresh is set, take on the
	 * compared color, so a wildcard asked for color 4 becomes color 4. Rainbow balls never match.
	 * Other balls match only on equal color.
	 */
	public boolean Compare(short _color) {
		if (this.color==0) return false;
		if (bonus==BONUS_ANY) {
			if (!refresh)
				this.color=_color;
			return true;
		}
		if (bonus==BONUS_RAINBOW) return false;
		
		if (this.color==_color) return true;
		else return false;
	}
	
	/**
	 * Only this cell's selection, overlay and refresh flags are reset; the target's flags and its
	 * pending next ball are left as they were.
	 */
	public void MoveTo(Cell rhs) { //Move the ball
		rhs.color=color;this.color=0;
        rhs.bonus=bonus;this.bonus=BONUS_EMPTY;
        selected=false;
        animated=false;
        refresh=false; 
	}
	
	 public short getNextColor()
     {
         // With no pending ball this returns 0, the same value an empty cell's color uses.
         if (this.next==null)
             return 0;
         else
             return this.next.color;
     }

     public short getNextBonus()
     {
         if (this.next == null)
             return 0;
         else
             return this.next.bonus;
     }
}
