/*
 * Walks the exit path from a fresh main menu: UP wraps to the menu's last row and SELECT opens
 * screen 26, which RIGHT_SOFT leaves with ePin still current; repeating the choice and pressing
 * SELECT twice must end the game loop in state 13.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ExitTest extends EPinHarness {

    @Test
    public void exitAsksFirstThenEndsTheGameLoopAndTheMIDlet() throws Exception {
        toMainMenu();
        press(UP);
        press(SELECT);
        assertEquals(26, MainScreen.mc.screenId);
        press(RIGHT_SOFT);
        assertEquals(0, MainScreen.mc.screenId);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof ePin);
        press(UP);
        press(SELECT);
        press(SELECT);
        // The MIDlet leaves some frames after the last key press, so this polls and fails only
        // after the harness's ten seconds.
        waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof ePin));
        assertEquals(13, MainScreen.state);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof ePin);
    }
}
