import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's texts, drawn in the system font.
 */
public final class FontText {

    /**
     * Indexed by text id. 0 to 5 are the main menu's items, 18 to 21 the titles of the result
     * screens of the same number, 42 the pause message.
     */
    static final String[] TEXT = new String[43];

    static {
        TEXT[0] = "Continue";
        TEXT[1] = "New game";
        TEXT[2] = "Level ";
        TEXT[3] = "Difficulty: ";
        TEXT[4] = "Bonuses: ";
        TEXT[5] = "Exit";
        TEXT[6] = "easy";
        TEXT[7] = "normal";
        TEXT[8] = "hard";
        TEXT[9] = "off";
        TEXT[10] = "on";
        TEXT[11] = "Loading...";
        TEXT[12] = "Score: ";
        TEXT[18] = "Game over";
        TEXT[19] = "Level complete";
        TEXT[20] = "Level failed";
        TEXT[21] = "All levels complete";
        TEXT[42] = "Pause";
    }

    public static void renderText(Graphics g, int id, int x, int y, int align) {
        renderText(g, TEXT[id], x, y, align);
    }

    /**
     * align places the text on x, y as the keys of a phone's keypad lie: 1 top left, 2 top
     * centre, 5 centre, 9 bottom right. Graphics anchors have no vertical centre for text, so the
     * offsets are worked out from the font.
     */
    public static void renderText(Graphics g, String s, int x, int y, int align) {
        Font f = g.getFont();
        g.setColor(0xFFFFFF);
        g.drawString(s, x - (align - 1) % 3 * f.stringWidth(s) / 2,
                y - (align - 1) / 3 * f.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }
}
