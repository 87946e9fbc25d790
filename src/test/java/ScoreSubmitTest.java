/*
 * Submits and fetches the high-score table against ScoreServer, started in its own process for the
 * class and stopped after it. Each test first puts rows on the server directly through
 * LinkManager, then saves a local table with setTable and presses LEFT_SOFT on screen 24. The
 * server keeps rows between tests, so each test uses its own player id and scores that leave the
 * other tests' ranks alone.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Submit and fetch against the score server's stand-in, started as the README starts it. */
public class ScoreSubmitTest extends EPinHarness {

    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs the server's source file with the same JDK's java launcher on port 18090.
        server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/server/ScoreServer.java", "18090").redirectErrorStream(true).start();
        // The server prints one line once it listens, so reading it makes the tests wait until
        // connections can succeed.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        toMainMenu();
        press(DOWN);
        press(SELECT);
        waitFor(() -> MainScreen.mc.screenId == 24);
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /**
     * Every row starts unranked (-1) and unsent (0) and is saved, so a reload cannot bring back an
     * older table.
     */
    static void setTable(long playerId, String[] names, int[] scores) {
        MainScreen.playerId = playerId;
        MainScreen.scoreCount = names.length;
        for (int i = 0; i < names.length; i++) {
            MainScreen.names[i] = names[i];
            MainScreen.nameLengths[i] = (byte) names[i].length();
            MainScreen.scores[i] = scores[i];
            MainScreen.scoreRank[i] = -1;
            MainScreen.submitted[i] = 0;
        }
        MainScreen.persist(false);
    }

    @Test
    public void submitSendsEveryRowRanksThemAndSavesTheAnswer() throws Exception {
        // With carol's 4000 on the server, the table holds 5000 alice, 4000 carol and 3000 bob;
        // the other tests' scores are all lower, so the ranks must be 1 and 3.
        assertEquals(0, new net.LinkManager("localhost:18090").sendScore("carol", 7, 4000));
        setTable(42, new String[] {"alice", "bob"}, new int[] {5000, 3000});
        press(LEFT_SOFT);
        waitFor(() -> MainScreen.submitted[1] == 1);
        assertEquals(2, MainScreen.scoreCount);
        assertArrayEquals(new int[] {1, 3}, new int[] {MainScreen.scoreRank[0], MainScreen.scoreRank[1]});
        // Zeroing the count and reloading shows the ranks and flags were saved, not only kept in
        // memory.
        MainScreen.scoreCount = 0;
        MainScreen.persist(true);
        assertEquals("bob", MainScreen.names[1]);
        assertEquals(3, MainScreen.scoreRank[1]);
        assertEquals(1, MainScreen.submitted[1]);
    }

    @Test
    public void aLastRowSentBeforeKeepsTheAnswerOfTheRowsSentNow() throws Exception {
        // Bob's 150 is already on the server and row 1 is marked sent, so only alice's row goes
        // out now and must still get a rank.
        assertEquals(0, new net.LinkManager("localhost:18090").sendScore("bob", 43, 150));
        setTable(43, new String[] {"alice", "bob"}, new int[] {200, 150});
        MainScreen.submitted[1] = 1;
        MainScreen.persist(false);
        press(LEFT_SOFT);
        waitFor(() -> MainScreen.state == 6);
        assertEquals(1, MainScreen.submitted[0]);
        assertTrue(MainScreen.scoreRank[0] > 0);
    }

    @Test
    public void anEmptyTableFetchesThePlayersOnlineRows() throws Exception {
        net.LinkManager link = new net.LinkManager("localhost:18090");
        // An empty local table for player 99 has nothing to send, so the answer holds only dave's
        // online row.
        assertEquals(0, link.sendScore("dave", 99, 100));
        setTable(99, new String[0], new int[0]);
        press(LEFT_SOFT);
        waitFor(() -> MainScreen.scoreCount == 1);
        assertEquals("dave", MainScreen.names[0]);
        assertEquals(100, MainScreen.scores[0]);
    }
}
