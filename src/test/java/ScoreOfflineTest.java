import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Submitting with no server, and aborting a connection that hangs. */
public class ScoreOfflineTest extends EPinHarness {

    @BeforeClass
    public static void openHighScores() throws Exception {
        MainScreen.receivedTime = 5;
        MainScreen.count2Max = 1;
        MainScreen.recvnames[0] = "alice";
        MainScreen.scoreDirectory[0] = 5;
        MainScreen.timeDirectory[0] = 5000;
        MainScreen.scoreRank[0] = -1;
        MainScreen.persist(false);
        toMainMenu();
        press(DOWN);
        press(SELECT);
        waitFor(() -> MainScreen.mc.screenId == 24);
    }

    @Test
    public void noServerReloadsTheSavedTableUnchanged() throws Exception {
        MainScreen.recvnames[0] = "changed";
        press(LEFT_SOFT);
        waitFor(() -> "alice".equals(MainScreen.recvnames[0]));
        assertEquals(0, MainScreen.submitted[0]);
        assertEquals(-1, MainScreen.scoreRank[0]);
    }

    @Test
    public void abortCutsAConnectionInProgress() throws Exception {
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
