import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Application entry point (MIDlet). Creates the game instance and manages application lifecycle events.
 */
public class ePin extends MIDlet implements CommandListener {

    /**
     * Static reference to the current running instance.
     */
    private static ePin instance = null;

    /**
     * The main game canvas.
     */
    public static MainScreen game = null;

    /**
     * Application version string.
     */
    static String version;
    List menuList = null;

    public ePin() {
        // Set before startApp creates the game.
        MainScreen.ready = true;
    }

    /**
     * Initializes and shows the game screen on application start.
     */
    public void startApp() {
        // Only the first call builds the game. Later calls, such as resuming after pauseApp, do
        // nothing, not even redisplay.
        if (instance == null) {
            instance = this;
            // Read from the application descriptor and shown on screen 3.
            ePin.version = getAppProperty("MIDlet-Version");
            ePin.game = new MainScreen(this, getAppProperty("Inet-Host"));
            MainScreen.persist(true);
            MainScreen.persist(false);
            showDisplay();
        }
    }

    /**
     * Called when the MIDlet is paused.
     */
    public void pauseApp() {
        notifyPaused();
    }

    /**
     * Called when the MIDlet is destroyed.
     */
    public void destroyApp(boolean unconditional) {
    }

    /**
     * Terminates the MIDlet.
     */
    public static void exit() {
        // instance is null afterwards, so exit must not run twice.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void commandAction(Command c, Displayable s) {
        // Row 0 turns music on and row 1 turns it off. Any other row only saves and returns to the
        // game.
        switch (menuList.getSelectedIndex()) {
            case 0:
                MainScreen.settings[0] = true;
                break;
            case 1:
                MainScreen.settings[0] = false;
                break;
        }
        MainScreen.persist(false);
        showDisplay();
    }

    void showDisplay() {
        // Drops the list. commandAction expects menuList to be set again before its next call.
        menuList = null;
        try {
            Display.getDisplay(this).setCurrent(game);
        } catch (Exception e) {
        }
    }
}
