import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's full-screen canvas: the frame loop, loading, keys, the main menu and the result
 * screens, and the record stores that keep a game and the options.
 */
public abstract class Menu extends Canvas implements Runnable {

    public static final int W = 240;
    public static final int H = 320;
    public static final int[] RC = {0, 0, W, H};

    // The soft keys take indices of keys[] that no game action has.
    public static final int SOFT_L = 3;
    public static final int SOFT_R = 4;
    /**
     * A flag a key, indexed by game action (UP to FIRE) and by SOFT_L and SOFT_R. keyPressed sets
     * it and whoever handles the key clears it.
     */
    public static boolean[] keys = new boolean[FIRE + 1];

    /**
     * A row a level: line length, bonus chance in percent, forced bonus type (0 for any), time
     * limit in seconds (0 for none) and score target.
     */
    public static final int[][] LEVELS = {
        {4, 40, 0, 0, 30},
        {4, 40, 1, 0, 50},
        {4, 35, 2, 0, 70},
        {4, 35, 3, 180, 60},
        {4, 30, 4, 0, 100},
        {4, 30, 5, 240, 100},
        {5, 40, 0, 0, 60},
        {5, 40, 1, 0, 90},
        {5, 35, 2, 0, 120},
        {5, 35, 3, 240, 100},
        {5, 30, 4, 0, 150},
        {5, 30, 0, 300, 150},
        {5, 25, 0, 0, 200},
        {6, 40, 0, 0, 80},
        {6, 40, 1, 0, 120},
        {6, 35, 2, 300, 100},
        {6, 35, 3, 0, 160},
        {6, 30, 4, 360, 150},
        {6, 25, 0, 0, 220},
        {7, 40, 0, 0, 100},
        {7, 40, 1, 0, 150},
        {7, 35, 3, 420, 120},
        {7, 30, 2, 0, 200},
        {7, 25, 4, 480, 180},
        {7, 20, 0, 0, 300}
    };

    // 0, 1 or 2
    public static int diff = 0;
    // -1 turns bonuses off
    public static int bonusProbability = 0;
    // The level chosen in the menu, and the furthest one unlocked
    public static int level = 0;
    public static int maxVisitedLevel = 0;
    // The bonuses option, kept apart since level games set bonusProbability too
    static boolean bonuses = true;

    /**
     * Typed during a game, these keys win it; cheatState counts how many have come in a row.
     */
    public static final int[] cheatMas = {KEY_NUM1, KEY_NUM3, KEY_NUM7, KEY_NUM9};
    public static int cheatState = 0;

    private static final String SAVE = "qlines.save";
    private static final String OPTIONS = "options";
    private static final String[] BACKGROUNDS = {"/1.png", "/1b.png", "/1c.png", "/1d.png"};

    // Scenes besides the main menu (0) and the result screens (18 to 21)
    private static final int LOADING = -1;
    private static final int PLAY = 1;
    int scene = LOADING;
    private int nextScene = LOADING;
    private int loadCnt;
    private int loadPhase = 0;
    private boolean running = true;

    // The main menu's chosen item, its text id in FontText
    private int item;
    private boolean canContinue;

    public Menu() {
        setFullScreenMode(true);
    }

    public abstract void gameLoop(Graphics g);

    public abstract void nextLoadPhase(int iPhase);

    public abstract void newGame(int lev);

    public abstract void resumeGame();

    public void setloadCnt(int n) {
        loadCnt = n;
    }

    /**
     * The scene is shown from the next frame on.
     */
    public void setNextScene(int s) {
        nextScene = s;
    }

    /**
     * The frame loop, in the thread the MIDlet starts.
     */
    public void run() {
        while (running) {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        if (scene != nextScene) {
            scene = nextScene;
            try {
                read(SAVE);
                canContinue = true;
            } catch (Exception e) {
                canContinue = false;
            }
            item = canContinue ? 0 : 1;
        }
        g.setClip(0, 0, W, H);
        if (scene == PLAY) {
            gameLoop(g);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, W, H);
            if (scene == LOADING) {
                FontText.renderText(g, 11, W / 2, H / 2, 5);
                if (loadPhase < loadCnt) {
                    nextLoadPhase(++loadPhase);
                } else {
                    loadOpt();
                    setNextScene(0);
                }
            } else if (scene == 0) {
                mainMenu(g);
            } else {
                FontText.renderText(g, scene, W / 2, H / 2 - 20, 5);
                FontText.renderText(g, FontText.TEXT[12] + Game.score, W / 2, H / 2 + 20, 5);
                if (keys[FIRE]) {
                    if (scene == 19) {
                        level = Game.gameLevel + 1;
                        play(level);
                    } else if (scene == 20) {
                        play(level);
                    } else {
                        setNextScene(0);
                    }
                }
            }
        }
        // The menu screens take every key they get, and no key outlives its scene.
        if (scene != PLAY || nextScene != PLAY) {
            for (int i = 0; i < keys.length; i++) {
                keys[i] = false;
            }
        }
    }

    /**
     * Level -42 is the arcade game, which takes the bonuses option.
     */
    private void play(int lev) {
        cheatState = 0;
        if (lev == -42) {
            bonusProbability = bonuses ? 0 : -1;
        }
        newGame(lev);
        setNextScene(PLAY);
    }

