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

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    @BeforeClass
    public static void startEPin() throws Exception {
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

    static void press(int key) throws Exception {
        ePin.game.keyPressed(key);
        Thread.sleep(120);
        ePin.game.keyReleased(key);
        Thread.sleep(300);
    }

    /** Splash, then a key: the main menu. */
    static void toMainMenu() throws Exception {
        press('0');
        waitFor(() -> MainScreen.state == 6);
    }
}
