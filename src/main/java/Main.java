import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: it shows the Game and sets Menu's frame loop going.
 */
public final class Main extends MIDlet {

    // Menu's Exit ends the program through it
    public static Main midlet;
    static Game game;

    /**
     * The host calls it again after pauseApp; the game is made only once.
     */
    protected void startApp() {
        if (game == null) {
            midlet = this;
            game = new Game();
            Display.getDisplay(this).setCurrent(game);
            new Thread(game).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
