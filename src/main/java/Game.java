/*
 * Runs a lines-style ball game on a D by D board of Cell objects. The player chooses a ball, it
 * travels a shortest free path found by Wave, and runs of BallsInRow matching balls along a row,
 * column or diagonal are removed for points, with bonus balls widening the removal. Each frame
 * gameLoop calls update for pause, win or loss and keys, then paintGame, which both draws and
 * advances the drawingmode state machine. Board, cursor, chosen ball, mode and score live in
 * static fields shared by both. newGame(int) must run before the first frame, since it creates and
 * fills cells.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keys and key codes, scene changes, saving, bonusProbability, diff, LEVELS, maxVisitedLevel,
 * cheatState, W, H and RC are not declared in this class and are inherited.
 */
public final class Game extends Menu {

    /**
     * Ball colours run from 1 to colors and 0 in Cell.color means an empty cell, which is why
     * every random colour is rnd(colors) + 1, giving 1 to 6.
     */
    private static short colors = 6;
    /**
     * Indexed cells[x][y], column first, so x is the horizontal position. newGame replaces the
     * array and FillField puts a fresh Cell in every slot, so it holds nulls between those two
     * calls.
     */
    public static Cell cells[][];
    /**
     * Total points of the current game. CheckField adds each check's moveScore at once, before the
     * explosion is drawn, and newGame resets it.
     */
    public static long score = 0;
    /**
     * Number of removals and bonus triggers counted during one CheckField call. It is reset at the
     * start of each call and turned into moveScore at the end.
     */
    private short currentSpree;
    private boolean invisible;
    /**
     * Points earned by the latest CheckField call; 0 means nothing was marked.
     */
    private int moveScore = 0;

    /**
     * Count of real balls on the board, excluding queued next balls. UpdateField adds one per ball
     * swapped in and ClearField subtracts one per removed cell. The full-board loss, the
     * UpdateField batch size and randomAnimate all rely on it matching the board.
     */
    public static int ballsOnField;

    /**
     * Wall-clock time in milliseconds when the game began; both the elapsed clock and the time
     * limit are measured from it.
     */
    public static long startGameTime = 0;
    /**
     * A single generator shared by every random choice: ball positions, colours, bonuses and idle
     * animations.
     */
    private static Random generator = new Random();

    /**
     * Side length of the square board. Every loop here uses it for both axes, and the 98 and 99
     * thresholds in UpdateField assume D * D is 100.
     */
    public static final short D = 10;

    // Wave search of a path from (fromx, fromy) to (tox, toy);
    // free cells get WAVE_EMPTY, occupied WAVE_UNREACHABLE, the found path is marked with
    // WAVE_PATH
    private boolean Wave(short fromx, short fromy, short tox, short toy) {

        // Returns false when the target cannot be reached through free cells. Callers pass only an
        // empty target. A WAVE_PATH trail is left from the target back to the cell after the start,
        // and the DM_MOVE drawing follows it.
        short i, j;
        // Labels are rebuilt from scratch on each call, so labels and WAVE_PATH marks left by an
        // earlier move cannot leak into this search.
        for (i = 0; i < D; i++) {
            for (j = 0; j < D; j++) {
                if (cells[i][j].color == 0) {
                    cells[i][j].wave = Cell.WAVE_EMPTY;
                } else {
                    cells[i][j].wave = Cell.WAVE_UNREACHABLE;
                }
            }
        }
        // The start cell holds the moving ball and was just set to WAVE_UNREACHABLE; labelling it 0
        // makes it the seed of the wave.
        cells[fromx][fromy].wave = 0;

        // step is the distance being expanded. found records whether any cell still carried that
        // distance, that is, whether the frontier is non-empty.
        int step = 0;
        boolean found = false;

        // Breadth-first flooding in layers: each pass scans the whole board for cells labelled
        // step and gives their empty four-way neighbours step + 1. Example: from (0,0) to (2,0)
        // along an empty row, pass 0 labels (1,0) and (0,1) with 1, and pass 1 labels (2,0) with
        // 2, which ends the loop. Each pass costs D * D checks, so the whole search costs about D
        // * D times the path length.
        do {
            found = false;
            for (i = 0; i < D; i++) {
                for (j = 0; j < D; j++) {
                    // Only cells labelled exactly step spread outward. Occupied cells hold
                    // WAVE_UNREACHABLE and never receive a step label, so the flood never crosses
                    // them.
                    if (cells[i][j].wave == step) {
                        found = true;
                        if (i > 0) {
                            if (cells[i - 1][j].wave == Cell.WAVE_EMPTY) {
                                cells[i - 1][j].wave = (short) (step + 1);
                            }
                        }
                        if (j > 0) {
                            if (cells[i][j - 1].wave == Cell.WAVE_EMPTY) {
                                cells[i][j - 1].wave = (short) (step + 1);
                            }
                        }
                        if (i < D - 1) {
                            if (cells[i + 1][j].wave == Cell.WAVE_EMPTY) {
                                cells[i + 1][j].wave = (short) (step + 1);
                            }
                        }
                        if (j < D - 1) {
                            if (cells[i][j + 1].wave == Cell.WAVE_EMPTY) {
                                cells[i][j + 1].wave = (short) (step + 1);
                            }
                        }

                    } // for j
                } // for i
            }
            step++;
            // Forcing found to false ends the loop as soon as the target has a label. Otherwise
            // the loop ends when a pass finds no cell at the current distance, which means the
            // free region around the start is exhausted.
            if (cells[tox][toy].wave != Cell.WAVE_EMPTY) {
                found = false;
            }
        } while (found);

        // A target still marked WAVE_EMPTY lies outside the region the flood reached. In that case
        // the board keeps only distance labels and no WAVE_PATH marks.
        if (cells[tox][toy].wave == Cell.WAVE_EMPTY) {
            return false;
        }

        // The target's label is the path length in moves, and the walk-back below runs once per
        // move.
        step = cells[tox][toy].wave;
        short x = tox, y = toy;

        // Walk back from the target, each step moving to a neighbour labelled one less, tried in
        // the order -x, -y, +x, +y, so ties between equally short paths are settled that way. Path
        // cells become WAVE_PATH. The loop stops at step 1, so the start cell keeps 0 and is never
        // marked, and the moving ball never turns back onto it.
        for (; step > 0; step--) {
            cells[x][y].wave = Cell.WAVE_PATH;
            // Labels are true shortest distances, so the cell that labelled the current one still
            // carries step - 1, and one of the four branches always fires.
            if (x > 0 && cells[x - 1][y].wave == step - 1) {
                x = (short) (x - 1);
            } else if (y > 0 && cells[x][y - 1].wave == step - 1) {
                y = (short) (y - 1);
            } else if (x < D - 1 && cells[x + 1][y].wave == step - 1) {
                x = (short) (x + 1);
            } else if (y < D - 1 && cells[x][y + 1].wave == step - 1) {
                y = (short) (y + 1);
            }
        }

        return true;
    }
    // Drawing modes
    public static final short DM_PEACE = 0;
    /**
     * DM_MOVE is entered from update once a path exists. It runs in paintGame until the ball
     * reaches selectionX, selectionY.
     */
    public static final short DM_MOVE = 1;
    /**
     * DM_BOOM is entered whenever CheckField returns true. Its frames play death animations for
     * refresh cells, and then ClearField empties them.
     */
    public static final short DM_BOOM = 2;
    /**
     * DM_APPEAR follows a move that formed no line, and also follows a bonus explosion. It plays
     * the arrival animation of queued balls, and then UpdateField makes them real.
     */
    public static final short DM_APPEAR = 4;
    // Current mode of drawing (default - nothing changes.)
    public static short drawingmode = DM_PEACE;
    // In the mode DM_MOVE, offset of the moving ball
    public static int anim_tact;
    // Coordinates of the cell, containing the cursor
    public static short selectionX;
    /**
     * Cursor cell, moved by the arrow keys with wrap-around to the opposite edge. During DM_MOVE
     * it also holds the destination that the moving ball is compared against.
     */
    public static short selectionY;
    // Coordinates of the selected cell
    public static short chosenX = -1;
    /**
     * chosenX and chosenY are -1 together when no ball is chosen. While DM_MOVE runs they follow
     * the moving ball cell by cell, and they go back to -1 on arrival.
     */
    public static short chosenY = -1;
    // If in the mode DM_MOVE, move direction
    public static short direction = 0;
    /**
     * False while the game is paused. paintGame then draws only the pause screen, and update skips
     * the win and loss check.
     */
    public static boolean playing = false;
    /**
     * Set by CheckField when a painter bonus fired. DM_BOOM reads it after clearing to run a
     * follow-up check, and then resets it.
     */
    private boolean wasPainted = false;
    /**
     * Milliseconds per second, used to turn elapsed time into whole seconds.
     */
    private static final int MILLIS = 1000;

    /**
     * Clearing the sign bit makes any nextInt result non-negative, so the remainder lies in 0 to
     * arg - 1; rnd(D), for example, yields 0 to 9. arg must be positive, since a Java integer
     * remainder by zero throws ArithmeticException. The cast to short holds for every argument
     * used here: D, colors, 100 and 5.
     */
    public static short rnd(int arg) {
        return (short) ((generator.nextInt() & 0x7fffffff) % arg);
    }

