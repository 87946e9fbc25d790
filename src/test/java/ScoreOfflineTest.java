/*
 * Runs score submission on screen 24 with nothing answering the connection. With no listener the
 * exchange fails and the saved table is reloaded; with a socket that accepts but never replies,
 * the game stays in state 8 until RIGHT_SOFT aborts it.
 */
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Submitting with no server, and aborting a connection that hangs. */
public class ScoreOfflineTest extends EPinHarness {

    /**
     * Saves one unranked row (rank -1) for player 5 once for both tests, then opens the high-score
     * screen with DOWN and SELECT.
     */
    @BeforeClass
    public static void openHighScores() throws Exception {
        MainScreen.playerId = 5;
        MainScreen.scoreCount = 1;
        MainScreen.names[0] = "alice";
        MainScreen.nameLengths[0] = 5;
        MainScreen.scores[0] = 5000;
        MainScreen.scoreRank[0] = -1;
        MainScreen.persist(false);
        toMainMenu();
        press(DOWN);
        press(SELECT);
        waitFor(() -> MainScreen.mc.screenId == 24);
    }

    @Test
    public void noServerReloadsTheSavedTableUnchanged() throws Exception {
        // Only a reload from storage brings "alice" back after this change.
        MainScreen.names[0] = "changed";
        press(LEFT_SOFT);
        waitFor(() -> "alice".equals(MainScreen.names[0]));
        assertEquals(0, MainScreen.submitted[0]);
        assertEquals(-1, MainScreen.scoreRank[0]);
    }

    @Test
    public void abortCutsAConnectionInProgress() throws Exception {
        // The socket accepts the game's connection and never writes, which keeps the exchange
        // blocked.
        try (ServerSocket silent = new ServerSocket(18090)) {
            press(LEFT_SOFT);
            Socket held = silent.accept();
            assertEquals(8, MainScreen.state);
            press(RIGHT_SOFT);
            waitFor(() -> MainScreen.state == 6);
            assertEquals(0, MainScreen.submitted[0]);
            held.close();
        }
    }
}
