/*
 * Checks the main menu and the screens it opens, all in one running ePin shared by every test in
 * the class. Before each test the menu is brought back to its top screen, and open reaches a row
 * by counting DOWN presses. Several tests write MainScreen's static fields and call persist to
 * show that a value shown or kept comes from storage and not from memory.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main menu and the screens it opens, in one running ePin. */
public class MenuTest extends EPinHarness {

    static final int SETTINGS = 2, HELP = 3, ABOUT = 4;

    /**
     * The test order is not fixed, so the first test to run still finds the splash (state 0) and
     * the others may find a sub-screen open.
     */
    @Before
    public void backToMainMenu() throws Exception {
        if (MainScreen.state == 0) {
            toMainMenu();
        }
        while (MainScreen.mc.screenId != 0) {
            press(RIGHT_SOFT);
        }
    }

    /**
     * Counts row steps from the current selection; SETTINGS, HELP and ABOUT are the rows'
     * positions from row 0.
     */
    static void open(int row) throws Exception {
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(SELECT);
    }

    @Test
    public void upAndDownWrapAndSelectOpensTheRow() throws Exception {
        press(UP);
        assertEquals(5, MainScreen.mc.selectedIndex);
        press(DOWN);
        assertEquals(0, MainScreen.mc.selectedIndex);
        open(ABOUT);
        assertEquals(3, MainScreen.mc.screenId);
        press(RIGHT_SOFT);
        assertEquals(0, MainScreen.mc.screenId);
    }

    @Test
    public void settingsTogglesSoundAndSavesIt() throws Exception {
        // The sound toggle is seen through currentTrack, so the music must first be playing track
        // 0.
        waitFor(() -> MidiPlayer.currentTrack == 0);
        open(SETTINGS);
        assertEquals("Sound", MainScreen.mc.labels[1]);
        press(SELECT);
        assertFalse(MainScreen.settings[0]);
        assertEquals(-1, MidiPlayer.currentTrack);
        // Setting true in memory and then loading with persist(true) must give false back, which
        // proves SELECT also saved the setting.
        MainScreen.settings[0] = true;
        MainScreen.persist(true);
        assertFalse(MainScreen.settings[0]);
        press(SELECT);
        assertTrue(MainScreen.settings[0]);
        waitFor(() -> MidiPlayer.currentTrack == 0);
    }

    @Test
    public void helpIsCutIntoLinesThatScroll() throws Exception {
        open(HELP);
        assertEquals(2, MainScreen.mc.screenType);
        assertEquals("Launch:", MainScreen.mc.labels[1]);
        // Label 4 is the empty line the help text is cut into after "Launch:".
        assertEquals("", MainScreen.mc.labels[4]);
        for (int i = 0; i < 6; i++) {
            press(DOWN);
        }
        // Twelve UP presses are more than the six DOWN ones, so scrolling must stop at 0 and not
        // go above it.
        assertTrue(MainScreen.mc.scrollY < 0);
        for (int i = 0; i < 12; i++) {
            press(UP);
        }
        assertEquals(0, MainScreen.mc.scrollY);
    }

    @Test
    public void aboutEndsWithTheVersionFromTheJad() throws Exception {
        open(ABOUT);
        // The label at index itemCount is the last one, so the version comes from test.jad's
        // properties.
        assertTrue(MainScreen.mc.labels[MainScreen.mc.itemCount].endsWith("1.0.0"));
    }

    @Test
    public void highScoresShowTheSavedTable() throws Exception {
        // The row is saved with persist(false), then blanked in memory and reloaded, so the table
        // shown must be the saved one.
        MainScreen.scoreCount = 1;
        MainScreen.names[0] = "alice";
        MainScreen.nameLengths[0] = 5;
        MainScreen.scoreRank[0] = 3;
        MainScreen.scores[0] = 4200;
        MainScreen.persist(false);
        MainScreen.names[0] = "";
        MainScreen.persist(true);
        open(1);
        assertEquals(24, MainScreen.mc.screenId);
        assertEquals(1, MainScreen.mc.itemCount);
        assertEquals("3. alice", MainScreen.mc.labels[1]);
    }
}