    /**
     * Starts a board: resets cursor and mode, puts a fresh empty Cell in every slot, places five
     * real balls at distinct random cells, then queues three next balls. It reads bonusProbability
     * and uniqBonus, so newGame sets those first.
     */
    private void FillField() {

        selectionX = 0;
        selectionY = 0;

        drawingmode = DM_PEACE;

        short bonus = Cell.BONUS_EMPTY;
        for (int i = 0; i < D; i++) {
            for (int j = 0; j < D; j++) {
                cells[i][j] = new Cell((short) 0, Cell.BONUS_EMPTY);
            }
        }

        // Generating the initial balls
        {
            // Each of the five balls redraws random coordinates until it lands on an empty cell,
            // so no two balls share a cell.
            for (int i = 0; i < 5; i++) {
                short x = rnd(D), y = rnd(D);
                while (cells[x][y].color != 0) {
                    x = rnd(D);
                    y = rnd(D);
                }
                cells[x][y].color = (short) (rnd(colors) + 1);


                // With a chance of bonusProbability percent a ball gets a bonus: uniqBonus when a
                // level forces one, otherwise rnd(5) + 1, which is 1 to 5. A BONUS_RAINBOW result
                // survives only when a second rnd(100) is 25 or less, which is 26 outcomes in 100.
                // A forced rainbow at bonusProbability 40 therefore lands on about 10% of balls. A
                // value of 0 or -1 disables bonuses, since rnd(100) is never below it.
                if (rnd(100) < bonusProbability) {
                    if (uniqBonus != 0) {
                        bonus = (short) uniqBonus;
                    } else {
                        bonus = (short) (rnd(5) + 1);
                    }
                    if (bonus == Cell.BONUS_RAINBOW && rnd(100) > 25) {
                        bonus = Cell.BONUS_EMPTY;
                    }
                } else {
                    bonus = Cell.BONUS_EMPTY;
                }

                cells[x][y].bonus = bonus;
            }
            // Exactly five, because each placement above went to a distinct empty cell of the
            // fresh board.
            ballsOnField = 5;
            // These balls are queued, not placed. They are drawn in advance and counted in
            // ballsOnField only once UpdateField swaps them in.
            addNewBalls((short) 3);
        }
    }

    // Color taken by a mimic ball
    private short mimicColor = 1;
    /**
     * Minimum run length that scores. newGame sets it to 4 + diff in arcade mode or takes it from
     * the level table, and it also decides which image newGame loads into ChM.img[1].
     */
    public static int BallsInRow = 5; // by default

    /**
     * Level time limit in seconds. 0 means no limit, and the clock then shows elapsed time instead
     * of time left.
     */
    public static int timeTotal = 0;
    /**
     * Score needed to win a level. 0 means no target, and the display then shows the score itself
     * instead of the points still needed.
     */
    public static int scoreTotal = 0;