    private void mainMenu(Graphics g) {
        int first = canContinue ? 0 : 1;
        if (keys[UP] && item > first) {
            item--;
        }
        if (keys[DOWN] && item < 5) {
            item++;
        }
        if (item == 2 && keys[LEFT] && level > 0) {
            level--;
        }
        if (item == 2 && keys[RIGHT] && level < maxVisitedLevel) {
            level++;
        }
        if (keys[FIRE]) {
            switch (item) {
                case 0:
                    resumeGame();
                    setNextScene(PLAY);
                    break;
                case 1:
                    play(-42);
                    break;
                case 2:
                    play(level);
                    break;
                case 3:
                    diff = (diff + 1) % 3;
                    saveOpt();
                    break;
                case 4:
                    bonuses = !bonuses;
                    saveOpt();
                    break;
                case 5:
                    running = false;
                    Main.midlet.notifyDestroyed();
                    break;
            }
        }
        for (int i = first; i <= 5; i++) {
            String s = FontText.TEXT[i];
            if (i == 2) {
                s += level;
            } else if (i == 3) {
                s += FontText.TEXT[6 + diff];
            } else if (i == 4) {
                s += FontText.TEXT[bonuses ? 10 : 9];
            }
            FontText.renderText(g, i == item ? "> " + s + " <" : s, W / 2, 60 + 36 * i, 5);
        }
    }

    protected void keyPressed(int keyCode) {
        cheatState = cheatState < cheatMas.length && keyCode == cheatMas[cheatState]
                ? cheatState + 1 : 0;
        int action = keyCode == -6 ? SOFT_L : keyCode == -7 ? SOFT_R : getGameAction(keyCode);
        // GAME_A to GAME_D have no use here.
        if (action > 0 && action < keys.length) {
            keys[action] = true;
        }
    }

    /**
     * A game paused in a move or an explosion goes on from there, so the cells keep their marks
     * too.
     */
    public void saveGame() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        try {
            for (int i = 0; i < Game.D; i++) {
                for (int j = 0; j < Game.D; j++) {
                    Cell c = Game.cells[i][j];
                    out.writeShort(c.color);
                    out.writeShort(c.bonus);
                    out.writeBoolean(c.ifNext);
                    out.writeShort(c.getNextColor());
                    out.writeShort(c.getNextBonus());
                    out.writeBoolean(c.refresh);
                    out.writeBoolean(c.selected);
                    out.writeShort(c.wave);
                }
            }
            out.writeLong(Game.score);
            out.writeLong(System.currentTimeMillis() - Game.startGameTime);
            out.writeInt(Game.gameLevel);
            out.writeInt(Game.BallsInRow);
            out.writeInt(bonusProbability);
            out.writeInt(Game.uniqBonus);
            out.writeInt(Game.timeTotal);
            out.writeInt(Game.scoreTotal);
            write(SAVE, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The clock goes on from the time played when the game was saved, so it stands still while
     * the game is paused or left.
     */
    public void loadGame() {
        try {
            DataInputStream in = read(SAVE);
            Game.cells = new Cell[Game.D][Game.D];
            Game.ballsOnField = 0;
            for (int i = 0; i < Game.D; i++) {
                for (int j = 0; j < Game.D; j++) {
                    Cell c = new Cell(in.readShort(), in.readShort());
                    boolean next = in.readBoolean();
                    short color = in.readShort();
                    short bonus = in.readShort();
                    if (next) {
                        c.setNext(color, bonus);
                    }
                    c.refresh = in.readBoolean();
                    c.selected = in.readBoolean();
                    if (c.selected) {
                        Game.chosenX = (short) i;
                        Game.chosenY = (short) j;
                    }
                    c.wave = in.readShort();
                    if (c.color != 0) {
                        Game.ballsOnField++;
                    }
                    Game.cells[i][j] = c;
                }
            }
            Game.score = in.readLong();
            Game.startGameTime = System.currentTimeMillis() - in.readLong();
            Game.gameLevel = in.readInt();
            Game.BallsInRow = in.readInt();
            bonusProbability = in.readInt();
            Game.uniqBonus = in.readInt();
            Game.timeTotal = in.readInt();
            Game.scoreTotal = in.readInt();
            // After a restart the background is still the one for the first line length.
            ChM.img[1] = Image.createImage(BACKGROUNDS[Game.BallsInRow - 4]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void delRS(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            // there was none
        }
    }

    public void saveOpt() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        try {
            out.writeInt(diff);
            out.writeBoolean(bonuses);
            out.writeInt(maxVisitedLevel);
            write(OPTIONS, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void loadOpt() {
        try {
            DataInputStream in = read(OPTIONS);
            diff = in.readInt();
            bonuses = in.readBoolean();
            maxVisitedLevel = in.readInt();
        } catch (Exception e) {
            // the first start has no options yet
        }
        level = maxVisitedLevel;
    }

    // A store holds one record, written anew each time.
    private static void write(String name, ByteArrayOutputStream b) throws Exception {
        delRS(name);
        RecordStore rs = RecordStore.openRecordStore(name, true);
        rs.addRecord(b.toByteArray(), 0, b.size());
        rs.closeRecordStore();
    }

    private static DataInputStream read(String name) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        byte[] b = rs.getRecord(1);
        rs.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(b));
    }
}
