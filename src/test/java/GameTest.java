/*
 * Plays the game from JUnit by calling keyPressed on the running canvas and by writing the static
 * fields of Game, Menu and Cell directly, so a test can lay out a board and place the cursor
 * instead of steering there. Each helper that acts then polls: tap until a frame has cleared the
 * key flags, waitScene until the canvas shows a scene, settle until Game reports DM_PEACE with no
 * key pending. All state lives in statics and the record stores, so a test first goes back to the
 * menu or starts a fresh game with play, and several tests put back the Menu options they change.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The jobs of ../shared/jobs.md, played on the MIDlet as MicroEmulator runs it, with no window
 * and with its own frame loop. One MIDlet serves every test, so they run in name order, a test a
 * job numbered as the jobs are, and Exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    private static final int FIRE = Canvas.FIRE;
    /**
     * Raw key codes, not game actions: Menu.keyPressed turns -6 into SOFT_L and -7 into SOFT_R.
     */
    private static final int SOFT_L = -6;
    private static final int SOFT_R = -7;
    /**
     * Must be the store name Menu saves a game under, since saved opens it directly.
     */
    private static final String SAVE = "qlines.save";

    @BeforeClass
    public static void start() throws Exception {
        if (Main.game == null) {
            // The system class loader is asked for so that the Main class the emulator runs is the
            // one this test reads Main.game from; with another loader that field would stay null
            // here.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Main"});
        }
        // Loading runs one nextLoadPhase a frame and then shows scene 0, so every test starts at
        // the menu.
        waitScene(0);
    }

    private static int code(int action) {
        // keyPressed maps the device code back through getGameAction, so this round trip lands on
        // keys[action].
        return Main.game.getKeyCode(action);
    }

    private static boolean anyKey() {
        for (int i = 0; i < Menu.keys.length; i++) {
            if (Menu.keys[i]) {
                return true;
            }
        }
        return false;
    }

    // Presses a key and waits for a frame to take it.
    private static void tap(int keyCode) throws InterruptedException {
        Main.game.keyPressed(keyCode);
        // About 5 seconds at most. On a menu screen paint clears every flag each frame; in play a
        // flag stays until the game handles it, so a cleared flag means the key was taken.
        for (int t = 0; anyKey(); t++) {
            assertTrue("a key was never taken", t < 500);
            Thread.sleep(10);
        }
    }

    private static void waitScene(int scene) throws InterruptedException {
        // Main.game is checked for null as well, since the emulator makes the game on its own
        // thread.
        for (int t = 0; Main.game == null || Main.game.scene != scene; t++) {
            assertTrue("scene " + scene + " never came", t < 500);
            Thread.sleep(10);
        }
    }

    // Waits until moves, explosions and new balls are over and every key is taken.
    private static void settle() throws InterruptedException {
        // Needs three calm polls in a row, 60 ms, so one calm moment between steps of a turn does
        // not end the wait.
        for (int calm = 0, t = 0; calm < 3; t++) {
            assertTrue("the game never settled", t < 500);
            Thread.sleep(20);
            calm = Game.drawingmode == Game.DM_PEACE && !anyKey() ? calm + 1 : 0;
        }
    }

    private static void toMenu() throws InterruptedException {
        while (Main.game.scene != 0) {
            int scene = Main.game.scene;
            // In play SOFT_L leaves to the menu; on a result screen FIRE does, or for 19 and 20
            // starts a game, after which the loop leaves that with SOFT_L.
            Main.game.keyPressed(scene == 1 ? SOFT_L : code(FIRE));
            // Waits for the scene to change rather than for the flag to clear, as the change is
            // what shows the key took effect.
            for (int t = 0; Main.game.scene == scene; t++) {
                assertTrue("the scene stayed", t < 500);
                Thread.sleep(10);
            }
        }
    }

    // Moves the menu to the item with this text id.
    private static void menuItem(int id) throws InterruptedException {
        // Six UPs always reach the first item: the item is at most 5 and UP stops at 0, or at 1
        // when there is no save.
        for (int i = 0; i < 6; i++) {
            tap(code(Canvas.UP));
        }
        // Without a save the menu's first item is 1, so reaching item 3 takes two DOWNs; with one
        // it takes three.
        for (int i = saved() ? 0 : 1; i < id; i++) {
            tap(code(Canvas.DOWN));
        }
    }

    private static boolean saved() {
        try {
            RecordStore.openRecordStore(SAVE, false).closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Starts a game as the menu does, with no random bonuses.
    private static void play(int level) throws InterruptedException {
        // Mirrors Menu.play, but bonusProbability is set after newGame, because newGame sets it
        // from the level and would undo an earlier -1.
        toMenu();
        Menu.cheatState = 0;
        Main.game.newGame(level);
        Menu.bonusProbability = -1;
        Main.game.setNextScene(1);
        waitScene(1);
        settle();
    }

    // Lays out rows of ten cells from the top: '.' empty, '1' to '6' a ball of that colour, 'a'
    // to 'f' a ball of colour 1 to 6 scheduled there. A move without a line needs some scheduled.
    private static void board(String[] rows) {
        Cell[][] cells = new Cell[Game.D][Game.D];
        Game.ballsOnField = 0;
        for (int x = 0; x < Game.D; x++) {
            for (int y = 0; y < Game.D; y++) {
                // Cells are indexed [x][y] while a row string is read by x, so rows[y].charAt(x)
                // is the cell; missing rows and characters are empty.
                char c = y < rows.length && x < rows[y].length() ? rows[y].charAt(x) : '.';
                // '.' and the digits all lie below 'a', so only letters mark scheduled balls; 'c'
                // schedules colour 3 on an empty cell.
                boolean next = c >= 'a';
                cells[x][y] = new Cell((short) (c == '.' || next ? 0 : c - '0'), (short) 0);
                if (next) {
                    cells[x][y].setNext((short) (c - 'a' + 1), (short) 0);
                } else if (c != '.') {
                    // Only placed balls count, as loadGame counts cells with a colour.
                    Game.ballsOnField++;
                }
            }
        }
        // -1 means no ball chosen, the value a new game starts with.
        Game.chosenX = Game.chosenY = -1;
        Game.BonusMode = false;
        Game.score = 0;
        // The finished array is put in place last, so the frame loop on its own thread never sees
        // a board half laid out.
        Game.cells = cells;
    }

    // Fires at a cell, as the cursor would, and waits for what it starts to end.
    private static void fire(int x, int y) throws InterruptedException {
        Game.selectionX = (short) x;
        Game.selectionY = (short) y;
        tap(code(FIRE));
        settle();
    }

    private static int color(int x, int y) {
        return Game.cells[x][y].color;
    }

    private static int scheduled() {
        int n = 0;
        for (int x = 0; x < Game.D; x++) {
            for (int y = 0; y < Game.D; y++) {
                n += Game.cells[x][y].ifNext ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void j01_startLoadsThenShowsTheMenu() {
        assertEquals(0, Main.game.scene);
        assertNotNull(ChM.img[1]);
        // Loading fills the players of sounds 1 and 3 only.
        assertNotNull(Snd.players[1]);
        assertNotNull(Snd.players[3]);
    }

    @Test
    public void j02_newGameIsTheArcadeGame() throws Exception {
        toMenu();
        // Set in the field rather than through the menu, and put back to 0 at the end.
        Menu.diff = 1;
        menuItem(1);
        tap(code(FIRE));
        waitScene(1);
        assertEquals(-42, Game.gameLevel);
        assertEquals(5, Game.ballsOnField);
        assertEquals(3, scheduled());
        assertEquals(5, Game.BallsInRow);
        assertEquals(20, Menu.bonusProbability);
        // no time limit and no score target: the time played and the score are shown
        assertEquals(0, Game.timeTotal);
        assertEquals(0, Game.scoreTotal);
        Menu.diff = 0;
    }

    @Test
    public void j03_cursorSelectsAndMoves() throws Exception {
        play(-42);
        // The 1 at the corner is walled in by the 2 to its right and the 3 below it; the 4 stands
        // at (5,5).
        board(new String[] {"12", "3", ".", ".", ".", ".....4", ".", ".", ".", "........a"});
        Game.selectionX = Game.selectionY = 0;
        // The cursor wraps: LEFT from column 0 goes to 9.
        tap(code(Canvas.LEFT));
        assertEquals(9, Game.selectionX);
        tap(code(Canvas.RIGHT));
        assertEquals(0, Game.selectionX);
        tap(code(Canvas.UP));
        assertEquals(9, Game.selectionY);
        tap(code(Canvas.DOWN));
        assertEquals(0, Game.selectionY);

        fire(0, 0);
        assertTrue(Game.cells[0][0].selected);
        // walled in: it stays where it is, selected
        fire(5, 0);
        assertEquals(1, color(0, 0));
        assertEquals(0, Game.chosenX);
        // another ball takes the selection
        fire(5, 5);
        assertEquals(5, Game.chosenY);
        fire(9, 0);
        assertEquals(4, color(9, 0));
        assertEquals(0, color(5, 5));
        assertEquals(-1, Game.chosenX);
        // a new game starts with none chosen
        fire(9, 0);
        play(-42);
        assertEquals(-1, Game.chosenX);
    }

    @Test
    public void j04_lineIsRemovedAndScored() throws Exception {
        play(-42);
        Game.BallsInRow = 5;
        // Four 1s in row 0 and one at (4,3); moving it to (4,0) makes five, and the scheduled 2 at
        // (8,8) does not come in after a line.
        board(new String[] {"1111", ".", ".", "....1", ".", ".", ".", ".", "........b"});
        fire(4, 3);
        fire(4, 0);
        for (int x = 0; x < 5; x++) {
            assertEquals(0, color(x, 0));
        }
        assertEquals(15, Game.score);
        assertEquals(0, Game.ballsOnField);
        // no new balls that turn
        assertEquals(1, scheduled());
    }

    @Test
    public void j04b_columnsDiagonalsAndMimics() throws Exception {
        play(-42);
        Game.BallsInRow = 5;
        // Four 2s down column 0 and one at (1,4) that moves to (0,4) to finish the column.
        board(new String[] {"2", "2", "2", "2", ".2"});
        fire(1, 4);
        fire(0, 4);
        assertEquals(0, Game.ballsOnField);
        assertEquals(15, Game.score);

        // a mimic (bonus 3) stands in for any colour
        board(new String[] {"3", ".3", "..3", "...1", "......3"});
        // With this bonus the 1 at (3,3) completes the diagonal of 3s once the 3 at (6,4) moves to
        // (4,4).
        Game.cells[3][3].bonus = Cell.BONUS_ANY;
        fire(6, 4);
        fire(4, 4);
        assertEquals(0, Game.ballsOnField);
        assertEquals(15, Game.score);

        // six on the other diagonal count 6
        board(new String[] {".........5", "........5", ".......5", "......5", ".....5", ".",
            ".", ".", ".", "5"});
        // The 5s from (9,0) to (5,4) with this one at (4,5) make six on the anti-diagonal, scored
        // 21 against 15 for five.
        fire(0, 9);
        fire(4, 5);
        assertEquals(0, Game.ballsOnField);
        assertEquals(21, Game.score);
    }

    @Test
    public void j05_newBallsComeAfterAMoveWithoutALine() throws Exception {
        play(-42);
        Game.BallsInRow = 5;
        // The 1 moves onto (5,0), the cell scheduled for a 2, while the 3 and the 4 land where
        // they were scheduled.
        board(new String[] {"1....b", ".", ".", ".", ".", ".....c", ".", ".", ".", ".........d"});
        fire(0, 0);
        fire(5, 0);
        assertEquals(1, color(5, 0));
        assertEquals(3, color(5, 5));
        assertEquals(4, color(9, 9));
        assertEquals(4, Game.ballsOnField);
        // the one whose cell was taken went elsewhere
        int twos = 0;
        for (int x = 0; x < Game.D; x++) {
            for (int y = 0; y < Game.D; y++) {
                twos += color(x, y) == 2 ? 1 : 0;
            }
        }
        assertEquals(1, twos);
        assertEquals(3, scheduled());

        // a line they complete explodes
        board(new String[] {"2222b", ".", ".", ".", ".", ".", ".", ".", ".", ".........1"});
        // Moving the 1 from (9,9) to (9,8) makes no line, so the scheduled 2 comes in at (4,0) and
        // completes row 0.
        fire(9, 9);
        fire(9, 8);
        assertEquals(0, color(0, 0));
        assertEquals(0, color(4, 0));
        assertEquals(15, Game.score);

        // and a line right after another, in a row and in a column
        board(new String[] {"2222bc3333", ".2", ".2", ".2", ".b", ".e", ".5", ".5", ".5",
            ".5.......1"});
        fire(9, 9);
        fire(9, 8);
        assertEquals(0, color(9, 0));
        assertEquals(0, color(1, 9));
        assertEquals(1, Game.ballsOnField);
    }

    @Test
    public void j06a_rowAndColumnBonusFiresOnASecondFire() throws Exception {
        play(-42);
        Game.BallsInRow = 5;
        board(new String[] {".....1", ".1", ".", ".", ".", "1.2..1...1", ".", ".", "........d",
            ".....1"});
        // Row 5 and column 5 hold five 1s counting the bonus ball itself; the first FIRE selects
        // it, the second fires it.
        Game.cells[5][5].bonus = Cell.BONUS_HOR;
        fire(5, 5);
        fire(5, 5);
        // left: the other colour, the ball off its row and column, the one that came in
        assertEquals(3, Game.ballsOnField);
        assertEquals(2, color(2, 5));
        assertEquals(1, color(1, 1));
        assertEquals(15, Game.score);
        // a used bonus costs a turn
        assertEquals(4, color(8, 8));
    }

    @Test
    public void j06b_diagonalBonusFiresWhereItStops() throws Exception {
        play(-42);
        Game.BallsInRow = 5;
        board(new String[] {"1...1....a", ".......1", ".", ".", ".", ".", "....1", ".1", ".",
            ".........1"});
        // Once at (4,4) its two diagonals hold five 1s: (0,0), (9,9), (7,1), (1,7) and itself.
        Game.cells[4][6].bonus = Cell.BONUS_DIAG;
        fire(4, 6);
        fire(4, 4);
        // left: the ball in its column, the one that came in
        assertEquals(2, Game.ballsOnField);
        assertEquals(1, color(4, 0));
    }

    @Test
    public void j06c_painterRecoloursAndItsLinesExplode() throws Exception {
        play(-42);
        Game.BallsInRow = 5;
        // Row 4 holds five balls of two colours from column 2 to 6, beside the painter at (5,5).
        board(new String[] {".", ".", ".", ".", "..22333", ".....2", ".", ".", ".", ".........f"});
        Game.cells[5][5].bonus = Cell.BONUS_PAINT;
        fire(5, 5);
        fire(5, 5);
        // only the ball that came in after is left
        assertEquals(1, Game.ballsOnField);
        // the painter alone counts 1, the line it made 15
        assertEquals(16, Game.score);
    }

    @Test
    public void j06d_invisibleBonusClearsOneColour() throws Exception {
        play(-42);
        board(new String[] {"1", ".", "123456", ".", ".", ".", ".", ".", ".", ".........a"});
        Game.cells[0][0].bonus = Cell.BONUS_RAINBOW;
        // One FIRE on this bonus is enough; it clears the ball at (0,0) too.
        fire(0, 0);
        assertEquals(0, color(0, 0));
        // it took one of the colours, and that colour is gone
        int gone = 0;
        for (int x = 0; x < 6; x++) {
            gone += color(x, 2) == 0 ? 1 : 0;
        }
        assertEquals(1, gone);
        assertEquals(3, scheduled());
    }

    @Test
    public void j07a_arcadeEndsOnAFullField() throws Exception {
        play(-42);
        Game.BallsInRow = 5;
        // no five of a colour stand in a line anywhere
        String[] rows = new String[Game.D];
        for (int y = 0; y < Game.D; y++) {
            rows[y] = "";
            for (int x = 0; x < Game.D; x++) {
                // Colour (x + 2y) % 6 steps by 1 along a row, 2 down a column and 3 or 1 along the
                // diagonals, so neighbours in a line never match; (9,9) is left for a scheduled 5.
                rows[y] += x == 9 && y == 9 ? 'e' : (char) ('1' + (x + 2 * y) % 6);
            }
        }
        board(rows);
        Game.selectionX = 9;
        Game.selectionY = 8;
        tap(code(FIRE));
        Game.selectionY = 9;
        tap(code(FIRE));
        waitScene(18);
        // A lost game leaves no save to continue.
        assertFalse(saved());
        tap(code(FIRE));
        waitScene(0);
    }

    @Test
    public void j07b_aWonLevelUnlocksTheNext() throws Exception {
        Menu.maxVisitedLevel = 0;
        play(0);
        board(new String[] {"111", ".", "...1"});
        // 25 of level 0's target of 30; the four-ball line the move below makes, with level 0's
        // line length of 4, brings the score to the target.
        Game.score = Menu.LEVELS[0][4] - 5;
        fire(3, 2);
        Game.selectionX = 3;
        Game.selectionY = 0;
        tap(code(FIRE));
        waitScene(19);
        assertEquals(1, Menu.maxVisitedLevel);
        assertFalse(saved());
        // FIRE on the won screen starts gameLevel + 1.
        tap(code(FIRE));
        waitScene(1);
        assertEquals(1, Game.gameLevel);

        play(24);
        // Level 24 is the last of the 25, so reaching its target shows screen 21.
        Game.score = Menu.LEVELS[24][4];
        waitScene(21);
        tap(code(FIRE));
        waitScene(0);
        Menu.maxVisitedLevel = 0;
    }

    @Test
    public void j07c_aLevelIsLostWhenTheTimeRunsOut() throws Exception {
        play(3);
        assertTrue(Menu.LEVELS[3][3] > 0);
        // Level 3 allows 180 seconds; moving the start back 182 seconds puts the clock past that.
        Game.startGameTime -= (Menu.LEVELS[3][3] + 2) * 1000L;
        waitScene(20);
        assertEquals(3, Menu.level);
        tap(code(FIRE));
        waitScene(1);
        assertEquals(3, Game.gameLevel);
    }

    @Test
    public void j08_anUnlockedLevelIsChosenInTheMenu() throws Exception {
        toMenu();
        Menu.maxVisitedLevel = 3;
        Menu.level = 0;
        menuItem(2);
        for (int i = 0; i < 5; i++) {
            // Five RIGHTs stop at maxVisitedLevel, 3.
            tap(code(Canvas.RIGHT));
        }
        assertEquals(3, Menu.level);
        tap(code(FIRE));
        waitScene(1);
        int[] row = Menu.LEVELS[3];
        assertEquals(3, Game.gameLevel);
        assertEquals(row[0], Game.BallsInRow);
        assertEquals(row[1], Menu.bonusProbability);
        assertEquals(row[2], Game.uniqBonus);
        assertEquals(row[3], Game.timeTotal);
        assertEquals(row[4], Game.scoreTotal);
        assertEquals(25, Menu.LEVELS.length);
        for (int i = 0; i < Menu.LEVELS.length; i++) {
            assertTrue("level " + i + " cannot be won", Menu.LEVELS[i][4] > 0);
        }
        Menu.maxVisitedLevel = 0;
    }

    @Test
    public void j09_pauseStopsTheClock() throws Exception {
        play(-42);
        tap(SOFT_R);
        assertFalse(Game.playing);
        // Time played, read while paused; after a second of pause it should hardly have grown.
        long played = System.currentTimeMillis() - Game.startGameTime;
        Thread.sleep(1000);
        tap(SOFT_R);
        assertTrue(Game.playing);
        assertTrue(System.currentTimeMillis() - Game.startGameTime - played < 500);
    }

    @Test
    public void j10_aLeftGameContinues() throws Exception {
        play(-42);
        board(new String[] {"1", ".2", "..3", ".", ".", ".", ".", ".......d"});
        Game.score = 77;
        tap(SOFT_L);
        waitScene(0);
        assertTrue(saved());
        // what a restart leaves: nothing of the game but the store
        board(new String[0]);
        menuItem(0);
        tap(code(FIRE));
        waitScene(1);
        assertEquals(1, color(0, 0));
        assertEquals(2, color(1, 1));
        assertEquals(3, color(2, 2));
        assertEquals(3, Game.ballsOnField);
        assertTrue(Game.cells[7][7].ifNext);
        assertEquals(77, Game.score);
    }

    @Test
    public void j11_optionsAreKept() throws Exception {
        toMenu();
        Menu.diff = 0;
        Menu.bonuses = true;
        menuItem(3);
        // FIRE on item 3 turns diff from 0 to 1 and on item 4 turns bonuses off; each writes the
        // options store.
        tap(code(FIRE));
        menuItem(4);
        tap(code(FIRE));
        // what a restart forgets
        Menu.diff = 0;
        Menu.bonuses = true;
        // Reads back only what the store kept, as the fields were reset above.
        Main.game.loadOpt();
        assertEquals(1, Menu.diff);
        menuItem(1);
        tap(code(FIRE));
        waitScene(1);
        assertEquals(5, Game.BallsInRow);
        // With bonuses off the arcade game gets -1.
        assertEquals(-1, Menu.bonusProbability);

        toMenu();
        Menu.diff = 0;
        Menu.bonuses = true;
        // Writes the defaults back so the store matches the fields for what follows.
        Main.game.saveOpt();
    }

    @Test
    public void j12_anIdleBallIsAnimated() throws Exception {
        play(-42);
        long now = System.currentTimeMillis();
        // Both times are moved back so the idle animation is due at once; after 200 ms its time
        // must have moved on, and a key press records a new click time.
        Game.prevAnim = now - Game.ANIM_DIST;
        Game.prevClick = now - Game.ANIM_FADE;
        Thread.sleep(200);
        assertTrue(Game.prevAnim >= now);
        tap(code(Canvas.RIGHT));
        assertTrue(Game.prevClick >= now);
        // an empty field has no ball to animate, and play goes on
        board(new String[] {"a"});
        Game.prevAnim = now - Game.ANIM_DIST;
        Game.prevClick = now - Game.ANIM_FADE;
        Thread.sleep(200);
        // The tap must still be taken, so the frame loop went on with no ball to animate.
        tap(code(Canvas.LEFT));
    }

    // Waits for sound n to play.
    private static void sounds(int n) throws InterruptedException {
        // A media time above 0 shows the player has started.
        for (int t = 0; Snd.players[n].getMediaTime() <= 0; t++) {
            assertTrue("sound " + n + " never played", t < 300);
            Thread.sleep(5);
        }
    }

    @Test
    public void j13_bonusesAndExplosionsSound() throws Exception {
        play(-42);
        board(new String[] {"1", ".", "2", ".", ".", ".", ".", ".", ".", ".........a"});
        Game.cells[0][0].bonus = Cell.BONUS_RAINBOW;
        Game.selectionX = Game.selectionY = 0;
        // keyPressed rather than tap, so the wait for the sound starts at once.
        Main.game.keyPressed(code(FIRE));
        sounds(1);
        settle();
        Game.BallsInRow = 4;
        // With a line length of 4, moving the 1 from (3,2) to (3,0) makes a line and so an
        // explosion.
        board(new String[] {"111", ".", "...1"});
        fire(3, 2);
        Game.selectionY = 0;
        Main.game.keyPressed(code(FIRE));
        sounds(3);
    }

    @Test
    public void j14_theCheatWins() throws Exception {
        play(-42);
        tap(Canvas.KEY_NUM1);
        tap(Canvas.KEY_NUM3);
        // 5 breaks the sequence, so the count goes back to 0.
        tap(Canvas.KEY_NUM5);
        assertEquals(0, Menu.cheatState);
        for (int i = 0; i < Menu.cheatMas.length; i++) {
            tap(Menu.cheatMas[i]);
        }
        waitScene(18);
    }

    @Test
    public void j15_exitEndsTheProgram() throws Exception {
        toMenu();
        menuItem(5);
        tap(code(FIRE));
        // Exit calls notifyDestroyed; the test ends when the emulator's current MIDlet is no
        // longer this one.
        for (int t = 0; MIDletBridge.getCurrentMIDlet() == Main.midlet; t++) {
            assertTrue("the MIDlet goes on", t < 500);
            Thread.sleep(10);
        }
    }
}
