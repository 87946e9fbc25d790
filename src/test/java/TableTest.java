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
        waitFor(() -> MainScreen.state == 1 || MainScreen.state == 6);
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

    @Test
    public void flipperShootsTheBallUpAndItsReleaseRotatesTheLitTargets() throws Exception {
        play(0);
        GameLevel.targetLit = new boolean[] {true, false, false};
        place(60, 172, 0, 2);
        ePin.game.keyPressed('1');
        waitFor(() -> GameLevel.actors[0].dy < -5);
        assertTrue(GameLevel.leftHeld);
        ePin.game.keyReleased('1');
        assertFalse(GameLevel.leftHeld);
        assertArrayEquals(new boolean[] {false, false, true}, GameLevel.targetLit);
    }

    @Test
    public void fourAndSixNudgeTheTable() throws Exception {
        play(0);
        ePin.game.keyPressed('4');
        ePin.game.keyReleased('4');
        assertTrue(GameLevel.offsetX < 0);
        ePin.game.keyPressed('6');
        ePin.game.keyReleased('6');
        assertTrue(GameLevel.offsetX > 0);
    }

    @Test
    public void bumpersTargetsTogglesAndTheHoleScore() throws Exception {
        play(0);
        place(50, 56, 0, 4);
        waitFor(() -> GameLevel.targetScore == 300);
        assertTrue(GameLevel.actors[0].dy < 0);
        GameLevel.targetLit = new boolean[] {false, true, true};
        place(32, 125, 0, 3);
        waitFor(() -> GameLevel.shotMode == 1);
        assertEquals(300 + 100 + 3000, GameLevel.targetScore);
        assertArrayEquals(new boolean[3], GameLevel.targetLit);
        place(10, 97, -4, 0);
        waitFor(() -> GameLevel.toggleLeft);
        place(140, 97, 4, 0);
        waitFor(() -> GameLevel.targetScore == 5400);
        place(122, 96, 0, 3);
        waitFor(() -> GameLevel.targetScore == 15470);
    }

    @Test
    public void kickersAndReboundsThrowTheBallBack() throws Exception {
        play(0);
        place(17, 160, -1, 4);
        waitFor(() -> GameLevel.leftKickTimer > 0);
        assertTrue(GameLevel.actors[0].dx > 5 && GameLevel.actors[0].dy < -5);
        place(10, 130, -4, 0);
        waitFor(() -> GameLevel.leftBounceTimer > 0);
        assertTrue(GameLevel.actors[0].dx > 5 && GameLevel.actors[0].dy > 5);
    }

    @Test
    public void fiftyThousandLightsALampAndAHundredThousandGivesABall() throws Exception {
        play(0);
        GameLevel.targetScore = 100001;
        waitFor(() -> MainScreen.timelimit_s == 4);
        assertTrue(GameLevel.lampsLit >= 1);
    }

    @Test
    public void theHoleAddsABallOnTableOne() throws Exception {
        play(1);
        place(122, 96, 0, 3);
        waitFor(() -> GameLevel.actors[1] != null);
        assertEquals(2, ((GameLevel) MainScreen.game).actorCount);
    }

    @Test
    public void pauseMenuContinuesThePlay() throws Exception {
        play(0);
        press(LEFT_SOFT);
        assertEquals(7, MainScreen.state);
        assertEquals(5, MainScreen.mc.screenId);
        press(SELECT);
        assertEquals(1, MainScreen.state);
    }
}
