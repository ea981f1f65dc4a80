import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws the game's art: sub-images (rectangles of one image), animations (a sub-image a frame)
 * and frames (groups of sub-images), all as the data file /ch lays them out.
 */
public final class ChM {

    // img[i] is /i.png
    public static Image[] img;
    /**
     * The animation clock: Game moves it on every 90 ms and wraps it at 1000.
     */
    public static int iAnimationIndex = 0;

    // Per sub-image: its image, x, y, width and height
    private static int[][] subs;
    // Per animation: its sub-images, one a frame
    private static int[][] anims;
    // Per frame: sub-image, x offset, y offset, for each of its parts
    private static int[][] frames;

    /**
     * /ch holds whitespace-separated numbers, with # comments: the image count, then the tables
     * of sub-images, animations and frames (see the file).
     */
    public static void loadChMData(String name) throws IOException {
        InputStream in = ChM.class.getResourceAsStream("/" + name);
        img = new Image[readInt(in)];
        for (int i = 0; i < img.length; i++) {
            img[i] = Image.createImage("/" + i + ".png");
        }
        subs = readTable(in, 5, 0);
        anims = readTable(in, 0, 1);
        frames = readTable(in, 0, 3);
        in.close();
    }

    /**
     * A table is its size, then rows of an index and its numbers, ended by -1. A row has width
     * numbers, or where width is 0, a count and then that many groups of group numbers.
     */
    private static int[][] readTable(InputStream in, int width, int group) throws IOException {
        int[][] table = new int[readInt(in)][];
        for (int i = readInt(in); i >= 0; i = readInt(in)) {
            int n = width;
            if (n == 0) {
                n = readInt(in) * group;
            }
            table[i] = new int[n];
            for (int k = 0; k < n; k++) {
                table[i][k] = readInt(in);
            }
        }
        return table;
    }

    private static int readInt(InputStream in) throws IOException {
        int c = in.read();
        while (c != '-' && (c < '0' || c > '9')) {
            if (c < 0) {
                throw new EOFException();
            }
            if (c == '#') {
                while (c >= 0 && c != '\n') {
                    c = in.read();
                }
            }
            c = in.read();
        }
        boolean negative = c == '-';
        int v = 0;
        if (negative) {
            c = in.read();
        }
        while (c >= '0' && c <= '9') {
            v = v * 10 + c - '0';
            c = in.read();
        }
        return negative ? -v : v;
    }

    public static void renderSubImage(Graphics g, int sub, int x, int y, int anchor, int[] clip,
            boolean flip) {
        int[] s = subs[sub];
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
        g.drawRegion(img[s[0]], s[1], s[2], s[3], s[4],
                flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor);
    }

    public static void renderAnimImage(Graphics g, int anim, int x, int y, int start,
            boolean flip, int[] clip) {
        renderAnimImage(g, anim, x, y, start, 1, flip, clip);
    }

    /**
     * Draws the current frame centred on x, y; the animation loops. delay is the clock's ticks a
     * frame.
     */
    public static void renderAnimImage(Graphics g, int anim, int x, int y, int start, int delay,
            boolean flip, int[] clip) {
        int[] a = anims[anim];
        renderSubImage(g, a[ticks(start, delay) % a.length], x, y,
                Graphics.HCENTER | Graphics.VCENTER, clip, flip);
    }

    public static boolean isAnimationFinished(int anim, int start) {
        return isAnimationFinished(anim, start, 1);
    }

    public static boolean isAnimationFinished(int anim, int start, int delay) {
        return ticks(start, delay) >= anims[anim].length;
    }

    // Frames since start; the clock may have wrapped since
    private static int ticks(int start, int delay) {
        return (iAnimationIndex - start + 1000) % 1000 / delay;
    }

    public static void renderFrameImage(Graphics g, int frame, int x, int y, boolean flip,
            int[] clip) {
        int[] f = frames[frame];
        for (int k = 0; k < f.length; k += 3) {
            renderSubImage(g, f[k], x + f[k + 1], y + f[k + 2], Graphics.TOP | Graphics.LEFT,
                    clip, flip);
        }
    }
}