    /**
     * Checks cells from (x, y) rightwards by recursion, where step is the position this cell would
     * take in the run, 1 at the start. It returns true when the run starting here reaches
     * BallsInRow cells. On the way back each run cell gets refresh set and adds one to
     * currentSpree, while a run that falls short marks nothing. Example, BallsInRow 4, red at x =
     * 2 to 6, x = 7 not matching: x = 5 is step 4, x = 6 still matches, x = 7 fails, and cells 2
     * to 6 are marked, adding five.
     */
    private boolean LinesHorizontal(short color, short x, short y, short step, boolean undefined) {

        // Below BallsInRow the outcome depends on the rest of the run, so this cell is marked only
        // if the recursive call succeeds.
        if (step < BallsInRow) {
            if (x < D) {
                if (undefined) {
                    if (cells[x][y].color == 0) {
                        return false;
                    }
                    // A mimic ball ahead of the first real ball has no colour yet. It passes
                    // undefined on and takes the colour in mimicColor only after the rest of the
                    // run has been decided.
                    if (cells[x][y].bonus == Cell.BONUS_ANY) { // MIMIC
                        // The colour is still unknown here, so the mimic passes undefined on. The
                        // run's colour then comes from the first real ball further right.
                        if (LinesHorizontal(color, (short) (x + 1), y,
                                (short) (step + 1), true)) {
                            currentSpree++;
                            cells[x][y].refresh = true;
                            // By now mimicColor holds the colour set by the first real ball deeper
                            // in the recursion. With a mimic at x = 0 and red balls from x = 1,
                            // the mimic turns red.
                            cells[x][y].color = mimicColor;
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        // First real ball of the run: its colour is the one to match, and
                        // mimicColor keeps it for the mimic balls before it.
                        mimicColor = cells[x][y].color;
                        if (LinesHorizontal(cells[x][y].color, (short) (x + 1), y,
                                (short) (step + 1), false)) {
                            currentSpree++;
                            cells[x][y].refresh = true;
                            return true;
                        } else {
                            return false;
                        }
                    }
                } else {
                    // The run's colour is fixed here, and Cell.Compare decides whether this cell
                    // continues a run of that colour.
                    if (cells[x][y].Compare(color)) {
                        if (LinesHorizontal(color, (short) (x + 1), y,
                                (short) (step + 1), false)) {
                            currentSpree++;
                            cells[x][y].refresh = true;
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } else {
            // step >= BallsInRow
            if (x < D) {
                if (undefined) {
                    if (cells[x][y].color == 0) {
                        return false;
                    }
                    if (cells[x][y].bonus == Cell.BONUS_ANY) { // MIMIC
                        // Counting this cell, the run already has BallsInRow cells, so the
                        // recursive result is ignored. The call only extends the marking over any
                        // further matching cells, and this cell is marked either way.
                        LinesHorizontal(color, (short) (x + 1), y,
                                (short) (step + 1), true);
                        currentSpree++;
                        cells[x][y].refresh = true;
                        cells[x][y].color = mimicColor;
                        return true;
                    } else {
                        mimicColor = cells[x][y].color;
                        LinesHorizontal(cells[x][y].color, (short) (x + 1), y,
                                (short) (step + 1), false);
                        currentSpree++;
                        cells[x][y].refresh = true;
                        return true;
                    }
                } else {
                    if (cells[x][y].Compare(color)) {
                        LinesHorizontal(color, (short) (x + 1), y,
                                (short) (step + 1), false);
                        currentSpree++;
                        cells[x][y].refresh = true;
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {

                return false;
            }

        }
    }

    /**
     * Same recursion as LinesHorizontal, walking down the column by increasing y, with the same
     * marking and mimic rules.
     */
    private boolean LinesVertical(short color, short x, short y, short step, boolean undefined) {
        if (step < BallsInRow) {
            if (y < D) {
                if (undefined) {
                    if (cells[x][y].color == 0) {
                        return false;
                    }
                    if (cells[x][y].bonus == Cell.BONUS_ANY) { // MIMIC
                        if (LinesVertical(color, x, (short) (y + 1),
                                (short) (step + 1), true)) {
                            currentSpree++;
                            cells[x][y].refresh = true;
                            cells[x][y].color = mimicColor;
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        mimicColor = cells[x][y].color;
                        if (LinesVertical(cells[x][y].color, x, (short) (y + 1),
                                (short) (step + 1), false)) {
                            currentSpree++;
                            cells[x][y].refresh = true;
                            return true;
                        } else {
                            return false;
                        }
                    }
                } else {
                    if (cells[x][y].Compare(color)) {
                        if (LinesVertical(color, x, (short) (y + 1),
                                (short) (step + 1), false)) {
                            currentSpree++;
                            cells[x][y].refresh = true;
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } else {
            // step >= BallsInRow
            if (y < D) {
                if (undefined) {
                    if (cells[x][y].color == 0) {
                        return false;
                    }
                    if (cells[x][y].bonus == Cell.BONUS_ANY) { // MIMIC
                        LinesVertical(color, x, (short) (y + 1), (short) (step + 1), true);
                        currentSpree++;
                        cells[x][y].refresh = true;
                        cells[x][y].color = mimicColor;
                        return true;
                    } else {
                        mimicColor = cells[x][y].color;
                        LinesVertical(cells[x][y].color, x, (short) (y + 1), (short) (step + 1), false);
                        currentSpree++;
                        cells[x][y].refresh = true;
                        return true;
                    }
                } else {
                    if (cells[x][y].Compare(color)) {
                        LinesVertical(color, x, (short) (y + 1), (short) (step + 1), false);
                        currentSpree++;
                        cells[x][y].refresh = true;
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }

        }
    }

    /**
     * Same recursion along the diagonal where x and y rise together. Unlike the row and column
     * checks, it adds to currentSpree only for cells not yet marked, so a ball counted by an
     * earlier pass or by an overlapping start is not counted again.
     */
    private boolean LinesDiagonalUL(short color, short x, short y, short step, boolean undefined) {

        if (step < BallsInRow) {
            if (x < D && y < D) {
                if (undefined) {
                    if (cells[x][y].color == 0) {
                        return false;
                    }
                    if (cells[x][y].bonus == Cell.BONUS_ANY) { // MIMIC
                        if (LinesDiagonalUL(color, (short) (x + 1), (short) (y + 1),
                                (short) (step + 1), true)) {
                            // The refresh test keeps the count at one per cell. CheckField starts
                            // this check at every cell of a long diagonal, so the same cells are
                            // walked more than once.
                            if (!cells[x][y].refresh) {
                                currentSpree++;
                            }
                            cells[x][y].refresh = true;
                            cells[x][y].color = mimicColor;
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        mimicColor = cells[x][y].color;

                        if (LinesDiagonalUL(cells[x][y].color, (short) (x + 1), (short) (y + 1),
                                (short) (step + 1), false)) {
                            if (!cells[x][y].refresh) {
                                currentSpree++;
                            }
                            cells[x][y].refresh = true;
                            return true;
                        } else {
                            return false;
                        }
                    }
                } else {
                    if (cells[x][y].Compare(color)) {
                        if (LinesDiagonalUL(color, (short) (x + 1), (short) (y + 1),
                                (short) (step + 1), false)) {
                            if (!cells[x][y].refresh) {
                                currentSpree++;
                            }
                            cells[x][y].refresh = true;
                            return true;
                        } else {
                            return false;
                        }
                    } else {

                        return false;
                    }
                }
            } else {
                return false;
            }
        } else {
            // step >= BallsInRow
            if (x < D && y < D) {
                if (undefined) {
                    if (cells[x][y].color == 0) {
                        return false;
                    }
                    if (cells[x][y].bonus == Cell.BONUS_ANY) { // MIMIC
                        LinesDiagonalUL(color, (short) (x + 1), (short) (y + 1),
                                (short) (step + 1), true);
                        if (!cells[x][y].refresh) {
                            currentSpree++;
                        }
                        cells[x][y].refresh = true;
                        cells[x][y].color = mimicColor;
                        return true;
                    } else {
                        mimicColor = cells[x][y].color;
                        LinesDiagonalUL(cells[x][y].color, (short) (x + 1), (short) (y + 1),
                                (short) (step + 1), false);
                        if (!cells[x][y].refresh) {
                            currentSpree++;
                        }
                        cells[x][y].refresh = true;
                        return true;
                    }
                } else {
                    if (cells[x][y].Compare(color)) {
                        LinesDiagonalUL(color, (short) (x + 1), (short) (y + 1),
                                (short) (step + 1), false);
                        if (!cells[x][y].refresh) {
                            currentSpree++;
                        }
                        cells[x][y].refresh = true;
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
    }

    // Starts in column BallsInRow-1 or further right and goes left and down
    private boolean LinesDiagonalUR(short color, short x, short y, short step, boolean undefined) {

        // Same as LinesDiagonalUL but with x falling as y rises, and with the same
        // one-count-per-cell rule. The edge test becomes x >= 0 in place of x < D.
        if (step < BallsInRow) {
            if (x >= 0 && y < D) {
                if (undefined) {
                    if (cells[x][y].color == 0) {
                        return false;
                    }
                    if (cells[x][y].bonus == Cell.BONUS_ANY) { // MIMIC
                        if (LinesDiagonalUR(color, (short) (x - 1), (short) (y + 1),
                                (short) (step + 1), true)) {
                            if (!cells[x][y].refresh) {
                                currentSpree++;
                            }
                            cells[x][y].refresh = true;
                            cells[x][y].color = mimicColor;
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        mimicColor = cells[x][y].color;

                        if (LinesDiagonalUR(cells[x][y].color, (short) (x - 1), (short) (y + 1),
                                (short) (step + 1), false)) {
                            if (!cells[x][y].refresh) {
                                currentSpree++;
                            }
                            cells[x][y].refresh = true;
                            return true;
                        } else {
                            return false;
                        }
                    }
                } else {
                    if (cells[x][y].Compare(color)) {
                        if (LinesDiagonalUR(color, (short) (x - 1), (short) (y + 1),
                                (short) (step + 1), false)) {
                            if (!cells[x][y].refresh) {
                                currentSpree++;
                            }
                            cells[x][y].refresh = true;
                            return true;
                        } else {
                            return false;
                        }
                    } else {

                        return false;
                    }
                }
            } else {
                return false;
            }
        } else {
            // step >= BallsInRow
            if (x >= 0 && y < D) {
                if (undefined) {
                    if (cells[x][y].color == 0) {
                        return false;
                    }
                    if (cells[x][y].bonus == Cell.BONUS_ANY) { // MIMIC
                        LinesDiagonalUR(color, (short) (x - 1), (short) (y + 1),
                                (short) (step + 1), true);
                        if (!cells[x][y].refresh) {
                            currentSpree++;
                        }
                        cells[x][y].refresh = true;
                        cells[x][y].color = mimicColor;
                        return true;
                    } else {
                        mimicColor = cells[x][y].color;
                        LinesDiagonalUR(cells[x][y].color, (short) (x - 1), (short) (y + 1),
                                (short) (step + 1), false);
                        if (!cells[x][y].refresh) {
                            currentSpree++;
                        }
                        cells[x][y].refresh = true;
                        return true;
                    }
                } else {
                    if (cells[x][y].Compare(color)) {
                        LinesDiagonalUR(color, (short) (x - 1), (short) (y + 1),
                                (short) (step + 1), false);
                        if (!cells[x][y].refresh) {
                            currentSpree++;
                        }
                        cells[x][y].refresh = true;
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Plain check after a move or an arrival; the flag version does all the work.
     */
    private boolean CheckField() {
        return CheckField(false);
    }

    /**
     * Marks every cell to remove with refresh, then scores. The order is: the four line passes,
     * then line-bonus sweeps repeated until none fires, then painter recolouring, then rainbow
     * sweeps, and finally moveScore and score from currentSpree. Cells the caller already marked,
     * such as a rainbow or bonus ball being spent, take part in the bonus sweeps. Nothing is
     * emptied here, because ClearField does that after the explosion.
     */
    private boolean CheckField(boolean BonusMode) { // Check for lines of BallsInRow balls
        // in field

        moveScore = 0;
        currentSpree = 0; // "Спрятанная механика" - чем больше шаров
        // образуют непрерывную линию (или крест лайн-бонусом),
        // тем больше получает за это пользователь.

        for (short j = 0; j < D; j++) {
            for (short i = 0; i < D - BallsInRow + 1; i++) {
                if (cells[i][j].color != 0) {
                    short color = cells[i][j].color;
                    // A mimic at the start has no colour of its own, so the search begins
                    // undefined.
                    if (cells[i][j].bonus == Cell.BONUS_ANY) { // MIMIC
                        LinesHorizontal(color, i, j, (short) 1, true);
                    } else {
                        LinesHorizontal(color, i, j, (short) 1, false);
                    }
                    // Step to the last cell just marked so the inner cells of a long run do not
                    // start a second, shorter copy of it; the for's i++ then tries the next cell.
                    while (i + 1 < D - BallsInRow + 1 && cells[i][j].refresh
                            && cells[i + 1][j].refresh) {
                        i++;
                    }
                }
            }
        }
        // Column pass, using the same scheme with the roles of i and j swapped.
        for (short i = 0; i < D; i++) {
            for (short j = 0; j < D - BallsInRow + 1; j++) {
                if (cells[i][j].color != 0) {
                    short color = cells[i][j].color;
                    if (cells[i][j].bonus == Cell.BONUS_ANY) { // MIMIC
                        LinesVertical(color, i, j, (short) 1, true);
                    } else {
                        LinesVertical(color, i, j, (short) 1, false);
                    }
                    while (j + 1 < D - BallsInRow + 1 && cells[i][j].refresh
                            && cells[i][j + 1].refresh) {
                        j++;
                    }
                }
            }
        }
        // Down-right diagonals can start only where both coordinates leave room for BallsInRow
        // cells. Because there is no skip-ahead here, overlapping starts walk the same diagonal
        // again.
        for (short i = 0; i < D - BallsInRow + 1; i++) {
            for (short j = 0; j < D - BallsInRow + 1; j++) {
                if (cells[i][j].color != 0) {
                    short color = cells[i][j].color;
                    if (cells[i][j].bonus == Cell.BONUS_ANY) { // MIMIC
                        LinesDiagonalUL(color, i, j, (short) 1, true);
                    } else {
                        LinesDiagonalUL(color, i, j, (short) 1, false);
                    }
                }
            }
        }
        // Down-left diagonals start at column BallsInRow - 1 or beyond, so x can fall by
        // BallsInRow - 1 without leaving the board.
        for (short i = (short) (BallsInRow - 1); i < D; i++) {
            for (short j = 0; j < D - BallsInRow + 1; j++) {

                if (cells[i][j].color != 0) {
                    short color = cells[i][j].color;
                    if (cells[i][j].bonus == Cell.BONUS_ANY) { // MIMIC
                        LinesDiagonalUR(color, i, j, (short) 1, true);
                    } else {
                        LinesDiagonalUR(color, i, j, (short) 1, false);
                    }
                }
            }
        }

        // Check for bonuses
        {
            // activated is cleared for every cell, so each bonus ball fires at most once per
            // check.
            boolean found = true;
            for (short i = 0; i < D; i++) {
                for (short j = 0; j < D; j++) {
                    cells[i][j].activated = false;
                }
            }
            // The loop repeats while any bonus fired, because a sweep can mark another bonus ball
            // that then fires on the next pass. The chain ends because each ball activates only
            // once.
            while (found) {
                found = false;
                for (short i = 0; i < D; i++) {
                    for (short j = 0; j < D; j++) {

                        // Only marked bonus balls fire, whether they were marked by a line, by an
                        // earlier sweep or by the caller.
                        if (cells[i][j].refresh && !cells[i][j].activated) {

                            // This bonus marks every unmarked ball that matches its colour in its
                            // own column cells[i][k] and its own row cells[k][j]. It counts one
                            // for itself and one for each ball it marks.
                            if (cells[i][j].bonus == Cell.BONUS_HOR) {
                                found = true;
                                cells[i][j].activated = true;
                                currentSpree++;
                                for (short k = 0; k < D; k++) {
                                    if (!cells[i][k].refresh
                                            && cells[i][k].Compare(cells[i][j].color)) {
                                        cells[i][k].refresh = true;
                                        currentSpree++;
                                    }
                                    if (!cells[k][j].refresh
                                            && cells[k][j].Compare(cells[i][j].color)) {
                                        cells[k][j].refresh = true;
                                        currentSpree++;
                                    }
                                }
                            } else if (cells[i][j].bonus == Cell.BONUS_DIAG) {
                                found = true;
                                cells[i][j].activated = true;
                                currentSpree++;
                                // Cells on one diagonal share i + j, and cells on the other share
                                // i - j. For a bonus at (2, 3), qp = 5 covers (0, 5), (1, 4) and
                                // onward, and qm = -1 covers (0, 1), (1, 2) and onward. The bonus
                                // cell satisfies both tests but is already marked, so it is not
                                // counted again.
                                int qp = i + j;
                                int qm = i - j;
                                // Searching for balls the same color, lining on
                                // both diagonals through this cell
                                for (short k = 0; k < D; k++) {
                                    for (short l = 0; l < D; l++) {
                                        if (k + l == qp) {
                                            if (!cells[k][l].refresh
                                                    && cells[k][l].Compare(cells[i][j].color)) {
                                                cells[k][l].refresh = true;
                                                currentSpree++;
                                            }
                                        }
                                        if (k - l == qm) {
                                            if (!cells[k][l].refresh
                                                    && cells[k][l].Compare(cells[i][j].color)) {
                                                cells[k][l].refresh = true;
                                                currentSpree++;
                                            }
                                        }
                                    }
                                }



                            } // else if bonus==3, it was processed before
                            // else if bonus==4, it will be processed later,
                            // because it immediately changes color.
                            // else if bonus==5, it will be processed later
                            // because of its invisible nature
                        }
                    }
                }
            }
        }

        // Painter step, with wasPainted reset on each check. Each marked painter gives its own
        // colour to the occupied, unmarked cells among its eight neighbours; the UP group is x - 1
        // and the DOWN group is x + 1. wasPainted then makes DM_BOOM run another check after
        // clearing, since recoloured balls may now line up.
        wasPainted = false;
        for (short i = 0; i < D; i++) {
            for (short j = 0; j < D; j++) {

                if (cells[i][j].bonus == Cell.BONUS_PAINT // painter
                        && cells[i][j].refresh) {
                    wasPainted = true;
                    currentSpree++;
                    //UP
                    if (i > 0) {
                        if (j > 0) {
                            if (!cells[i - 1][j - 1].refresh && cells[i - 1][j - 1].color != 0) {
                                cells[i - 1][j - 1].color = cells[i][j].color;
                            }
                        }
                        if (!cells[i - 1][j].refresh && cells[i - 1][j].color != 0) {
                            cells[i - 1][j].color = cells[i][j].color;
                        }
                        if (j < D - 1) {
                            if (!cells[i - 1][j + 1].refresh && cells[i - 1][j + 1].color != 0) {
                                cells[i - 1][j + 1].color = cells[i][j].color;
                            }
                        }
                    }
                    if (j > 0) {
                        if (!cells[i][j - 1].refresh && cells[i][j - 1].color != 0) {
                            cells[i][j - 1].color = cells[i][j].color;
                        }
                    }
                    if (j < D - 1) {
                        if (!cells[i][j + 1].refresh && cells[i][j + 1].color != 0) {
                            cells[i][j + 1].color = cells[i][j].color;
                        }
                    }
                    //DOWN
                    if (i < D - 1) {
                        if (j > 0) {
                            if (!cells[i + 1][j - 1].refresh && cells[i + 1][j - 1].color != 0) {
                                cells[i + 1][j - 1].color = cells[i][j].color;
                            }
                        }
                        if (!cells[i + 1][j].refresh && cells[i + 1][j].color != 0) {
                            cells[i + 1][j].color = cells[i][j].color;
                        }
                        if (j < D - 1) {
                            if (!cells[i + 1][j + 1].refresh && cells[i + 1][j + 1].color != 0) {
                                cells[i + 1][j + 1].color = cells[i][j].color;
                            }
                        }
                    }
                }
            }
        }
        // Rainbow step, run after painting so that it sees the recoloured balls. Each marked
        // rainbow marks every unmarked ball on the board that matches its colour, counting one per
        // ball plus one for itself.
        for (short i = 0; i < D; i++) {
            for (short j = 0; j < D; j++) {
                if (cells[i][j].bonus == Cell.BONUS_RAINBOW // invisible
                        && cells[i][j].refresh) {
                    short color = cells[i][j].color;
                    currentSpree++;

                    for (short k = 0; k < D; k++) {
                        for (short l = 0; l < D; l++) {
                            if (!cells[k][l].refresh
                                    && cells[k][l].Compare(color)) {
                                cells[k][l].refresh = true;
                                currentSpree++;
                            }
                        }
                    }
                }
            }
        }

        // Triangular scoring: n counted events give 1 + 2 + ... + n. A run of 5 scores 15, a run
        // of 6 scores 21, and 10 events score 55.
        moveScore = (1 + currentSpree) * currentSpree / 2;

        // The points are added at once, before the explosion plays, so a score target can be met
        // while the balls are still on show.
        score += moveScore;


        // The selection highlight is cleared on every check, whether or not anything scored.
        for (int i = 0; i < D; i++) {
            for (int j = 0; j < D; j++) {
                cells[i][j].selected = false;
            }
        }
        // A currentSpree of 1 or more gives at least 1 point, so true means at least one cell or
        // bonus was counted.
        if (moveScore == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Empties every marked cell after the explosion and lowers ballsOnField once per cell.
     * Resetting prevAnim and prevClick postpones idle animations, and anim_tact is set back to 0.
     */
    private void ClearField() {
        prevAnim = prevClick = System.currentTimeMillis();
        anim_tact = 0;
        for (short i = 0; i < D; i++) {
            for (short j = 0; j < D; j++) {
                // Clearing refresh here also prepares the flags for the next CheckField, which
                // expects them false except where a caller has just set them.
                if (cells[i][j].refresh) {
                    cells[i][j].refresh = false;
                    cells[i][j].color = 0;
                    cells[i][j].bonus = Cell.BONUS_EMPTY;
                    ballsOnField--;
                }
            }
        }

    }

    /**
     * Queues n next balls at random cells that are empty and hold no queued ball, using the same
     * bonus roll as FillField. The caller must leave at least n such cells for the retry loop to
     * finish.
     */
    private void addNewBalls(short n) {
        short bonus;

        for (short k = 0; k < n; k++) {
            short x = rnd(D), y = rnd(D);
            // Random draws repeat until a cell qualifies, and the ifNext test keeps two queued
            // balls off the same cell.
            while (cells[x][y].color != 0 || cells[x][y].ifNext) {
                x = rnd(D);
                y = rnd(D);
            }

            if (rnd(100) < bonusProbability) {
                if (uniqBonus != 0) {
                    bonus = (short) uniqBonus;
                } else {
                    bonus = (short) (rnd(5) + 1);
                }
                if (bonus == Cell.BONUS_RAINBOW && rnd(100) > 25) {
                    bonus = Cell.BONUS_EMPTY;
                }
            } else {
                bonus = Cell.BONUS_EMPTY;
            }

            // setNext stores the pending ball in the cell until UpdateField swaps it in.
            cells[x][y].setNext((short) (rnd(colors) + 1), bonus);
        }

    }

    /**
     * Turns every queued ball into a real one, then queues a batch sized to the free space: three
     * below 98 balls, two at 98, one at 99 and none at 100. This way addNewBalls never looks for
     * more free cells than exist. Example: 97 balls leave 3 free cells, and 3 balls are queued.
     */
    private void UpdateField() {
        // Set next balls
        for (short i = 0; i < D; i++) {
            for (short j = 0; j < D; j++) {
                // Each swapped cell counts as one more ball on the board.
                if (cells[i][j].ifNext) {
                    cells[i][j].swap();
                    ballsOnField++;
                }
            }
        }

        if (ballsOnField < 98) { 
            addNewBalls((short) 3);
        } else if (ballsOnField == 98) {
            addNewBalls((short) 2);
        } else if (ballsOnField == 99) {
            addNewBalls((short) 1);
        }
    }

    public Game() {
        super();
        setloadCnt(4);
    }

    /**
     * update runs before drawing, so keys and mode changes made this frame show at once. paintGame
     * then advances the animations and may change drawingmode itself.
     */
    public void gameLoop(Graphics g) {
        update();
        paintGame(g);
    }

    /**
     * Phase 1 loads ChM data from "ch" and phase 2 loads the sounds; other phase numbers do
     * nothing. A failure in phase 1 is printed and does not stop the load.
     */
    public void nextLoadPhase(int iPhase) {
        switch (iPhase) {
            case 1:
                try {
                    ChM.loadChMData("ch");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 2:
                Snd.load_sounds();

                break;
        }

    }

    // by default all bonuses are enable
    public static int uniqBonus = 0;
    // by default Arcade mode
    public static int gameLevel = -42;

    /**
     * Milliseconds between increments of ChM.iAnimationIndex in update.
     */
    private static final long ANIM_TIME = 90;
    /**
     * Resets all per-game state and sets the rules from lev. The value -42 is arcade mode, tuned
     * by diff. Any other value is a row of LEVELS, whose columns 0 to 4 give run length, bonus
     * chance, forced bonus, time limit and score target.
     */
    public void newGame(int lev) {
        mimicColor = 2;
        startGameTime = System.currentTimeMillis();
        prevClick = prevAnim = startGameTime;
        score = 0;
        // The new array holds nulls until FillField below puts a Cell in each slot, so nothing may
        // read cells in between.
        cells = new Cell[D][D];
        selectionX = selectionY = 0;
        // A ball chosen in the last game is not chosen in this one.
        chosenX = chosenY = -1;
        ballsOnField = 0;
        gameLevel = lev;        

        switch (lev) {
            case -42:
                uniqBonus = 0x00;
                // A bonusProbability of -1 is kept as it is, which switches bonuses off. Otherwise
                // it becomes 40 / (1 + diff) percent with integer division: 40 at diff 0, 20 at
                // diff 1, 13 at diff 2.
                if (bonusProbability != -1) {
                    bonusProbability = 40 / (1 + diff);
                }
                // Arcade run length grows with diff: 4 at diff 0, 5 at diff 1.
                BallsInRow = 4 + diff;
                timeTotal = scoreTotal = 0;
                break;
            default:
                // lev must be a valid row index of LEVELS here.
                BallsInRow = LEVELS[lev][0];
                bonusProbability = LEVELS[lev][1];
                uniqBonus = LEVELS[lev][2];
                timeTotal = LEVELS[lev][3];
                scoreTotal = LEVELS[lev][4];
        }

        // The board is filled only after the rules are set, because ball placement reads
        // bonusProbability and uniqBonus.
        FillField();

        drawingmode = DM_PEACE;
        playing = true;


        // Loads into ChM.img[1] an image chosen by BallsInRow. A value outside 4 to 7 leaves the
        // slot unchanged, and so does a failed load, because the exception skips the assignment.
        switch (BallsInRow) {

            case 5:
                try {
                    ChM.img[1] = Image.createImage("/1b.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 6:
                try {
                    ChM.img[1] = Image.createImage("/1c.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 7:
                try {
                    ChM.img[1] = Image.createImage("/1d.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    ChM.img[1] = Image.createImage("/1.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Does nothing, because games start through newGame(int).
     */
    public void newGame() {
    }
    public void startGame() {
    }

    /**
     * Pausing only saves the game through saveGame.
     */
    public void pauseGame() {
        saveGame();

    }

    public void resumeGame() {
        
        // The timers restart first, so the idle animation waits its full delay after resuming.
        prevAnim = prevClick = System.currentTimeMillis();
        playing = true;
        loadGame();
    }
    /**
     * Time of the last animation tick. It is static, so it carries over between games.
     */
    private static long lastAnim = 0;
    /**
     * Set when the chosen ball carries a bonus other than none or mimic. It switches FIRE to the
     * bonus branch, makes a ball arriving in DM_MOVE mark itself for removal, and sends DM_BOOM on
     * to DM_APPEAR.
     */
    public static boolean BonusMode = false;
    /**
     * Per-frame logic in a fixed order: pause toggle, win or loss, the shared animation counter,
     * the exit key, and then, outside DM_MOVE, activity time, cursor and FIRE handling. Each
     * handled key flag is cleared, so a key acts once per press.
     */
    private void update() {

        // The right soft key toggles pause, saving on pause and loading on resume. It returns at
        // once, so nothing else is handled this frame.
        if (keys[SOFT_R]) {
            if (playing) {
                playing = false;
                saveGame();
            } else {
                playing = true;
                loadGame();
            }
            keys[SOFT_R] = false;
            return;
        }

        // Check for win or loss
        if (playing && drawingmode != DM_BOOM) {
            // Skipped during DM_BOOM. Arriving balls that complete a line can fill the board for a
            // moment, and ballsOnField only drops when ClearField runs after the explosion. Result
            // 1 is a win and 2 a loss, and either way the saved game is deleted.
            switch (checkConditions()) {
                case 1:
                    delRS("qlines.save");
                    // The next level is unlocked only when this was the furthest level reached,
                    // and never past level 24.
                    if (gameLevel == maxVisitedLevel && gameLevel != 24) {
                        maxVisitedLevel++;
                        saveOpt();
                    }
                    // Arcade mode goes to scene 18 whether won or lost, while level 24 and the
                    // other levels each have their own win scene.
                    if (gameLevel == -42) {
                        setNextScene(18);
                    } else if (gameLevel == 24) {
                        setNextScene(21);
                    } else {
                        setNextScene(19);
                    }
                    break;
                case 2:
                    delRS("qlines.save");
                    if (gameLevel == -42) {
                        setNextScene(18);
                    } else {
                        setNextScene(20);
                        Menu.level = gameLevel;
                    }
                    break;
            }
        }

        long Time = System.currentTimeMillis();
        // The shared animation index advances every ANIM_TIME ms and wraps at 1000.
        if (lastAnim + ANIM_TIME < Time) {
            ChM.iAnimationIndex++;
            ChM.iAnimationIndex %= 1000;
            lastAnim = Time;
        }
        // The left soft key leaves for scene 0, saving first if a game is running.
        if (keys[SOFT_L]) {

            if (playing) {
                pauseGame();
            }
            keys[SOFT_L] = false;
            setNextScene(0);

            return;
        }

        if (drawingmode == DM_MOVE) {
            // Input can be omitted throughout movement
            return;
        }

        // Any pressed key counts as activity, which postpones randomAnimate by ANIM_FADE.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i]) {
                prevClick = Time;
                break;
            }
        }


        // Cursor and FIRE act only in DM_PEACE, and the else-if chain handles one key per frame.
        if (drawingmode == DM_PEACE) {
            // At the left edge the cursor wraps to column D - 1, and the other three directions
            // wrap the same way.
            if (keys[LEFT]) {
                if (selectionX > 0) {
                    selectionX--;
                } else {
                    selectionX = D - 1;
                }
                keys[LEFT] = false;

            } else if (keys[RIGHT]) {
                if (selectionX < D - 1) {
                    selectionX++;
                } else {
                    selectionX = 0;
                }
                keys[RIGHT] = false;

            } else if (keys[UP]) {
                if (selectionY > 0) {
                    selectionY--;
                } else {
                    selectionY = D - 1;
                }
                keys[UP] = false;

            } else if (keys[DOWN]) {
                if (selectionY < D - 1) {
                    selectionY++;
                } else {
                    selectionY = 0;
                }
                keys[DOWN] = false;

            } else if (keys[FIRE]) {

                // Make step
                if (!BonusMode) {
                    // With no ball chosen, FIRE on an occupied cell chooses it, and FIRE on an
                    // empty cell does nothing.
                    if (chosenX == -1 && cells[selectionX][selectionY].color != 0) {
                        chosenX = selectionX;
                        chosenY = selectionY;
                        cells[chosenX][chosenY].selected = true;

                        // Choosing a ball with a real bonus enters BonusMode. A rainbow ball fires
                        // at once instead of waiting to be moved.
                        if (cells[chosenX][chosenY].bonus != Cell.BONUS_EMPTY // not none
                                && cells[chosenX][chosenY].bonus != Cell.BONUS_ANY) { // not MIMIC
                            BonusMode = true;
                            if (cells[chosenX][chosenY].bonus == Cell.BONUS_RAINBOW) { // invisible
                                Snd.sndPlay(1); // sound
                                // The rainbow takes its colour from the shared animation counter.
                                // Number runs from 1 to 18, with 0 read as 18, and each block of
                                // three maps to one colour. Example: iAnimationIndex 7 gives
                                // Number 7, block (7 - 1) / 3 = 2, colour 3. Index 36 gives 0,
                                // read as 18, block 5, colour 1.
                                short Number = (short) (ChM.iAnimationIndex % 18);
                                // Correction for next values out of ordinary after
                                // the first cycle of rotation

                                if (Number == 0) {
                                    Number = 18;
                                }
                                switch ((Number - 1) / 3) {
                                    case 0: // R -> Y
                                        cells[chosenX][chosenY].color = 4; //4
                                        break;
                                    case 1: // Y -> G
                                        cells[chosenX][chosenY].color = 5; //5
                                        break;
                                    case 2: // G -> C
                                        cells[chosenX][chosenY].color = 3; //3
                                        break;
                                    case 3: // C -> B
                                        cells[chosenX][chosenY].color = 6; //6
                                        break;
                                    case 4: // B -> V
                                        cells[chosenX][chosenY].color = 2; //2
                                        break;
                                    case 5: // V -> R
                                        cells[chosenX][chosenY].color = 1; //1
                                        break;
                                }
                                // The rainbow is marked and the choice dropped before the check.
                                // The rainbow's own sweep adds one to currentSpree, so CheckField
                                // returns true and DM_BOOM starts.
                                cells[chosenX][chosenY].refresh = true;
                                chosenX = chosenY = -1;
                                if (CheckField(true)) {
                                    animationInit = false;
                                    ChM.iAnimationIndex = 0;
                                    drawingmode = DM_BOOM;
                                }

                            }
                        } else {
                            // A plain or mimic ball leaves BonusMode.
                            BonusMode = false;
                        }
                    } else if (chosenX != -1) {
                        // Only an empty target starts a move; an occupied target changes the
                        // choice instead.
                        if ((cells[selectionX][selectionY].color == 0)) { // new position
                            // Wave also lays the WAVE_PATH trail the move follows. If the target
                            // cannot be reached, nothing changes and the ball stays selected.
                            if (Wave(chosenX, chosenY, selectionX, selectionY)) {
                                cells[chosenX][chosenY].selected = false;
                                drawingmode = DM_MOVE;

                                // A full offset makes the first DM_MOVE frame treat the ball as
                                // having just reached a cell, so it picks its first direction
                                // before drawing. CellSize is the pixel length of one cell step.
                                anim_tact = CellSize; // start at a reached cell
                                direction = 0;
                            }

                        } else {

                            // FIRE on another occupied cell moves the choice there, with the same
                            // bonus handling as a first choice.
                            cells[chosenX][chosenY].selected = false;

                            chosenX = selectionX;
                            chosenY = selectionY;
                            cells[chosenX][chosenY].selected = true;

                            if (cells[chosenX][chosenY].bonus != Cell.BONUS_EMPTY // not none
                                    && cells[chosenX][chosenY].bonus != Cell.BONUS_ANY) { // not MIMIC
                                BonusMode = true;
                                if (cells[chosenX][chosenY].bonus == Cell.BONUS_RAINBOW) { // invisible
                                    Snd.sndPlay(1); // sound
                                    short Number = (short) (ChM.iAnimationIndex % 18);
                                    // Correction for next values out of ordinary after
                                    // the first cycle of rotation

                                    if (Number == 0) {
                                        Number = 18;
                                    }
                                    switch ((Number - 1) / 3) {
                                        case 0: // R -> Y
                                            cells[chosenX][chosenY].color = 4; //4
                                            break;
                                        case 1: // Y -> G
                                            cells[chosenX][chosenY].color = 5; //5
                                            break;
                                        case 2: // G -> C
                                            cells[chosenX][chosenY].color = 3; //3
                                            break;
                                        case 3: // C -> B
                                            cells[chosenX][chosenY].color = 6; //6
                                            break;
                                        case 4: // B -> V
                                            cells[chosenX][chosenY].color = 2; //2
                                            break;
                                        case 5: // V -> R
                                            cells[chosenX][chosenY].color = 1; //1
                                            break;
                                    }
                                    cells[chosenX][chosenY].refresh = true;
                                    chosenX = chosenY = -1;
                                    if (CheckField(true)) {
                                        animationInit = false;
                                        ChM.iAnimationIndex = 0;
                                        drawingmode = DM_BOOM;
                                    }

                                }
                            } else {
                                BonusMode = false;
                            }
                        }
                    } // chosenX!=-1
                } else {// bonus mode
                    // In BonusMode, choosing a ball and the rainbow handling repeat the normal
                    // branch. The difference is further on, where FIRE on the chosen ball spends
                    // its bonus without moving it.
                    if (chosenX == -1 && cells[selectionX][selectionY].color != 0) {
                        chosenX = selectionX;
                        chosenY = selectionY;
                        cells[chosenX][chosenY].selected = true;

                        if (cells[chosenX][chosenY].bonus != Cell.BONUS_EMPTY // not none
                                && cells[chosenX][chosenY].bonus != Cell.BONUS_ANY) { // not MIMIC
                            BonusMode = true;
                            if (cells[chosenX][chosenY].bonus == Cell.BONUS_RAINBOW) { // invisible
                                Snd.sndPlay(1); // sound
                                short Number = (short) (ChM.iAnimationIndex % 18);
                                // Correction for next values out of ordinary after
                                // the first cycle of rotation

                                if (Number == 0) {
                                    Number = 18;
                                }
                                switch ((Number - 1) / 3) {
                                    case 0: // R -> Y
                                        cells[chosenX][chosenY].color = 4; //4
                                        break;
                                    case 1: // Y -> G
                                        cells[chosenX][chosenY].color = 5; //5
                                        break;
                                    case 2: // G -> C
                                        cells[chosenX][chosenY].color = 3; //3
                                        break;
                                    case 3: // C -> B
                                        cells[chosenX][chosenY].color = 6; //6
                                        break;
                                    case 4: // B -> V
                                        cells[chosenX][chosenY].color = 2; //2
                                        break;
                                    case 5: // V -> R
                                        cells[chosenX][chosenY].color = 1; //1
                                        break;
                                }
                                cells[chosenX][chosenY].refresh = true;
                                chosenX = chosenY = -1;
                                if (CheckField(true)) {
                                    animationInit = false;
                                    ChM.iAnimationIndex = 0;
                                    drawingmode = DM_BOOM;
                                }
                            }
                        } else {
                            BonusMode = false;
                        }
                    } else if (chosenX != -1) {
                        // FIRE on the chosen ball starts DM_MOVE with direction 0 and a full
                        // offset. The next paintGame frame moves nowhere and finds the ball
                        // already at selectionX, selectionY, so it marks the ball and runs
                        // CheckField(true), and the bonus fires in place.
                        if (selectionX == chosenX && selectionY == chosenY) { // clicked on the same ball
                            cells[chosenX][chosenY].selected = false;
                            drawingmode = DM_MOVE;
                            direction = 0;
                            anim_tact = CellSize; // start at a reached cell

                        } else {
                            // Moving ball
                            if ((cells[selectionX][selectionY].color == 0)) { // new position
                                // A move in BonusMode uses the same path search, and on arrival
                                // the ball is marked so that its bonus fires where it lands.
                                if (Wave(chosenX, chosenY, selectionX, selectionY)) {
                                    cells[chosenX][chosenY].selected = false;
                                    drawingmode = DM_MOVE;
                                    direction = 0;
                                    anim_tact = CellSize; // start at a reached cell
                                }

                            } else {
                                cells[chosenX][chosenY].selected = false;

                                chosenX = selectionX;
                                chosenY = selectionY;
                                cells[chosenX][chosenY].selected = true;

                                if (cells[chosenX][chosenY].bonus != Cell.BONUS_EMPTY // not none
                                        && cells[chosenX][chosenY].bonus != Cell.BONUS_ANY) { // not
                                    // MIMIC
                                    BonusMode = true;
                                    if (cells[chosenX][chosenY].bonus == Cell.BONUS_RAINBOW) { // invisible
                                        Snd.sndPlay(1); // sound
                                        short Number = (short) (ChM.iAnimationIndex % 18);
                                        // Correction for next values out of ordinary after
                                        // the first cycle of rotation

                                        if (Number == 0) {
                                            Number = 18;
                                        }
                                        switch ((Number - 1) / 3) {
                                            case 0: // R -> Y
                                                cells[chosenX][chosenY].color = 4; //4
                                                break;
                                            case 1: // Y -> G
                                                cells[chosenX][chosenY].color = 5; //5
                                                break;
                                            case 2: // G -> C
                                                cells[chosenX][chosenY].color = 3; //3
                                                break;
                                            case 3: // C -> B
                                                cells[chosenX][chosenY].color = 6; //6
                                                break;
                                            case 4: // B -> V
                                                cells[chosenX][chosenY].color = 2; //2
                                                break;
                                            case 5: // V -> R
                                                cells[chosenX][chosenY].color = 1; //1
                                                break;
                                        }
                                        cells[chosenX][chosenY].refresh = true;
                                        chosenX = chosenY = -1;

                                        if (CheckField(true)) {

                                            animationInit = false;
                                            ChM.iAnimationIndex = 0;

                                            drawingmode = DM_BOOM;

                                        }
                                    }
                                } else {
                                    BonusMode = false;
                                }
                            }
                        }
                    } // chosenX!=-1

                }
                // FIRE is cleared after handling, so one press acts only once.
                keys[FIRE] = false;
            }

        }


    }
    /**
     * Set for each queued cell in DM_APPEAR. It is false when the pending colour has no appear
     * animation, and then nothing is drawn for that cell.
     */
    private boolean validColor = false;
    /**
     * Init animation or not
     */
    private boolean animationInit = false;
    /**
     * Board layout in pixels: cell (i, j) is drawn at x = fLeft + fTail + i * CellSize and y =
     * fTop + bTailTop + j * CellSize. So (0, 0) is at (30, 50) and (9, 9) is at (210, 230).
     */
    public static final short fLeft = 20;
    public static final short fTop = 40;
    public static final short bTailTop = 10;
    public static final short fTail = bTailTop;
    /**
     * CellSize is also the distance a moving ball covers before it counts as having reached the
     * next cell.
     */
    public static final short CellSize = 20;
    /**
     * tBonus, tClock and tTime are the x positions of the score digits, the clock sprite and the
     * seconds digits. Digits are drawn from their position leftwards.
     */
    public static final int tBonus = 235;
    public static final int tBall = 95;
    public static final int tClock = 7;
    public static final int tTime = 95;

    public static final short tTop = 4;
    /**
     * Pixels per frame for a moving ball. With CellSize 20, each cell step takes two drawn frames.
     */
    public static final short BALL_SPEED = 10;
    /**
     * Screen positions of the soft key labels.
     */
    public final static int SOFT_TOP = 294;
    public final static int SOFT_LEFT = 4;
    public final static int SOFT_RIGHT = 214;
    /**
     * DIGIT is both the number base and the pixel advance between two drawn digits.
     */
    private static final int DIGIT = 10;
    /**
     * Index of the appear animation whose end DM_APPEAR waits for. It is set from the first queued
     * ball drawn.
     */
    private static int currentAnimation = 5;
    public static final int ANIM_FADE = 5000;
    public static final int ANIM_DIST = 2000;

    /**
     * Draws one frame and also advances the game. Ball movement, clearing after explosions and
     * swapping in queued balls all happen here, and a moving ball advances one BALL_SPEED step per
     * frame.
     */
    private void paintGame(Graphics g) {
        int i, j;
        // While paused, only the pause text and one soft key label are drawn, and no mode
        // advances.
        if (!playing) {
            FontText.renderText(g, 42, W / 2, H / 2, 5);
            ChM.renderSubImage(g, 96, SOFT_RIGHT, SOFT_TOP, 20, RC, false);
            return;
        }

        ChM.renderFrameImage(g, 0, 0, 0, false, new int[]{0, 0, W, H});

        // Clock and score are drawn over the background before the board.
        renderInfos(g);

        switch (drawingmode) {
            case DM_PEACE:

                // Queued balls are drawn as well as real ones.
                for (i = 0; i < D; i++) {
                    for (j = 0; j < D; j++) {
                        if (cells[i][j].ifNext || (cells[i][j].color != 0)) {
                            cells[i][j].draw(g, fLeft + fTail + i * CellSize,
                                    fTop + bTailTop + j * CellSize);
                        }

                    }
                }

                ChM.renderAnimImage(g, 12, fLeft + fTail + CellSize * selectionX + 1,
                        fTop + bTailTop + CellSize * selectionY, 0, 1, false, RC);

                // DM_PEACE is the only mode that triggers idle animations.
                randomAnimate();

                break;

            case DM_MOVE:
                // Moving of a selected ball
                if (anim_tact >= CellSize) { // cell is reached
                    // On reaching a cell, the ball steps one cell in the current direction.
                    // Direction 0, set when a move starts, steps nowhere, so the first frame only
                    // picks a direction.
                    switch (direction) {
                        case 1: // up
                            cells[chosenX][chosenY].MoveTo(cells[chosenX][chosenY - 1]);
                            // The cell left behind loses its path mark, so the direction search
                            // below cannot send the ball back along its path.
                            cells[chosenX][chosenY].wave = Cell.WAVE_EMPTY;
                            chosenY--;

                            break;

                        case 2: // down
                            cells[chosenX][chosenY].MoveTo(cells[chosenX][chosenY + 1]);
                            cells[chosenX][chosenY].wave = Cell.WAVE_EMPTY;
                            chosenY++;

                            break;

                        case 3: // left
                            cells[chosenX][chosenY].MoveTo(cells[chosenX - 1][chosenY]);
                            cells[chosenX][chosenY].wave = Cell.WAVE_EMPTY;
                            chosenX--;
                            break;
                        case 4: // right
                            cells[chosenX][chosenY].MoveTo(cells[chosenX + 1][chosenY]);
                            cells[chosenX][chosenY].wave = Cell.WAVE_EMPTY;
                            chosenX++;

                            break;
                    } // switch

                    cells[chosenX][chosenY].draw(g, fLeft + fTail + chosenX * CellSize,
                            fTop + bTailTop + chosenY * CellSize, true);

                    // Arrival is tested after each step and before any direction search, so a
                    // zero-length move in BonusMode arrives on its first frame.
                    if (chosenX == selectionX && chosenY == selectionY) {
                        // the ball has reached its destination
                        if (BonusMode) {
                            cells[chosenX][chosenY].refresh = true;
                            if (CheckField(true)) {
                                animationInit = false;
                                ChM.iAnimationIndex = 0;
                                Snd.sndPlay(3);
                                drawingmode = DM_BOOM;
                            }
                        } else if (CheckField()) // if combination formed
                        {
                            animationInit = false;
                            ChM.iAnimationIndex = 0;
                            Snd.sndPlay(3);
                            drawingmode = DM_BOOM;
                        } else {
                            // if no combination formed, update is prepared
                            if (cells[chosenX][chosenY].ifNext) {
                                cells[chosenX][chosenY].ifNext = false;
                                // If here was a new ball, generate the same in
                                // another place
                                short x = rnd(D), y = rnd(D);
                                while (cells[x][y].color != 0
                                        || cells[x][y].ifNext) {
                                    x = rnd(D);
                                    y = rnd(D);
                                }
                                cells[x][y].setNext(cells[chosenX][chosenY]
                                        .getNextColor(), cells[chosenX][chosenY]
                                        .getNextBonus());
                            }
                            // A move that scored nothing lets the queued balls arrive. A scoring
                            // move goes to DM_BOOM instead and, outside BonusMode, brings no new
                            // balls.
                            drawingmode = DM_APPEAR;
                            ChM.iAnimationIndex = 0;
                            animationInit = false;
                        }
                        // chosenX is -1 from here on, so the break below is needed: the drawing
                        // after this block indexes cells with chosenX.
                        chosenX = chosenY = -1;
                        for (i = 0; i < D; i++) {
                            for (j = 0; j < D; j++) {
                                if (cells[i][j].ifNext
                                        || (cells[i][j].color != 0)) {
                                    cells[i][j].draw(g, fLeft + fTail + i * CellSize,
                                            fTop + bTailTop + j * CellSize);
                                }

                            }
                        }
                        break;
                    } // current point of movement == selected point
                    // cell is just reached defining direction of the subsequent movement
                    if (chosenY > 0
                            && cells[chosenX][chosenY - 1].wave == Cell.WAVE_PATH) {
                        direction = 1; // up
                    } else if (chosenY < D - 1
                            && cells[chosenX][chosenY + 1].wave == Cell.WAVE_PATH) {
                        direction = 2; // down
                    } else if (chosenX > 0
                            && cells[chosenX - 1][chosenY].wave == Cell.WAVE_PATH) {
                        direction = 3; // left
                    } else if (chosenX < D - 1
                            && cells[chosenX + 1][chosenY].wave == Cell.WAVE_PATH) {
                        direction = 4; // right
                    }

                    // The offset restarts at 0 in the newly reached cell. Path cells carry
                    // consecutive Wave distances, so each touches only its neighbours on the path.
                    // With the cell behind already cleared, the checks above, in the order up,
                    // down, left, right, find the one ahead.
                    anim_tact = 0;
                }

                // Every other ball is drawn in place, and then the moving ball is drawn offset by
                // anim_tact toward its next cell.
                for (i = 0; i < D; i++) {
                    for (j = 0; j < D; j++) {
                        if (!(i == chosenX && j == chosenY)
                                && (cells[i][j].ifNext || (cells[i][j].color != 0))) {
                            cells[i][j].draw(g, fLeft + fTail + i * CellSize,
                                    fTop + bTailTop + j * CellSize);
                        }

                    }
                }
                switch (direction) {
                    case 1: // up
                        cells[chosenX][chosenY].draw(g, fLeft + fTail + chosenX * CellSize,
                                fTop + bTailTop + chosenY * CellSize - anim_tact, true);
                        break;
                    case 2: // down
                        cells[chosenX][chosenY].draw(g, fLeft + fTail + chosenX * CellSize,
                                fTop + bTailTop + chosenY * CellSize + anim_tact, true);
                        break;
                    case 3: // left
                        cells[chosenX][chosenY].draw(g, fLeft + fTail + chosenX * CellSize
                                - anim_tact, fTop + bTailTop + chosenY * CellSize, true);
                        break;
                    case 4: // right
                        cells[chosenX][chosenY].draw(g, fLeft + fTail + chosenX * CellSize
                                + anim_tact, fTop + bTailTop + chosenY * CellSize, true);
                        break;
                }

                // Increase time offset
                anim_tact += BALL_SPEED;

                break;

            case DM_BOOM:
                // Explosion animation
                if (animationInit) {

                    // Runs on the frame after an explosion frame in which no death call returned
                    // true. Marked cells are emptied, and the mode falls back to DM_PEACE unless a
                    // follow-up applies.
                    ClearField();
                    drawingmode = DM_PEACE;
                    // Painted balls may now form lines, so another check can chain a new
                    // explosion. If it scores nothing, the game stays in DM_PEACE.
                    if (wasPainted) {
                        if (CheckField()) {
                            animationInit = false;
                            ChM.iAnimationIndex = 0;
                            Snd.sndPlay(3);
                            drawingmode = DM_BOOM;
                        }

                        wasPainted = false;
                    } else if (BonusMode) {
                        // After a bonus explosion the queued balls arrive, as they do after an
                        // ordinary move. A normal line skips this and returns to DM_PEACE.
                        drawingmode = DM_APPEAR;
                        ChM.iAnimationIndex = 0;
                        animationInit = false;
                    }

                    for (i = 0; i < D; i++) {
                        for (j = 0; j < D; j++) {
                            if (cells[i][j].ifNext || (cells[i][j].color != 0)) {
                                cells[i][j].draw(g, fLeft + fTail + i * CellSize,
                                        fTop + bTailTop + j * CellSize);
                            }

                        }
                    }

                } // animation

                else {
                    // From the moment of formation of combination, this code
                    // executes
                    animationInit = true;
                    // animationInit is set true here and cleared again if any marked ball's death
                    // call returns true, so the explosion lasts until a frame where none does.
                    // Unmarked balls and queued balls are drawn normally meanwhile.
                    for (i = 0; i < D; i++) {
                        for (j = 0; j < D; j++) {
                            if (!cells[i][j].refresh) {
                                if ((cells[i][j].color != 0) || cells[i][j].ifNext) {
                                    cells[i][j].draw(g, fLeft + fTail + i * CellSize,
                                            fTop + bTailTop + j * CellSize);
                                }
                            } else if ((cells[i][j].color != 0) &&
                                    cells[i][j].death(g, fLeft + fTail + i * CellSize,
                                    fTop + bTailTop + j * CellSize)) {

                                animationInit = false;
                            }
                        }
                    }
                }

                break;

            case DM_APPEAR:
                // The first DM_APPEAR frame only starts the appear animations below. Later frames
                // wait here until the remembered animation has finished.
                if (animationInit) {
                    if (ChM.isAnimationFinished(currentAnimation, 0)) {
                        // Queued balls become real, and the check follows because they may
                        // complete a line on their own.
                        UpdateField(); // Set next balls
                        if (CheckField()) {
                            animationInit = false;
                            ChM.iAnimationIndex = 0;
                            Snd.sndPlay(3);
                            drawingmode = DM_BOOM;
                        } else {

                            drawingmode = DM_PEACE;
                        }
                        for (i = 0; i < D; i++) {
                            for (j = 0; j < D; j++) {
                                if (cells[i][j].ifNext || (cells[i][j].color != 0)) {
                                    cells[i][j].draw(g, fLeft + fTail + i * CellSize,
                                            fTop + bTailTop + j * CellSize);
                                }

                            }
                        }

                        // Leaves the case, so the appear animations are not drawn again over the
                        // now real balls.
                        break;
                    }
                }

                // Each queued ball is drawn with an appear animation picked by its pending colour
                // 1 to 6, and any other pending colour is not drawn. The first one drawn sets
                // currentAnimation.
                for (i = 0; i < D; i++) {
                    for (j = 0; j < D; j++) {
                        if (cells[i][j].ifNext) {
                            validColor = true;
                            switch (cells[i][j].getNextColor())
                        {

                                case 1:
                                    appearAnim = 5;
                                    break;

                                case 2:
                                    appearAnim = 0;
                                    break;

                                case 3:
                                    appearAnim = 1;
                                    break;

                                case 4:
                                    appearAnim = 3;
                                    break;

                                case 5:
                                    appearAnim = 2;
                                    break;

                                case 6:
                                    appearAnim = 4;
                                    break;

                                default:
                                    validColor = false;
                                    break;
                            }
                            if (validColor) {
                                ChM.renderAnimImage(g, appearAnim, fLeft + fTail + i * CellSize,
                                        fTop + bTailTop + j * CellSize - 1, 0, false, RC);

                                if (!animationInit)
                                {
                                    animationInit = true;
                                    currentAnimation = appearAnim;
                                }

                            }
                        } else {
                            if (cells[i][j].color != 0) {
                                cells[i][j].draw(g, fLeft + fTail + i * CellSize,
                                        fTop + bTailTop + j * CellSize);
                            }
                        }
                    }
                }
                break;
        } // switch

        // Soft key labels are drawn last, so they sit on top of the board.
        ChM.renderSubImage(g, 95, SOFT_RIGHT, SOFT_TOP, 20, RC, false);
        ChM.renderSubImage(g, 97, SOFT_LEFT, SOFT_TOP, 20, RC, false);
    }
    private int appearAnim;

    /**
     * Draws num in yellow digits from right to left, starting at px and moving DIGIT pixels left
     * per digit, with at least nd digits. Example: 305 with nd 1 draws 5 at px, 0 at px - 10 and 3
     * at px - 20, then stops with num 0 and nd -2. 0 with nd 1 still draws one 0, and 7 with nd 2
     * draws 07.
     */
    private void renderYellowDigits(Graphics g, long num, int px, int nd) {
        // Leading zeros stop once the minimum width is used up.
        if ((num == 0) && (nd <= 0)) {
            return;
        }

        switch ((int) (num % DIGIT)) {
            case 0:
                ChM.renderSubImage(g, 70, px, 4, 24, RC, false);
                break;
            case 1:
                ChM.renderSubImage(g, 71, px, 4, 24, RC, false);
                break;
            case 2:
                ChM.renderSubImage(g, 72, px, 4, 24, RC, false);
                break;
            case 3:
                ChM.renderSubImage(g, 73, px, 4, 24, RC, false);
                break;
            case 4:
                ChM.renderSubImage(g, 74, px, 4, 24, RC, false);
                break;
            case 5:
                ChM.renderSubImage(g, 75, px, 4, 24, RC, false);
                break;
            case 6:
                ChM.renderSubImage(g, 76, px, 4, 24, RC, false);
                break;
            case 7:
                ChM.renderSubImage(g, 77, px, 4, 24, RC, false);
                break;
            case 8:
                ChM.renderSubImage(g, 78, px, 4, 24, RC, false);
                break;
            case 9:
                ChM.renderSubImage(g, 79, px, 4, 24, RC, false);
                break;
        }
        nd--;
        num /= DIGIT;
        renderYellowDigits(g, num, px - DIGIT, nd);
    }

    /**
     * Shows the time left as minutes and seconds: seconds take two digits at tTime, and minutes at
     * least one digit at tTime - 24. Example: timeTotal 120 after 45 s leaves 75 seconds, drawn as
     * 1 then 15.
     */
    private void renderRedTime(Graphics g) {
        long seconds = timeTotal - ((System.currentTimeMillis()
                - startGameTime) / MILLIS);
        // renderColon

        ChM.renderSubImage(g, 92, tClock, tTop, 20, RC, false);
        renderRedDigits(g, seconds % 60, tTime, 2);
        seconds /= 60;
        ChM.renderSubImage(g, 80, tTime - 2 * DIGIT, tTop, 24, RC, false);
        renderRedDigits(g, seconds, tTime - 24, 1);
    }

    /**
     * Same layout as renderRedTime, but showing whole seconds elapsed since startGameTime.
     */
    private void renderYellowTime(Graphics g) {
        long seconds = ((System.currentTimeMillis() - startGameTime) / MILLIS);
        // renderColon

        ChM.renderSubImage(g, 92, tClock, tTop, 20, RC, false);
        renderYellowDigits(g, seconds % 60, tTime, 2);
        seconds /= 60;
        ChM.renderSubImage(g, 80, tTime - 2 * DIGIT, tTop, 24, RC, false);
        renderYellowDigits(g, seconds, tTime - 24, 1);
    }
    /**
     * Same digit recursion as renderYellowDigits, using the red digit images.
     */
    private void renderRedDigits(Graphics g, long num, int px, int nd) {


        if ((num == 0) && (nd <= 0)) {
            return;
        }

        switch ((int) (num % DIGIT)) {
            case 0:
                ChM.renderSubImage(g, 81, px, 4, 24, RC, false);
                break;
            case 1:
                ChM.renderSubImage(g, 82, px, 4, 24, RC, false);
                break;
            case 2:
                ChM.renderSubImage(g, 83, px, 4, 24, RC, false);
                break;
            case 3:
                ChM.renderSubImage(g, 84, px, 4, 24, RC, false);
                break;
            case 4:
                ChM.renderSubImage(g, 85, px, 4, 24, RC, false);
                break;
            case 5:
                ChM.renderSubImage(g, 86, px, 4, 24, RC, false);
                break;
            case 6:
                ChM.renderSubImage(g, 87, px, 4, 24, RC, false);
                break;
            case 7:
                ChM.renderSubImage(g, 88, px, 4, 24, RC, false);
                break;
            case 8:
                ChM.renderSubImage(g, 89, px, 4, 24, RC, false);
                break;
            case 9:
                ChM.renderSubImage(g, 90, px, 4, 24, RC, false);
                break;
        }
        nd--;
        num /= DIGIT;
        renderRedDigits(g, num, px - DIGIT, nd);
    }


    /**
     * Limited games show red counters for the time left and for the points still needed, floored
     * at 0 once the target is passed. Games without limits show the elapsed time and the score in
     * yellow.
     */
    private void renderInfos(Graphics g) {
        if (timeTotal == 0) {
            renderYellowTime(g);
        } else {
            renderRedTime(g);
        }

        if (scoreTotal == 0) {
            renderYellowDigits(g, score, tBonus, 1);
        } else {
            renderRedDigits(g, (score < scoreTotal) ? (scoreTotal - score) : 0, tBonus, 1);
        }

    }

    /**
     * Conditions check for the lose or victory
     */
    private int checkConditions() {
        // conditions for win
        if (cheatState == cheatMas.length) {
            // Returns 1 for a win, 2 for a loss and 0 to play on. The win tests come first, so a
            // move that reaches scoreTotal wins even if the board fills or time runs out at the
            // same moment. cheatState reaching cheatMas.length also counts as a win.
            return 1;
        }
        if (scoreTotal != 0 && score >= scoreTotal) {
            return 1;
        }

        // conditions for loose
        if (ballsOnField >= D * D) { // the field is filled
            // A loss comes when ballsOnField reaches D * D, which is 100 cells.
            return 2;
        }
        // Elapsed time is counted in whole seconds, so with timeTotal 120 the loss comes once 121
        // seconds have passed.
        if (timeTotal != 0 && timeTotal < ((System.currentTimeMillis() - startGameTime) / MILLIS)) { // the level time is finished
            return 2;
        }
        return 0;
    }
    /**
     * Latest animation and click times
     */
    public static long prevAnim = 0;
    public static long prevClick = 0;

    /**
     * After 5 s without a key and at least 2 s since the last idle animation, one random ball
     * plays its idle animation. An empty field, as an explosion can leave it, has none to play.
     */
    private static void randomAnimate() {
        // The ballsOnField test below keeps the random search for an occupied cell from running on
        // an empty board.
        long Time = System.currentTimeMillis();
        // if is more than the certain period since latest click and latest animating, then animating
        if (ballsOnField > 0 && (prevClick + ANIM_FADE <= Time) && prevAnim + ANIM_DIST <= Time) {

            // prevAnim is updated before the ball is chosen, which spaces idle animations by
            // ANIM_DIST.
            prevAnim = Time;
            short x = rnd(D), y = rnd(D);
            // Random draws repeat until they land on a cell whose colour is not 0.
            while (cells[x][y].color == 0) {
                x = rnd(D);
                y = rnd(D);
            }
            cells[x][y].animate();

        } // if

    } // randomAnimate
}
