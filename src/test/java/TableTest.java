/*
 * Plays the tables through ePin's keys and by writing GameLevel's static fields, then checks what
 * each feature must produce. play reaches the main menu from any state, through the pause menu
 * when a game runs, and starts table n; place puts a ball next to a feature so a test need not
 * steer it there. All tests share one running MIDlet and expect state 1 while play goes on and
 * state 10 before a new table starts.
 */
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
        while (MainScreen.state != 6) {
            // LEFT_SOFT is only pressed once the game has reached play with a cleared wait timer,
            // or the menus, so the key is not lost.
            waitFor(() -> MainScreen.state == 1 && GameLevel.waitTimer[0] == 0 || MainScreen.state == 6);
            press(LEFT_SOFT);
            // In the pause menu (state 7) UP wraps to its last row, then SELECT twice chooses it
            // and confirms.
            if (MainScreen.state == 7) {
                press(UP);
                press(SELECT);
                press(SELECT);
            }
        }
        while (MainScreen.mc.screenId != 0) {
            press(RIGHT_SOFT);
        }
        // SELECT on row 0 opens the table list, where n DOWN presses pick table n.
        press(SELECT);
        for (int i = 0; i < n; i++) {
            press(DOWN);
        }
        press(SELECT);
        // A game counts as started once ball 0 exists and is held in the kicker.
        waitFor(() -> MainScreen.state == 1 && GameLevel.actors[0] != null && GameLevel.isKicking[0]);
        assertEquals(n, GameLevel.levelIndex);
    }

    static void place(int x, int y, int dx, int dy) throws Exception {
        place(0, x, y, dx, dy);
    }

    /** Puts ball i at (x, y) with speed (dx, dy); twice, as a frame of the game loop may overwrite the first. */
    static void place(int i, int x, int y, int dx, int dy) throws Exception {
        for (int twice = 0; twice < 2; twice++) {
            Ball ball = GameLevel.actors[i];
            // Clearing isKicking releases a ball that the kicker would otherwise keep holding in
            // place.
            GameLevel.isKicking[i] = false;
            ball.x = x;
            ball.y = y;
            ball.dx = dx;
            ball.dy = dy;
            if (twice == 0) {
                frames(1);
            }
        }
    }

    @Test
    public void everyTableLoadsWithItsMusic() throws Exception {
        for (int n = 0; n < 5; n++) {
            play(n);
            // These two tiles and the three features below must be the same on all five tables.
            assertEquals(29, GameLevel.tileGrid[163][200]);
            assertEquals(21, GameLevel.tileGrid[78][204]);
            assertTrue(GameLevel.kickLast > 200 && GameLevel.rampLast > 0 && GameLevel.bounceLast > 0);
            assertTrue(GameLevel.bumperCount >= 3 && GameLevel.targetCount == 3 && GameLevel.lampCount > 0);
            final int track = n + 1;
            // Table n plays track n + 1, track 0 being the menus' music.
            waitFor(() -> MidiPlayer.currentTrack == track);
        }
    }

    @Test
    public void holdingFiveAndReleasingLaunchesTheBallWithTheLightOn() throws Exception {
        play(0);
        // keyPressed is called directly because press would release the key after two frames,
        // before the pull reaches 5.
        ePin.game.keyPressed('5');
        waitFor(() -> GameLevel.plungerPull == 5);
        ePin.game.keyReleased('5');
        waitFor(() -> !GameLevel.isKicking[0]);
        Ball ball = GameLevel.actors[0];
        assertTrue(ball.x < 150 && ball.y < 60);
        assertTrue(GameLevel.startLightTimer > 0);
    }

    @Test
    public void flipperShootsTheBallUpAndItsReleaseRotatesTheLitTargets() throws Exception {
        play(0);
        // Release must rotate the lit targets one step left: {true, false, false} becomes {false,
        // false, true}.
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
        // Only the sign is checked: 4 moves the table left, 6 right.
        assertTrue(GameLevel.offsetX < 0);
        ePin.game.keyPressed('6');
        ePin.game.keyReleased('6');
        assertTrue(GameLevel.offsetX > 0);
    }

    @Test
    public void bumpersTargetsTogglesAndTheHoleScore() throws Exception {
        play(0);
        place(50, 56, 0, 4);
        // The first bumper hit must bring the score to exactly 300 and send the ball back up.
        waitFor(() -> GameLevel.targetScore == 300);
        assertTrue(GameLevel.actors[0].dy < 0);
        GameLevel.targetLit = new boolean[] {false, true, true};
        place(32, 125, 0, 3);
        waitFor(() -> GameLevel.shotMode == 1);
        // The ball lights the last off target, which adds 100, and the full set adds 3000 and
        // turns them all off.
        assertEquals(300 + 100 + 3000, GameLevel.targetScore);
        assertArrayEquals(new boolean[3], GameLevel.targetLit);
        place(10, 97, -4, 0);
        waitFor(() -> GameLevel.toggleLeft);
        place(140, 97, 4, 0);
        // The two toggles together add 2000, from 3400 to 5400.
        waitFor(() -> GameLevel.targetScore == 5400);
        place(122, 96, 0, 3);
        // The hole then adds 10070, from 5400 to 15470.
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
        // 100001 passes both the 50000 and the 100000 marks at once, so one ball and at least one
        // lamp must follow.
        GameLevel.targetScore = 100001;
        waitFor(() -> MainScreen.ballsLeft == 4);
        assertTrue(GameLevel.lampsLit >= 1);
    }

    @Test
    public void theHoleAddsABallOnTableOneThatPlaysOnWhenTheFirstHasDrained() throws Exception {
        play(1);
        place(122, 96, 0, 3);
        waitFor(() -> GameLevel.actors[1] != null);
        // The hole on table 1 must put a second ball into play.
        assertEquals(2, ((GameLevel) MainScreen.game).actorCount);
        waitFor(() -> MainScreen.state == 1);
        place(78, 190, 0, 5);
        waitFor(() -> GameLevel.actors[0] == null);
        waitFor(() -> !GameLevel.isSpinning[1]);
        // Ball 1 is moved into the rebound, and two more frames must keep the game in state 1 with
        // ball 0 gone.
        place(1, 10, 130, -4, 0);
        waitFor(() -> GameLevel.leftBounceTimer > 0);
        frames(2);
        assertEquals(1, MainScreen.state);
    }

    @Test
    public void theSpinnerAndTheDropEachTakeTheBallOnceAndLetItPlayOn() throws Exception {
        // Table 1 runs first so the loop ends on table 0, where the drop part below is played.
        for (int n = 1; n >= 0; n--) {
            play(n);
            place(102, 13, 0, 0);
            waitFor(() -> GameLevel.isSpinning[0]);
            waitFor(() -> !GameLevel.isSpinning[0]);
            // For 2000 of NowTime after its release the spinner must not take the ball again.
            long end = MainScreen.NowTime + 2000;
            while (MainScreen.NowTime < end) {
                assertFalse(GameLevel.isSpinning[0]);
                Thread.sleep(10);
            }
        }
        int x = 0;
        // Scans row 62 for the first tile 32; the ball is dropped two columns to its right.
        while (GameLevel.tileGrid[x][62] != 32) {
            x++;
        }
        waitFor(() -> MainScreen.state == 1);
        place(x + 2, 50, 0, 2);
        waitFor(() -> GameLevel.isDropping[0]);
        waitFor(() -> !GameLevel.isDropping[0]);
        // While the ball still rises after the drop lets it go, the drop must not take it back.
        while (GameLevel.actors[0].dy < 0) {
            assertFalse(GameLevel.isDropping[0]);
            Thread.sleep(10);
        }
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

    /** Hits the features of wave category c on table 0 until the category is done. */
    static void complete(int c) throws Exception {
        // Each pass places the ball on category c's feature and waits for the category's remaining
        // score to fall, until none is left.
        while (GameLevel.categoryScores[c] > 0) {
            final int left = GameLevel.categoryScores[c];
            waitFor(() -> MainScreen.state == 1);
            if (c == 0) {
                place(50, 56, 0, 4);
            } else if (c == 1) {
                place(82, 146, 0, 3);
            } else {
                place(62, 60, 0, -10);
            }
            waitFor(() -> GameLevel.categoryScores[c] < left);
        }
    }

    @Test
    public void aCompletedWaveLightsALampAndAllLampsClearTheTable() throws Exception {
        play(0);
        waitFor(() -> MainScreen.waveActive);
        int category = 0;
        // Picks the first category of the active wave that still has score to take.
        while (GameLevel.categoryScores[category] <= 0) {
            category++;
        }
        // One lamp short, so completing this one category lights the last lamp and must clear the
        // table.
        GameLevel.lampsLit = GameLevel.lampCount - 1;
        int before = GameLevel.targetScore;
        complete(category);
        waitFor(() -> MainScreen.state == 10);
        assertTrue(GameLevel.targetScore >= before + 15000);
        // Moving to the next table takes longer than the default wait, so thirty seconds are
        // allowed.
        waitFor(() -> MainScreen.state == 1, 30000);
        assertTrue(GameLevel.levelIndex != 0);
    }

    @Test
    public void theLastLampLitByTheHolesPointsWhileTheBallIsHeldClearsTheTable() throws Exception {
        play(0);
        waitFor(() -> MainScreen.waveActive);
        GameLevel.lampsLit = GameLevel.lampCount - 1;
        // The score is set 45000 above score_adds, so the hole's points light the last lamp while
        // the hole holds the ball in state 12.
        GameLevel.targetScore = GameLevel.score_adds + 45000;
        place(122, 96, 0, 3);
        waitFor(() -> MainScreen.state == 12);
        waitFor(() -> GameLevel.lampsLit == GameLevel.lampCount);
        waitFor(() -> MainScreen.state == 10);
        waitFor(() -> MainScreen.state == 1, 30000);
        assertTrue(GameLevel.levelIndex != 0);
    }

    @Test
    public void theCodeThenEightClearsTheTable() throws Exception {
        play(0);
        // press holds each key for its frames, so the six keys arrive one by one in this order.
        for (int key : new int[] {'*', '5', '1', '0', '3', '8'}) {
            press(key);
        }
        waitFor(() -> MainScreen.state == 10);
        waitFor(() -> MainScreen.state == 1, 30000);
        assertTrue(GameLevel.levelIndex != 0);
    }

    static void drain() throws Exception {
        waitFor(() -> MainScreen.state == 1);
        // Puts the ball at the drain, moving down, and waits for play to stop.
        place(78, 190, 0, 5);
        waitFor(() -> MainScreen.state != 1);
    }

    @Test
    public void theDrainTakesABallUnlessTheLightIsOnThenGameOverAndNameEntry() throws Exception {
        // An empty table lets any final score into it, which leads to name entry.
        MainScreen.scoreCount = 0;
        play(0);
        // The launch turns the start light on, so the first drain must leave three balls.
        ePin.game.keyPressed('5');
        waitFor(() -> GameLevel.plungerPull > 0);
        ePin.game.keyReleased('5');
        waitFor(() -> GameLevel.plungerPull == 0);
        drain();
        waitFor(() -> MainScreen.state == 1);
        assertEquals(3, MainScreen.ballsLeft);
        // With the light off the next drain costs a ball: 3 becomes 2.
        GameLevel.startLightTimer = 0;
        drain();
        waitFor(() -> MainScreen.state == 1);
        assertEquals(2, MainScreen.ballsLeft);
        GameLevel.targetScore = 1234;
        MainScreen.ballsLeft = 1;
        drain();
        waitFor(() -> MainScreen.state == 5);
        waitFor(() -> MainScreen.state == 2 && MainScreen.mc.screenId == 25);
        // These keys on the name screen (25) must spell "bc" before LEFT_SOFT saves it.
        press(UP);
        press(RIGHT);
        press(UP);
        press(UP);
        press(LEFT_SOFT);
        assertEquals(6, MainScreen.state);
        assertEquals("bc", MainScreen.names[0]);
        assertEquals(-1, MainScreen.scoreRank[0]);
        press(DOWN);
        press(SELECT);
        // An unsent row has rank -1 and must be shown with "?" as its rank.
        assertEquals("?. bc", MainScreen.mc.labels[1]);
        press(RIGHT_SOFT);
    }

    @Test
    public void aScoreBelowAFullTableGoesStraightBackToTheMenus() throws Exception {
        // Six rows of 900000 fill the table, so the new score goes under all of them: no name
        // entry, and the table stays as it was.
        MainScreen.scoreCount = 6;
        for (int i = 0; i < 6; i++) {
            MainScreen.names[i] = "best";
            MainScreen.nameLengths[i] = 4;
            MainScreen.scores[i] = 900000;
        }
        play(0);
        MainScreen.ballsLeft = 1;
        GameLevel.startLightTimer = 0;
        drain();
        waitFor(() -> MainScreen.state == 5);
        waitFor(() -> MainScreen.state == 6);
        assertEquals(6, MainScreen.scoreCount);
        assertEquals("best", MainScreen.names[5]);
    }
}
