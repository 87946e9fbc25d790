/*
 * Checks that the splash holds for three frames without a key, that the font's base height is 8,
 * and that a key opens the main menu playing track 0.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends EPinHarness {

    @Test
    public void splashWaitsThenAKeyOpensTheMainMenuWithTrackZero() throws Exception {
        frames(3);
        assertEquals(0, MainScreen.state);
        assertEquals(8, MenuCanvas.font.baseHeight);
        toMainMenu();
        assertEquals(0, MainScreen.mc.screenId);
        waitFor(() -> MidiPlayer.currentTrack == 0);
    }
}
