import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Playing the tables: each test starts a game from the main menu, as a player does. */
public class TableTest extends EPinHarness {

    /** Back to the main menu (through the pause menu's Exit game), then New game on table n. */
    static void play(int n) throws Exception {
        if (MainScreen.state == 0) {
            toMainMenu();
        }
        if (MainScreen.state == 1) {
            press(LEFT_SOFT);
            press(UP);
            press(SELECT);
            press(SELECT);
        }
        waitFor(() -> MainScreen.state == 6 && MainScreen.mc.screenId == 0);
        press(SELECT);
        for (int i = 0; i < n; i++) {
            press(DOWN);
        }
        press(SELECT);
        waitFor(() -> MainScreen.state == 1 && GameLevel.actors[0] != null && GameLevel.isKicking[0]);
        assertEquals(n, GameLevel.levelIndex);
    }

    /** Puts the ball at (x, y) with speed (dx, dy), as the physics would leave it. */
    static Ball place(int x, int y, int dx, int dy) {
        Ball ball = GameLevel.actors[0];
        GameLevel.isKicking[0] = false;
        ball.x = x;
        ball.y = y;
        ball.dx = dx;
        ball.dy = dy;
        return ball;
    }

    @Test
    public void everyTableLoadsWithItsMusic() throws Exception {
        for (int n = 0; n < 5; n++) {
            play(n);
            assertEquals(29, GameLevel.tileGrid[163][200]);
            assertEquals(21, GameLevel.tileGrid[78][204]);
            assertTrue(GameLevel.kickLast > 200 && GameLevel.rampLast > 0 && GameLevel.bounceLast > 0);
            assertTrue(GameLevel.bumperCount >= 3 && GameLevel.targetCount == 3 && GameLevel.lampCount > 0);
            final int track = n + 1;
            waitFor(() -> MidiPlayer.currentTrack == track);
        }
    }

    @Test
    public void holdingFiveAndReleasingLaunchesTheBallWithTheLightOn() throws Exception {
        play(0);
        ePin.game.keyPressed('5');
        Thread.sleep(600);
        assertTrue(GameLevel.difficulty > 0);
        ePin.game.keyReleased('5');
        waitFor(() -> !GameLevel.isKicking[0]);
        Ball ball = GameLevel.actors[0];
        assertTrue(ball.x < 150 && ball.y < 60);
        assertTrue(GameLevel.startLightTimer > 0);
    }
}
