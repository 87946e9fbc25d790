import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts ePin once per test class (each class runs in its own JVM) in MicroEmulator's Headless
 * mode, with the MIDlet's classes on the test's own class path, and presses its keys as the
 * emulator does.
 */
public abstract class EPinHarness {

    /**
     * Key codes as the emulator sends them; digit and star keys are passed as their characters.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    @BeforeClass
    public static void startEPin() throws Exception {
        // Record stores live in memory, so each test class starts with nothing saved.
        Headless.main(new String[] {"--quiet", "--appclassloader", "system", "--rms", "memory",
                "--propertiesjad", "src/test/resources/test.jad", "ePin"});
        waitFor(() -> ePin.game != null && MainScreen.state == 0);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10000);
    }

    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits until n frames of the game loop have ended; the loop blocks on the network in state 8 and ends in 13. */
    static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // A frame has ended when NowTime moves; states 8 and 13 count at once, as NowTime
            // stops there.
            final long time = MainScreen.NowTime;
            waitFor(() -> MainScreen.NowTime != time || MainScreen.state == 8 || MainScreen.state == 13);
        }
    }

    /**
     * Presses a key as a player does: on the splash and in the menus once they take keys again, and
     * holds it until the menu has taken it and that frame has ended; elsewhere for two whole frames.
     */
    static void press(int key) throws Exception {
        frames(1);
        final MenuCanvas menu = MainScreen.mc;
        final int state = MainScreen.state;
        final boolean toMenu = state == 0 || state == 2 || state == 6 || state == 7;
        if (toMenu) {
            // Pressing before the menu's counters are back to zero could let it drop the key.
            waitFor(() -> menu.tickCount == 0 && menu.actionDelay == 0 && menu.repeatDelay == 0);
        }
        ePin.game.keyPressed(key);
        if (toMenu) {
            waitFor(() -> menu.actionDelay > 0 || menu.repeatDelay > 0);
            frames(1);
        } else {
            // The first frame may be partly over, so two make sure one whole frame sees the key.
            frames(2);
        }
        ePin.game.keyReleased(key);
    }

    /** Splash, then a key: the main menu. */
    static void toMainMenu() throws Exception {
        press('0');
        waitFor(() -> MainScreen.state == 6);
    }
}
