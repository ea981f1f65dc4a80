import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sounds: 1 for an invisible bonus firing, 3 for an explosion. Sound n is the
 * resource /n.wav.
 */
public final class Snd {

    static Player[] players = new Player[4];

    public static void load_sounds() {
        load(1);
        load(3);
    }

    /**
     * A device without sound leaves the player it could not make empty; the game goes on.
     */
    private static void load(int n) {
        try {
            players[n] = Manager.createPlayer(Snd.class.getResourceAsStream("/" + n + ".wav"),
                    "audio/x-wav");
            players[n].prefetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays sound n from its start, cutting it short if it is still playing. A player that was
     * closed at the end of its sound, as MicroEmulator closes them, is made anew.
     */
    public static void sndPlay(int n) {
        try {
            if (players[n].getState() == Player.CLOSED) {
                load(n);
            }
            players[n].stop();
            players[n].setMediaTime(0);
            players[n].start();
        } catch (Exception e) {
            // No sound, as load has told; the game goes on.
        }
    }
}
