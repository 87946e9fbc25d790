/*
 * Runs one pinball table for up to three balls: the constructor loads the shared art, setState(3)
 * builds a level and setState(0) puts a new ball on the plunger. setState(3) decodes a 4-bit tile
 * image in which each pixel's colour is a collision type and stores the result in tileGrid. It
 * also reads the scripted path tables and the element positions, then prerenders the static
 * background into levelBuffer. Each frame, updateActor(elapsed, idx) runs once per ball: it counts
 * the score, ticks the timers, moves the ball, then either plays a scripted path or tests the
 * ball's sub-step positions against tileGrid. paint draws according to MainScreen.state and uses
 * drawTransition to slide the table's pieces out or in by shifting the same static offsets and
 * element coordinates that paint reads. Almost all state is static and is read and written by
 * MainScreen, and setState(3) must run before updateActor or paint, because it allocates the flag
 * and path arrays they index.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameLevel {
 /**
  * Set at the end of every setState call to whether levelIndex is 0; when it is still true, a
  * later setState(3) for level 0 skips rebuilding the level.
  */
 static boolean isFirstLevel;
/**
 * Number of live balls in actors; the drain case decrements it and ends the ball when it reaches
 * 0, and the multiball case raises it.
 */
int actorCount=0;
 /**
  * Up to three balls, indexed by the idx argument of updateActor; a slot is null while it has no
  * ball.
  */
 static Ball[] actors = new Ball[3];
static Random random=new Random(); 

 static SpriteSheet flipSprite;
 static SpriteSheet  plungerSprite; 
 static SpriteSheet arrowSprite; 


 static SpriteSheet bumperSprite;
 static SpriteSheet starSprite; 


 static SpriteSheet arrowSprite1; 
 static SpriteSheet kickerSprite; 
 static SpriteSheet reboundSprite; 
 static SpriteSheet tailSprite;
 /**
  * Explosion sprites; paint plays each one out by its framesLeft and drops every slot but 0 when
  * it finishes.
  */
 static SpriteSheet[] boomSprites=new SpriteSheet[5];
 static SpriteSheet buttonSprite;
 
static Image cylinderImage;
static Image startLineOnImage;

static Image level0Part0;
static Image level0Part1;
static Image level0Part2;
static Image level0Part3;

static Image level1Part0;
static Image level1Part1;
static Image level1Part2;
static Image level1Part3;

static Image level3Part0;
static Image level3Part1;
static Image level3Part2;
static Image level3Part3;

Image        skyImage;
static Image watchImage;
static Image chuteImage;
static Image metallicImage;
static Image bridgeImage;
static Image linesImage;
static Image spareImage;
static Image lightBulbImage;
static Image startLightImage;
static Image startLineImage;
static Image rampImage;
static Image leftTubeImage;
static Image linesImage2;
static Image herniaImage;
static Image ezhikImage;

static Image level2Part0;
static Image level2Part1;
static Image level2Part2;
static Image level2Part3;
static Image lv2lineImage;

static Image level4Part0;
static Image level4Part1;
static Image level4Part2;
static Image level4Part3;
static Image lv4lineImage;
static Image lv4leftTubeImage;
static Image lv4rightTubeImage;
 
 /**
  * Prerendered static table, 186 pixels wide, with its content drawn 5 pixels to the right; paint
  * draws it at offsetX - 5 so the net position is offsetX.
  */
 static Image   levelBuffer;

 /**
  * Last 50000-point milestone already counted toward lampsLit.
  */
 static int score_adds;
 /**
  * Per-ball index into the X/Y table of whichever scripted path the ball is on; each path resets
  * it to 0 when it finishes.
  */
 static int[] animStep = new int[3];
 /**
  * Per-ball flags, one per scripted path; at most one is acted on per update because each path
  * branch in updateActor returns. setState(3) reallocates them all as false.
  */
 static boolean[] isHopping;
 static boolean[] isKicking;
 static boolean[] isBouncing;
 static boolean[] isSpinning;
 static boolean[] isSwinging;
 static boolean[] isRamping;
 static boolean[] isFlipping;
 static boolean[] isSliding;
 static boolean[] isDropping;
 static boolean[] isLaunching;
 /**
  * Two-byte scratch buffer that readShort combines as a big-endian unsigned value.
  */
 static byte[] shortBuf=new byte[2];
/**
 * Collision type for every screen pixel, indexed [x][y] over 176 by 208; 0 is empty space, and
 * setState(3) stores -1 for colours it does not recognise.
 */
static byte[][] tileGrid=new byte[176][208];
/**
 * Square-root table read from /sroot.bin and used only by approxSqrt.
 */
static int[] approxTable;
/**
 * Flipper-held flags; a held flipper changes the flipper tile cases and path behaviour in
 * updateActor and raises the flipper sprite in paint.
 */
static boolean leftHeld=false;
 static boolean rightHeld=false;
 /**
  * Flipper shot windows; updateActor lowers both by one on every call, and a shot fires only while
  * the matching timer is above 0.
  */
 static int leftShotTimer=0;
 static int rightShotTimer=0;
/**
 * Set by fireShot and cleared when a sub-step lands on an empty tile, so one contact with a
 * flipper tile fires a single shot.
 */
static boolean flipperHit=false;
 /**
  * Plunger pull amount; paint shows frame 4 - plungerPull and the kick path uses it for its lowest
  * starting step.
  */
 static int plungerPull;
 static int lampCount;
 static int[] lampX;
 static int[] lampY;
 /**
  * Lit state of each star lamp; paint recomputes it from lampsLit while play is running.
  */
 static boolean[] lampLit;
 /**
  * Flash timers for the kickers and rebounds, set to 15 on a hit and lowered by one per update;
  * paint shows the struck frame while a timer is above 11.
  */
 static int leftKickTimer;
 static int leftBounceTimer;
 static int rightKickTimer;
 static int rightBounceTimer;
 public static int levelIndex;
 /**
  * Set to 2 when a ball leaves the drop path and lowered by one per update.
  */
 static int dropCooldown;
 /**
  * Frames of bonus left; while it is above 0, bonusActive hides the balls in paint.
  */
 static int bonusTimer;
 /**
  * Cycles 0, 1, 2 each time the target set is completed; it picks the bumper sprite pair and the
  * bumper score in checkHit.
  */
 static int shotMode;
	// Counters for blinking arrow frames
	static int flickerA = 0;
	static int flickerB = 0;
	/**
	 * Screen shift added to nearly every drawing position; updateActor moves offsetX one step
	 * toward 0 on each update.
	 */
	static int offsetX;
	static int offsetY;
	 /**
	  * Progress of the slide-out and slide-in animation, from 0 to 110.
	  */
	 static  int transitionStep;
	 /**
	  * 10 means the trail was just started; the first trail update allocates the history and drops
	  * it to 9, and 0 means no trail.
	  */
	 static  int trailLength;
	 /**
	  * Recent ball positions, newest at index 0; paint reads indices 9 down to 1.
	  */
	 static int[] trailXs;
	 static int[] trailYs;
	 static int trailTimer;
	 static long frameCounter;

	 /**
	  * targetScore as it was ten updates earlier, used to detect fast scoring.
	  */
	 static int scoreCheckpoint;
	 static boolean bonusActive = false;
	 
	 /**
	  * Scripted path tables in pixels, read from /lev<N>; offsetX and offsetY are added when a
	  * ball is placed on them, and each table has a matching ...Last field holding its last valid
	  * index.
	  */
	 static short[] kickX;
	  static short[] kickY;
	  static short[] bounceX;
	  static short[] bounceY;

	  static short[] hopX;
	  static short[] hopY;

	  static short[] spinX;
	  static short[] spinY;

	  static short[] swingX;
	  static short[] swingY;

	  static short[] rampX;
	  static short[] rampY;

	  static short[] flipX;
	  static short[] flipY;

	  static short[] slideX;
	  static short[] slideY;

	  static short[] dropX;
	  static short[] dropY;

	  static short[] launchX;
	  static short[] launchY;

	 /**
	  * Loads every image and sprite sheet that any level uses into static fields, so one
	  * construction serves all levels.
	  */
	 public GameLevel() {
	try
	{
		// Direction flag per ball for the paths that can run both ways; setState does not
		// reallocate it.
		isForward=new boolean[3];
		level0Part0=Image.createImage("/lev0_0.png");
		level0Part1=Image.createImage("/lev0_1.png");
		level0Part2=Image.createImage("/lev0_2.png");
		level0Part3=Image.createImage("/lev0_3.png");
		
		skyImage=Image.createImage("/sky.png");
		watchImage=Image.createImage("/watch.png");
		 chuteImage=Image.createImage("/chute.png");
		 metallicImage=Image.createImage("/metallic.png");
		 bridgeImage=Image.createImage("/bridge.png");
		 linesImage=Image.createImage("/lines.png");
		 level1Part0=Image.createImage("/lev1_0.png");
		 level1Part1=Image.createImage("/lev1_1.png");
		 level1Part2=Image.createImage("/lev1_2.png");
		 level1Part3=Image.createImage("/lev1_3.png");
		 
		 level3Part0=Image.createImage("/lev3_0.png");
		 level3Part1=Image.createImage("/lev3_1.png");
		 level3Part2=Image.createImage("/lev3_2.png");
		 level3Part3=Image.createImage("/lev3_3.png");
		 
		 leftTubeImage=Image.createImage("/lefttube1.png");
		 linesImage2=Image.createImage("/lines_1.png");
		 herniaImage=Image.createImage("/hernia.png");
		  startLightImage=Image.createImage("/startlight.png");
		  startLineOnImage=Image.createImage("/start_line_on.png");

		  ezhikImage=Image.createImage("/ezhik.png");
		  
		 level2Part0=Image.createImage("/lev2_0.png");
		 level2Part1=Image.createImage("/lev2_1.png");
		 level2Part2=Image.createImage("/lev2_2.png");
		 level2Part3=Image.createImage("/lev2_3.png");
		 lv2lineImage=Image.createImage("/lv2line.png");
		 
		   level4Part0=Image.createImage("/lev4_0.png");
		   level4Part1=Image.createImage("/lev4_1.png");
		   level4Part2=Image.createImage("/lev4_2.png");
		   level4Part3=Image.createImage("/lev4_3.png");
		   lv4lineImage=Image.createImage("/lv4line.png");
		   lv4leftTubeImage=Image.createImage("/lv4lefttube.png");
		   lv4rightTubeImage=Image.createImage("/lv4righttube.png");
		   
		  buttonSprite=new SpriteSheet("/button");
	      boomSprites[0]=new SpriteSheet("/boom");
	      tailSprite=new SpriteSheet("/tail");
		 cylinderImage=Image.createImage("/cylinder.png");
		
		 kickerSprite=new SpriteSheet("/kicker");
		 reboundSprite=new SpriteSheet("/Rebound_up");
		 arrowSprite1=new SpriteSheet("/arrow1");
		 arrowSprite=new SpriteSheet("/arrow");
		 
		 flipSprite=new SpriteSheet("/flip");
		 plungerSprite=new SpriteSheet("/Plunger");
 		 lightBulbImage=Image.createImage("/light_bulb.png");
 		 
 		 bumperSprite=new SpriteSheet("/bumpers2");
 		 rampImage=Image.createImage("/ramp.png");
		 
 		starSprite=new SpriteSheet("/star");
	      
		 startLineImage=Image.createImage("/start_line.png");
	}
	catch(Exception c)
	{
		
	}
		 
		 
	}

	/**
	 * Advances one ball by one frame and returns 0 for normal movement, 1 after a wall, slope,
	 * flipper or kicker contact, 4 while the ball is held (state 12) and 5 after a multiball,
	 * bonus or target event. The order matters: score and timers first, then motion, then the
	 * hold, stall and velocity checks, then any scripted path and finally collision tests on the
	 * ball's sub-step positions.
	 */
	public int updateActor(int elapsed, int idx) {
	    if (actors[idx].ticks > 0) {
	        actors[idx].ticks--;
	    }
	    // These two count down without a floor and may go negative; every reader only tests for a
	    // value above 0.
	    rightShotTimer--;
	    leftShotTimer--;

	    // The shown score catches up with targetScore in steps that grow with the gap: a gap of
	    // 2500 adds 1 + 10 + 100 + 1000 = 1111 this frame, and a gap of 15 adds 1.
	    int diff = targetScore - score;
	    if (diff > 0) {
	        score++;
	        if (diff > 0x14) {
	            score += 0xa;
	            if (diff > 200) {
	                score += 100;
	                if (diff > 2000) {
	                    score += 1000;
	                }
	            }
	        }
	    }

	    // Every time targetScore passes the last milestone by more than 50000, one more lamp
	    // lights and the category counters start over.
	    if (targetScore > score_adds + 50000) {
	        lampsLit++;
	        score_adds += 50000;
	        MainScreen.wasbusy = true;
	        MainScreen.waveActive = false;
	        categoryScores = new int[4];
	    }

	    // Every 100000 points past bonusXStep award one more ball.
	    if (targetScore > bonusXStep + 100000) {
	        bonusXStep += 100000;
	        MainScreen.ballsLeft++;
	    }

	    frameCounter++;
	    // Same as frameCounter % 10 == 0; for 20 it gives 20 - 2 * 10 = 0.
	    if (frameCounter - (frameCounter / 10) * 10 == 0) {
	        // Scoring more than 2000 points within ten updates while only one ball is live starts
	        // a 300-update trail.
	        if (targetScore > scoreCheckpoint + 2000 && actorCount == 1) {
	            trailLength = 10;
	            trailTimer = 300;
	            scoreMultiplier = 2;
	        }
	        scoreCheckpoint = targetScore;
	    }

	    // When the bonus time is used up, the multiplier goes back to 1 on every update.
	    if (bonusTimer > 0) {
	        bonusActive = true;
	        bonusTimer--;
	    } else {
	        bonusActive = false;
	        scoreMultiplier = 1;
	    }

	    // The trail lasts until trailTimer reaches 0, and its length drops to 0 at that point.
	    if (trailLength > 0 && trailTimer > 0) {
	        trailTimer--;
	        if (trailTimer < 1) {
	            trailLength = 0;
	            scoreMultiplier = 1;
	        }

	        if (trailLength != 10) {
	            // Shifts the history back one slot; the newest position of the last non-null ball
	            // is then written to slot 0.
	            for (int i = 9; i > 0; i--) {
	                trailXs[i] = trailXs[i - 1];
	                trailYs[i] = trailYs[i - 1];
	            }
	            for (int i = 0; i < actors.length; i++) {
	                if (actors[i] != null) {
	                    trailXs[0] = actors[i].x;
	                    trailYs[0] = actors[i].y;
	                }
	            }
	        } else {
	            // First trail update after a start: allocates the 10-slot history, records the
	            // head and sets the length to 9 so that later updates shift.
	            trailXs = new int[trailLength];
	            trailYs = new int[trailLength];
	            for (int i = 0; i < actors.length; i++) {
	                if (actors[i] != null) {
	                    trailXs[0] = actors[i].x;
	                    trailYs[0] = actors[i].y;
	                }
	            }
	            trailLength--;
	        }
	    }

	    // The ball moves only while it is not held.
	    if (MainScreen.state != 12) {
	        // A frame gap over 200 is treated as 0, so a long pause does not throw the ball across
	        // the table.
	        if (elapsed > 0xc8) {
	            elapsed = 0;
	        }
	        snapToPath(idx);
	        actors[idx].move(elapsed);
	    }

	    // A held ball is pinned at waitX/waitY; when the timer runs out it jumps to
	    // resumeX/resumeY.
	    if (waitTimer[idx] > 0) {
	        waitTimer[idx]--;
	        if (waitTimer[idx] == 0) {
	            actors[idx].x = resumeX[idx];
	            actors[idx].y = resumeY[idx];
	            return 0;
	        }
	        actors[idx].x = waitX[idx];
	        actors[idx].y = waitY[idx];
	        return 0;
	    }

	    // A ball that has not moved, sits inside a solid tile and is in the upper part of the
	    // table (y below 120) has its velocity reversed; the reversed flag makes this happen at
	    // most every other update.
	    if (!isKicking[idx] && !isFlipping[idx]
	            && lastBallX[idx] == actors[idx].x && lastBallY[idx] == actors[idx].y
	            && tileGrid[actors[idx].x][actors[idx].y] != 0 && lastBallY[idx] < 0x78) {
	        if (reversed) {
	            reversed = false;
	        } else {
	            lastBallX[idx] = actors[idx].x;
	            lastBallY[idx] = actors[idx].y;
	            actors[idx].dx = -actors[idx].dx;
	            actors[idx].dy = -actors[idx].dy;
	            reversed = true;
	        }
	    } else {
	        reversed = false;
	    }

	    // Counts frames without horizontal movement in Ball.state; after 50 such frames dx grows
	    // by 3 on each update until the ball moves.
	    if (!isKicking[idx] && MainScreen.state != 12 && actors[idx].dx == 0) {
	        if (lastBallX[idx] == actors[idx].x) {
	            actors[idx].state++;
	        } else {
	            actors[idx].state = 0;
	        }
	        if (actors[idx].state >= 0x32) {
	            actors[idx].dx += 3;
	        }
	    }

	    // Recorded after both checks above so that they compare against the previous update.
	    lastBallX[idx] = actors[idx].x;
	    lastBallY[idx] = actors[idx].y;

	    // When the velocity is the same as on the last update, the ball drops one pixel and gains
	    // one unit of downward speed, and the timers and paths below are skipped for this update.
	    if (!isKicking[idx] && actors[idx].dx == lastDx[idx] && actors[idx].dy == lastDy[idx]
	            && MainScreen.state != 12) {
	        actors[idx].y++;
	        actors[idx].dy++;
	        return 0;
	    }

	    lastDx[idx] = actors[idx].dx;
	    lastDy[idx] = actors[idx].dy;

	    // The start light is drawn by paint while this value is above 0.
	    startLightTimer--;

	    if (leftKickTimer > 0) leftKickTimer--;
	    if (leftBounceTimer > 0) leftBounceTimer--;
	    if (rightKickTimer > 0) rightKickTimer--;
	    if (rightBounceTimer > 0) rightBounceTimer--;

	    for (int i = 0; i < bumperCount; i++) {
	        if (bumperCooldown[i] > 0) {
	            bumperCooldown[i]--;
	        }
	    }

	    // The two flicker counters cycle 2-1-0 and 3-2-1-0 to give the arrow animation frames.
	    if (flickerA > 0) flickerA--;
	    else flickerA = 2;
	    if (flickerB > 0) flickerB--;
	    else flickerB = 3;

	    if (dropCooldown > 0) dropCooldown--;
	    if (offsetX > 0) offsetX--;
	    if (offsetX < 0) offsetX++;

	    // A held ball releases both flippers and skips the paths and collisions.
	    if (MainScreen.state == 12) {
	        leftHeld = false;
	        rightHeld = false;
	        return 4;
	    }

	    // === ACTION AND EVENT ANIMATIONS START HERE ===
	    // --- Hop event ---
	    if (isHopping[idx]) {
	        // Hop path: placed from the table with a step of 15; at the end it leaves to the right
	        // with dx 10 + randomInt(5), that is 6 to 14.
	        actors[idx].x = offsetX + hopX[animStep[idx]];
	        actors[idx].y = hopY[animStep[idx]] + offsetY;
	        animStep[idx] += 15;
	        if (animStep[idx] > hopLast) {
	            actors[idx].dx = 10 + randomInt(5);
	            actors[idx].dy = 0;
	            animStep[idx] = 0;
	            isHopping[idx] = false;
	        }
	        return 0;
	    }

	    // --- Launch event ---
	    if (isLaunching[idx]) {
	        // Launch path, loaded only for level 0: it leaves to the left with dx from -7 to -3.
	        actors[idx].x = launchX[animStep[idx]] + offsetX;
	        actors[idx].y = launchY[animStep[idx]] + offsetY;
	        animStep[idx] += 15;
	        if (animStep[idx] > launchLast) {
	            animStep[idx] = 0;
	            actors[idx].dx = -5 + randomInt(3);
	            actors[idx].dy = 0;
	            isLaunching[idx] = false;
	        }
	        return 0;
	    }

	    // --- Kick event ---
	    if (isKicking[idx]) {
	        // On level 0 a kick between steps 78 and 201 that has no vertical speed stops on the
	        // spot.
	        if (levelIndex == 0 && animStep[idx] > 0x4d && animStep[idx] < 0xca && actors[idx].dy == 0) {
	            actors[idx].x = kickX[animStep[idx]] + offsetX;
	            actors[idx].y = kickY[animStep[idx]] + offsetY;
	            isKicking[idx] = false;
	            animStep[idx] = 0;
	            return 0;
	        }

	        actors[idx].x = kickX[animStep[idx]] + offsetX;
	        actors[idx].y = kickY[animStep[idx]] + offsetY;

	        int currentStep = animStep[idx];
	        int stepSize;

	        // The step grows by 15 in the cases listed here; otherwise it grows by twice the
	        // upward speed, so dy = -6 adds 12, and a downward dy moves the step back.
	        if (levelIndex == 4 && actors[idx].y < 100) {
	            stepSize = 15;
	            animStep[idx] += stepSize;
	        } else if (levelIndex == 1 && animStep[idx] > 30) {
	            stepSize = 15;
	            animStep[idx] += stepSize;
	        } else if (animStep[idx] > 200) {
	            stepSize = 15;
	            animStep[idx] += stepSize;
	        } else {
	            stepSize = (-actors[idx].dy) * 2;
	            animStep[idx] += stepSize;
	        }

	        // Sets the lowest step from the plunger pull: a pull of 4 gives step 1 and a pull of 2
	        // gives step 5.
	        if (animStep[idx] < 2 * (4 - plungerPull) + 1) {
	            animStep[idx] = 2 * (4 - plungerPull) + 1;
	        }
	        if (animStep[idx] < 0) {
	            animStep[idx] = 0;
	        }
	        // Past the end of the table, the ball is released at the level's reset point with
	        // resetDx plus -2 to 2.
	        if (animStep[idx] > kickLast) {
	            animStep[idx] = 0;
	            actors[idx].x = resetX;
	            actors[idx].y = resetY;
	            actors[idx].dx = resetDx + randomInt(3);
	            actors[idx].dy = resetDy;
	            isKicking[idx] = false;
	        }
	        return 0;
	    }

	    // --- Spin event ---
	    if (isSpinning[idx]) {
	        // Spin path: step 10, and it leaves to the left at dx -10.
	        actors[idx].x = offsetX + spinX[animStep[idx]];
	        actors[idx].y = offsetY + spinY[animStep[idx]];
	        animStep[idx] += 10;
	        if (animStep[idx] > spinLast) {
	            animStep[idx] = 0;
	            actors[idx].dy = 0;
	            actors[idx].dx = -10;
	            isSpinning[idx] = false;
	        }
	        return 0;
	    }

	    // --- Flip event ---
	    if (isFlipping[idx]) {
	        actors[idx].x = offsetX + flipX[animStep[idx]];
	        actors[idx].y = offsetY + flipY[animStep[idx]];

	        // On levels 2 and 3 the flip path runs both ways at 15 a step; on level 2 a backward
	        // run that rises above y 67 leaves early at (151, 72).
	        if (levelIndex == 2 || levelIndex == 3) {
	            if (isForward[idx]) {
	                animStep[idx] += 15;
	            } else {
	                animStep[idx] -= 15;
	                if (levelIndex == 2 && actors[idx].y < 0x43) {
	                    actors[idx].x = 151;
	                    actors[idx].y = 72;
	                    actors[idx].dx = -3;
	                    actors[idx].dy = 3;
	                    isFlipping[idx] = false;
	                    return 0;
	                }
	            }
	        } else {
	            // On the other levels the step follows the vertical speed: a rising ball (dy < 0)
	            // moves forward.
	            animStep[idx] -= actors[idx].dy;
	        }

	        // Finishing forward sets a fixed exit on levels 2 and 3. On the other levels the ball
	        // is held at (168, 7) for 15 frames and then resumes at (90, 13), with play put in
	        // state 12 and nextState set back to 1.
	        if (animStep[idx] > flipLast) {
	            animStep[idx] = 0;
	            isFlipping[idx] = false;
	            if (levelIndex == 2) {
	                actors[idx].dx = -3;
	                actors[idx].dy = 3;
	                actors[idx].x = 113;
	                actors[idx].y = 18;
	                return 0;
	            }
	            if (levelIndex == 3) {
	                actors[idx].dx = 0;
	                actors[idx].dy = -5;
	                return 0;
	            }
	            if (levelIndex == 0) {
	                categoryScores[2] -= 50;
	            }
	            actors[idx].dx = 0;
	            actors[idx].dy = 3;
	            resumeX[idx] = 90;
	            resumeY[idx] = 13;
	            waitTimer[idx] = 15;
	            waitX[idx] = 168;
	            waitY[idx] = 7;
	            MainScreen.nextState = 1;
	            MainScreen.state = 12;
	            pendingDelay = 20;
	        }

	        // Running off the start of the flip path places the ball at the level's entry point.
	        if (animStep[idx] < 0) {
	            isFlipping[idx] = false;
	            animStep[idx] = 0;
	            if (levelIndex == 2) {
	                actors[idx].x = 157;
	                actors[idx].y = 157;
	                actors[idx].dx = -3;
	                actors[idx].dy = 3;
	            } else if (levelIndex == 3) {
	                actors[idx].dx = 0;
	                actors[idx].dy = 5;
	                actors[idx].x = 163;
	                actors[idx].y = 113;
	            } else {
	                actors[idx].x = 121;
	                actors[idx].y = 103;
	                actors[idx].dx = -1;
	                actors[idx].dy = 3;
	            }
	        }
	        return 0;
	    }

	    // --- Slide event ---
	    if (isSliding[idx]) {
	        actors[idx].x = offsetX + slideX[animStep[idx]];
	        actors[idx].y = offsetY + slideY[animStep[idx]];

	        // On level 2 the slide path runs both ways; a backward run below step 97 leaves at
	        // (37, 51), which is the same step that case 28 uses to start a forward run.
	        if (levelIndex == 2) {
	            if (isForward[idx]) {
	                animStep[idx] += 15;
	            } else {
	                animStep[idx] -= 15;
	                if (animStep[idx] < 0x61) {
	                    actors[idx].x = 37;
	                    actors[idx].y = 51;
	                    actors[idx].dx = 3;
	                    actors[idx].dy = 3;
	                    isSliding[idx] = false;
	                    return 0;
	                }
	            }
	        } else {
	            animStep[idx] += 15;
	        }

	        // At the end the ball drops with dy 5; level 2 moves it to (59, 20), and level 0 holds
	        // it the same way the flip path does.
	        if (animStep[idx] > slideLast) {
	            animStep[idx] = 0;
	            actors[idx].dx = 0;
	            actors[idx].dy = 5;
	            isSliding[idx] = false;
	            if (levelIndex == 2) {
	                actors[idx].x = 59;
	                actors[idx].y = 20;
	            }
	            if (levelIndex == 0) {
	                waitTimer[idx] = 15;
	                resumeX[idx] = 102;
	                resumeY[idx] = 13;
	                waitX[idx] = 7;
	                waitY[idx] = 7;
	                MainScreen.nextState = 1;
	                MainScreen.state = 12;
	                pendingDelay = 20;
	            }
	            return 0;
	        }

	        if (animStep[idx] < 0) {
	            animStep[idx] = 0;
	            isSliding[idx] = false;
	            actors[idx].x = 21;
	            actors[idx].y = 146;
	            actors[idx].dx = 3;
	            actors[idx].dy = 3;
	        }
	        // On level 4, a backward slide below step 26 puts the ball at (29, 98) without ending
	        // the slide.
	        if (levelIndex == 4 && !isForward[idx] && animStep[idx] < 0x1a) {
	            actors[idx].x = 29;
	            actors[idx].y = 98;
	            actors[idx].dx = 3;
	            actors[idx].dy = 3;
	        }
	        return 0;
	    }

	    // --- Swing event ---
	    if (isSwinging[idx]) {
	        // Swing path: step 5, and it exits moving down-left at (-2, 2).
	        actors[idx].x = offsetX + swingX[animStep[idx]];
	        actors[idx].y = offsetY + swingY[animStep[idx]];
	        animStep[idx] += 5;
	        if (animStep[idx] > swingLast) {
	            animStep[idx] = 0;
	            actors[idx].dx = -2;
	            actors[idx].dy = 2;
	            isSwinging[idx] = false;
	        }
	        return 0;
	    }

	    // --- Drop event ---
	    if (isDropping[idx]) {
	        actors[idx].x = offsetX + dropX[animStep[idx]];
	        actors[idx].y = offsetY + dropY[animStep[idx]];
	        animStep[idx]++;
	        // After ten steps the ball is ejected from (12, 161) straight up at speed 15. When the
	        // table ends, the step resets and the velocity becomes (2, 2), which also overrides
	        // the ejection if both happen on the same step.
	        if (animStep[idx] > 10) {
	            dropCooldown = 2;
	            actors[idx].x = 12;
	            actors[idx].y = 161;
	            actors[idx].dx = 0;
	            actors[idx].dy = -15;
	            isDropping[idx] = false;
	        }
	        if (animStep[idx] > dropLast) {
	            animStep[idx] = 0;
	            actors[idx].dx = 2;
	            actors[idx].dy = 2;
	            isDropping[idx] = false;
	        }
	        return 0;
	    }

	    // === END OF ANIMATIONS ===

	    // --- Collision and special behaviors ---
	    for (int i = 1; i < actors[idx].trailCount; i++) {
	        // Tests each sub-step position from index 1 on, placing the ball there first; a break
	        // in the switch below only leaves the switch, so the loop goes on to the next
	        // position, and the ball ends at the last one checked.
	        actors[idx].x = actors[idx].trailX[i];
	        actors[idx].y = actors[idx].trailY[i];

	        // === Bounce event (right flipper) ===
	        if (isBouncing[idx]) {
	            // Past bounceLimit with the right flipper active, a pending shot fires; if the
	            // flipper is only held, the ball rides it with the same step rules as the ramp
	            // path below.
	            if (animStep[idx] > bounceLimit && (rightShotTimer > 0 || rightHeld)) {
	                if (rightShotTimer > 0) {
	                    actors[idx].dx = 0;
	                    actors[idx].dy = 0;
	                    fireShot(idx, false);
	                    isBouncing[idx] = false;
	                    animStep[idx] = 0;
	                    return 0;
	                } else if (rightHeld) {
	                    actors[idx].x = offsetX + bounceX[animStep[idx]];
	                    actors[idx].y = offsetY + bounceY[animStep[idx]];
	                    // A slow ball (dy under 3) stops on the held flipper; a faster one gets dy
	                    // = 8 - dy, and the step moves by dy / 6, so dy 12 gives -4 and the step
	                    // does not change.
	                    if (actors[idx].dy < 3) {
	                        actors[idx].dy = 0;
	                    } else {
	                        actors[idx].dy = -actors[idx].dy + 8;
	                    }
	                    animStep[idx] += actors[idx].dy / 6;
	                    return 0;
	                }
	            } else {
	                // Free run along the bounce path: the step advances by dy / 6, so a dy of 12
	                // adds 2, and at the end the ball exits at (-3, 1).
	                actors[idx].x = offsetX + bounceX[animStep[idx]];
	                actors[idx].y = offsetY + bounceY[animStep[idx]];
	                animStep[idx] += actors[idx].dy / 6;
	                if (animStep[idx] > bounceLast) {
	                    animStep[idx] = 0;
	                    actors[idx].dx = -3;
	                    actors[idx].dy = 1;
	                    isBouncing[idx] = false;
	                }
	                return 0;
	            }
	        }

	        // === Ramp event (left flipper) ===
	        if (isRamping[idx]) {
	            // Same rules as the bounce path, for the left flipper, using rampLimit and
	            // fireShot(idx, true); the ramp path exits at (3, 3).
	            if (animStep[idx] > rampLimit && (leftShotTimer > 0 || leftHeld)) {
	                if (leftShotTimer > 0) {
	                    actors[idx].dx = 0;
	                    actors[idx].dy = 0;
	                    fireShot(idx, true);
	                    isRamping[idx] = false;
	                    animStep[idx] = 0;
	                    return 0;
	                } else if (leftHeld) {
	                    actors[idx].x = offsetX + rampX[animStep[idx]];
	                    actors[idx].y = offsetY + rampY[animStep[idx]];
	                    if (actors[idx].dy < 3) {
	                        actors[idx].dy = 0;
	                    } else {
	                        actors[idx].dy = -actors[idx].dy + 8;
	                    }
	                    animStep[idx] += actors[idx].dy / 6;
	                    return 0;
	                }
	            } else {
	                actors[idx].x = offsetX + rampX[animStep[idx]];
	                actors[idx].y = offsetY + rampY[animStep[idx]];
	                animStep[idx] += actors[idx].dy / 6;
	                if (animStep[idx] > rampLast) {
	                    animStep[idx] = 0;
	                    actors[idx].dx = 3;
	                    actors[idx].dy = 3;
	                    isRamping[idx] = false;
	                }
	                return 0;
	            }
	        }

	        // === Collision tile handling ===
	        int trailX = actors[idx].trailX[i];
	        int trailY = actors[idx].trailY[i];

	        // A position outside tileGrid puts the ball back at (88, 10), falling at dy 3.
	        if (trailX < 0 || trailX > 175 || trailY < 0 || trailY > 207) {
	            // Out of bounds - reset
	            actors[idx].x = 88;
	            actors[idx].y = 10;
	            actors[idx].dx = 0;
	            actors[idx].dy = 3;
	            return 0;
	        }

	        switch (tileGrid[trailX][trailY]) {
	            // Empty space clears the flipper latch and marks the ball inactive, which
	            // snapToPath reads.
	            case 0:
	                actors[idx].active = false;
	                flipperHit = false;
	                break;

	            // Types 1 to 4 are straight walls: they reverse and halve one axis (dx 7 becomes
	            // -3), then push the ball out toward the open side, +x for 1, -y for 2, -x for 3
	            // and +y for 4, before checkHit tests the bumpers.
	            case 1:
	                actors[idx].dx = -100 * actors[idx].dx / 200;
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                    actors[idx].x++;
	                }
	                checkHit(idx);
	                return 1;

	            case 2:
	                actors[idx].dy = -100 * actors[idx].dy / 200;
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                    actors[idx].y--;
	                }
	                checkHit(idx);
	                return 1;

	            case 3:
	                actors[idx].dx = -100 * actors[idx].dx / 200;
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                    actors[idx].x--;
	                }
	                checkHit(idx);
	                return 1;

	            case 4:
	                actors[idx].dy = -100 * actors[idx].dy / 200;
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                    actors[idx].y++;
	                }
	                checkHit(idx);
	                return 1;

	            // Sloped surface: turns the velocity with rotateActor, then moves it up and right
	            // until the tile is empty or is a left-flipper tile (0x16 or 0x17), so it never
	            // pushes the ball through the flipper.
	            case 5:
	                rotateActor(-42, idx, 93, -37);
	                while (true) {
	                    if (tileGrid[actors[idx].x][actors[idx].y] != 0 &&
	                        tileGrid[actors[idx].x][actors[idx].y] != 0x17 &&
	                        tileGrid[actors[idx].x][actors[idx].y] != 0x16) {
	                        actors[idx].y--;
	                        actors[idx].x++;
	                    } else {
	                        checkHit(idx);
	                        return 1;
	                    }
	                }

	            // Types 6 to 16 are sloped surfaces in three angles per direction; the rotateActor
	            // pair sets the new velocity, and the push-out direction follows the surface
	            // normal.
	            case 6:
	                rotateActor(-100, idx, 71, -71);
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                    actors[idx].y--;
	                    actors[idx].x++;
	                }
	                checkHit(idx);
	                return 1;

	            case 7:
	                rotateActor(-261, idx, 36, -93);
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                    actors[idx].y--;
	                    actors[idx].x++;
	                }
	                checkHit(idx);
	                return 1;

	            // Mirror of type 5 for the right side; it stops on the right-flipper tiles 0x18
	            // and 0x19.
	            case 8:
	                rotateActor(42, idx, 93, 37);
	                while (true) {
	                    if (tileGrid[actors[idx].x][actors[idx].y] != 0 &&
	                        tileGrid[actors[idx].x][actors[idx].y] != 0x19 &&
	                        tileGrid[actors[idx].x][actors[idx].y] != 0x18) {
	                        actors[idx].y--;
	                        actors[idx].x--;
	                    } else {
	                        checkHit(idx);
	                        return 1;
	                    }
	                }

	            case 9:
	                rotateActor(100, idx, 71, 71);
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                    actors[idx].y--;
	                    actors[idx].x--;
	                }
	                checkHit(idx);
	                return 1;

	            case 10:
	                rotateActor(261, idx, 36, 93);
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                    actors[idx].y--;
	                    actors[idx].x--;
	                }
	                checkHit(idx);
	                return 1;

	            case 11:
	                rotateActor(-261, idx, 36, -93);
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                    actors[idx].y++;
	                    actors[idx].x--;
	                }
	                checkHit(idx);
	                return 1;

	            case 12:
	                rotateActor(-100, idx, 71, -71);
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                    actors[idx].y++;
	                    actors[idx].x--;
	                }
	                checkHit(idx);
	                return 1;

	            case 13:
	                rotateActor(-42, idx, 93, -37);
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                    actors[idx].y++;
	                    actors[idx].x--;
	                }
	                checkHit(idx);
	                return 1;

	            case 14:
	                rotateActor(42, idx, 93, 37);
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                    actors[idx].y++;
	                    actors[idx].x++;
	                }
	                checkHit(idx);
	                return 1;

	            case 15:
	                rotateActor(100, idx, 71, 71);
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                    actors[idx].y++;
	                    actors[idx].x++;
	                }
	                checkHit(idx);
	                return 1;

	            case 16:
	                rotateActor(261, idx, 36, 93);
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                    actors[idx].y++;
	                    actors[idx].x++;
	                }
	                checkHit(idx);
	                return 1;

	            // Kickers and rebounds set a fixed diagonal speed of 11 to 13 on each axis, push
	            // the ball out diagonally and start the 15-frame flash timer that paint shows.
	            case 0x11: // Left kick
	                actors[idx].dx = 12 + randomInt(2);
	                actors[idx].dy = -12 + randomInt(2);
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                    actors[idx].y--;
	                    actors[idx].x++;
	                }
	                leftKickTimer = 15;
	                return 1;

	            case 0x12: // Right kick
	                actors[idx].dx = -12 + randomInt(2);
	                actors[idx].dy = -12 + randomInt(2);
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                    actors[idx].y--;
	                    actors[idx].x--;
	                }
	                rightKickTimer = 15;
	                return 1;

	            case 0x13: // Left bounce
	                actors[idx].dx = 12 + randomInt(2);
	                actors[idx].dy = 12 + randomInt(2);
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                    actors[idx].y++;
	                    actors[idx].x++;
	                }
	                leftBounceTimer = 15;
	                return 1;

	            case 0x14: // Right bounce
	                actors[idx].dx = -12 + randomInt(2);
	                actors[idx].dy = 12 + randomInt(2);
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                    actors[idx].y++;
	                    actors[idx].x--;
	                }
	                rightBounceTimer = 15;
	                return 1;

	            // Drain: the ball is removed and targets and bonus are cleared; if it was the last
	            // ball, play moves to state 4 and setState(0) puts a new ball on the plunger.
	            case 0x15: // Ball death
	                targetLit = new boolean[targetCount];
	                bonusTimer = 0;
	                actorCount--;
	                actors[idx] = null;
	                if (actorCount == 0) {
	                    MainScreen.state = 4;
	                    setState(0);
	                }
	                MainScreen.waveActive = false;
	                return 0;

	            // Lower part of the left flipper, used only when it is not held: a 45-degree
	            // deflection, with the push-out stopping at the other left-flipper tiles.
	            case 0x16: // Left flipper
	                if (leftHeld) {
	                    break;
	                }
	                rotateActor(-100, idx, 71, -71);
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0 &&
	                       tileGrid[actors[idx].x][actors[idx].y] != 0x17 &&
	                       tileGrid[actors[idx].x][actors[idx].y] != 0x1a) {
	                    actors[idx].y--;
	                    actors[idx].x++;
	                }
	                return 1;

	            // Upper part of the left flipper: a pending shot fires even if the flipper is not
	            // held, and a held flipper deflects the ball the other way.
	            case 0x17: // Left flipper
	                if (flipperHit) {
	                    break;
	                }
	                if (leftShotTimer > 0) {
	                    fireShot(idx, true);
	                    return 1;
	                }
	                if (!leftHeld) {
	                    break;
	                }
	                rotateActor(100, idx, 71, 71);
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                    actors[idx].y--;
	                    actors[idx].x--;
	                }
	                return 1;


	            // Mirror of 0x16 and 0x17 for the right flipper, stopping at tiles 0x19 and 0x1b.
	            case 0x18: // Right flipper
	                if (rightHeld) {
	                    break;
	                }
	                rotateActor(100, idx, 71, 71);
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0 &&
	                       tileGrid[actors[idx].x][actors[idx].y] != 0x19 &&
	                       tileGrid[actors[idx].x][actors[idx].y] != 0x1b) {
	                    actors[idx].y--;
	                    actors[idx].x--;
	                }
	                return 1;

	            case 0x19: // Right flipper
	                if (flipperHit) {
	                    break;
	                }
	                if (rightShotTimer > 0) {
	                    fireShot(idx, false);
	                    return 1;
	                }
	                if (!rightHeld) {
	                    break;
	                }
	                rotateActor(-100, idx, 71, -71);
	                while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                    actors[idx].y--;
	                    actors[idx].x++;
	                }
	                return 1;

	            // The shot zones fire only while the shot window is open and the flipper has not
	            // already fired on this contact.
	            case 0x1a: // Left flipper shot
	                if (flipperHit || leftShotTimer <= 0) {
	                    break;
	                }
	                fireShot(idx, true);
	                return 1;

	            case 0x1b: // Right flipper shot
	                if (flipperHit || rightShotTimer <= 0) {
	                    break;
	                }
	                fireShot(idx, false);
	                return 1;

	            // Path entry tile: the level and the ball's position or direction choose the path
	            // and its start step. If no level rule matches, the switch breaks and the next
	            // sub-step is tested.
	            case 28:
	                targetScore += 0 * scoreMultiplier;

	                if (levelIndex == 1) {
	                    isKicking[idx] = true;
	                    animStep[idx] = 0x5d;
	                    categoryScores[2] -= 50;
	                    return 0;
	                }

	                if (levelIndex == 2) {
	                    if (actors[idx].x < 100) {
	                        isSliding[idx] = true;
	                        animStep[idx] = 0x61;
	                        isForward[idx] = true;
	                        categoryScores[1] -= 50;
	                    } else {
	                        isBouncing[idx] = true;
	                        animStep[idx] = 0x5d;
	                        isForward[idx] = true;
	                        categoryScores[2] -= 50;
	                    }
	                    return 0;
	                }

	                // On level 0 a rising ball enters the kick path at step 209 on the left half
	                // or the launch path on the right half.
	                if (actors[idx].dy < 0) {
	                    if (actors[idx].x < 100) {
	                        if (levelIndex == 0) {
	                            isKicking[idx] = true;
	                            animStep[idx] = 0xd1;
	                            categoryScores[1] -= 50;
	                        }
	                        return 0;
	                    }
	                    if (levelIndex == 0) {
	                        isLaunching[idx] = true;
	                    }
	                    return 0;
	                }

	                // Only level 4 uses this
	                if (levelIndex == 4 && actors[idx].x > 100) {
	                    categoryScores[2] -= 100;
	                    isKicking[idx] = true;
	                    animStep[idx] = 0x6a;
	                    return 0;
	                }
	                break;

	            // Types 29 to 33 start a path from the ball's current animStep, which a finished
	            // path has left at 0.
	            case 29:
	                isKicking[idx] = true;
	                return 0;

	            case 0x1e:
	                isBouncing[idx] = true;
	                return 0;

	            case 0x1f:
	                isSwinging[idx] = true;
	                return 0;

	            case 32:
	                isDropping[idx] = true;
	                return 0;

	            case 0x21:
	                isRamping[idx] = true;
	                return 0;

	            case 34:
	                targetScore += 0 * scoreMultiplier;
	                isSpinning[idx] = true;
	                if (levelIndex == 1) {
	                    categoryScores[2] -= 50;
	                }
	                return 0;

	            // Jackpot hole: the ball is held at (88, 10) for 15 frames, adding 10000 times the
	            // multiplier.
	            case 35:
	                waitTimer[idx] = 15;
	                MainScreen.nextState = 1;
	                MainScreen.state = 12;
	                pendingDelay = 20;
	                targetScore += 10000 * scoreMultiplier;
	                categoryScores[3] -= 100;
	                waitX[idx] = 88;
	                waitY[idx] = 10;
	                resumeX[idx] = 88;
	                resumeY[idx] = 10;
	                actors[idx].dx = 0;
	                actors[idx].dy = 3;

	                // On level 3 a high ball instead gets a random velocity from -9 to 9 on each
	                // axis and 300 frames of bonus.
	                if (levelIndex == 3 && actors[idx].y < 50) {
	                    waitX[idx] = 100;
	                    waitY[idx] = 30;
	                    resumeX[idx] = 100;
	                    resumeY[idx] = 30;
	                    actors[idx].dx = randomInt(10);
	                    actors[idx].dy = randomInt(10);
	                    bonusTimer = 300;
	                    return 5;
	                }

	                // On levels 1 to 4, the first free slot receives an extra ball at (100, 30)
	                // with a random velocity.
	                if (levelIndex != 0) {
	                    for (int j = 0; j < 3; j++) {
	                        if (actors[j] == null) {
	                            actors[j] = new Ball(100, 30);
	                            actors[j].dx = randomInt(10);
	                            actors[j].dy = randomInt(10);
	                            actorCount++;
	                            return 5;
	                        }
	                    }
	                }

	                // Reached on level 0, or when all three slots are taken.
	                targetScore += 70 * scoreMultiplier;
	                return 0;

	            // Entry to the flip path: on levels 2 and 3 a ball above y 50 runs backward from
	            // the last step, and any other ball runs forward.
	            case 0x24:
	                targetScore += 0 * scoreMultiplier;
	                isFlipping[idx] = true;

	                if (levelIndex == 2 || levelIndex == 3) {
	                    categoryScores[2] -= 50;
	                    if (actors[idx].y < 50) {
	                        isForward[idx] = false;
	                        animStep[idx] = flipLast;
	                    } else {
	                        isForward[idx] = true;
	                    }
	                }
	                return 0;

	            // Entry to the slide path: on levels 2 and 4 a high ball runs backward from the
	            // end. On level 2 a ball between y 50 and 104 starts forward at step 25.
	            case 0x25:
	                targetScore += 0 * scoreMultiplier;
	                isSliding[idx] = true;

	                if (levelIndex == 2) {
	                    categoryScores[1] -= 50;
	                    if (actors[idx].y < 50) {
	                        animStep[idx] = slideLast;
	                        isForward[idx] = false;
	                    } else if (actors[idx].y < 105) {
	                        isForward[idx] = true;
	                        animStep[idx] = 25;
	                    } else {
	                        isForward[idx] = true;
	                    }
	                }

	                if (levelIndex == 4) {
	                    categoryScores[1] -= 50;
	                    if (actors[idx].y < 50) {
	                        animStep[idx] = slideLast;
	                        isForward[idx] = false;
	                    } else {
	                        isForward[idx] = true;
	                    }
	                }

	                if (levelIndex == 0) {
	                    categoryScores[1] -= 100;
	                }
	                return 0;

	            // Side buttons: the half of the table the ball is on picks the button to toggle,
	            // and the ball is pushed out sideways and its dx reversed.
	            case 0x26:
	                if (actors[idx].x < 100) {
	                    toggleLeft = !toggleLeft;
	                    while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                        actors[idx].x++;
	                    }
	                } else {
	                    toggleRight = !toggleRight;
	                    while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
	                        actors[idx].x--;
	                    }
	                }

	                // Both buttons lit at once scores 2000 times the multiplier and resets both.
	                if (toggleLeft && toggleRight) {
	                    toggleLeft = false;
	                    toggleRight = false;
	                    targetScore += 2000 * scoreMultiplier;
	                }

	                actors[idx].dx = -actors[idx].dx;
	                return 0;

	            // Two-way teleport on levels 0, 2 and 3: the ball's side picks which end it
	            // appears at, and it leaves diagonally away from it.
	            case 0x27:
	                if (levelIndex == 0) {
	                    if (actors[idx].x > 90) {
	                        actors[idx].x = 68;
	                        actors[idx].y = 93;
	                        actors[idx].dx = -2;
	                        actors[idx].dy = 2;
	                    } else {
	                        actors[idx].x = 108;
	                        actors[idx].y = 69;
	                        actors[idx].dx = 2;
	                        actors[idx].dy = -2;
	                    }
	                }
	                if (levelIndex == 3) {
	                    if (actors[idx].y > 96) {
	                        actors[idx].x = 85;
	                        actors[idx].y = 108;
	                        actors[idx].dx = -2;
	                        actors[idx].dy = 2;
	                    } else {
	                        actors[idx].x = 126;
	                        actors[idx].y = 84;
	                        actors[idx].dx = 2;
	                        actors[idx].dy = -2;
	                    }
	                }
	                if (levelIndex == 2) {
	                    if (actors[idx].y > 125) {
	                        actors[idx].x = 105;
	                        actors[idx].y = 59;
	                        actors[idx].dx = -2;
	                        actors[idx].dy = 2;
	                    } else {
	                        actors[idx].x = 145;
	                        actors[idx].y = 35;
	                        actors[idx].dx = 2;
	                        actors[idx].dy = -2;
	                    }
	                }

	                targetScore += 0 * scoreMultiplier;
	                break;

	            case 40:
	                isHopping[idx] = true;
	                targetScore += 0 * scoreMultiplier;
	                if (levelIndex == 1 || levelIndex == 3) {
	                    categoryScores[1] -= 100;
	                }
	                return 0;

	            // Target row: toggles the first target in array order whose targetX + 5 is greater
	            // than the ball's x. Lighting targets 0 to 2 together scores 3000 times the
	            // multiplier, clears them and moves shotMode on.
	            case 0x29:
	                targetScore += 100 * scoreMultiplier;
	                for (int j = 0; j < targetCount; j++) {
	                    if (actors[idx].x < targetX[j] + 5) {
	                        targetLit[j] = !targetLit[j];

	                        if (targetLit[0] && targetLit[1] && targetLit[2]) {
	                            targetScore += 3000 * scoreMultiplier;
	                            targetLit[0] = false;
	                            targetLit[1] = false;
	                            targetLit[2] = false;
	                            if (shotMode < 2) {
	                                shotMode++;
	                            } else {
	                                shotMode = 0;
	                            }
	                        }
	                        return 5;
	                    }
	                }
	                break;

	            default:
	                break;
	        }
	    }

	    return 0;
	}

	/**
	 * Draws the score at the font's current position, which paint sets, and then the ball count at
	 * a position that depends on the level.
	 */
	void drawHud()
	{
		String str="";
		String str1=String.valueOf(score);
		// Pads the score to 8 digits, so 1234567 becomes "01234567"; a 9-digit score gets no
		// padding and its last group has four digits.
		int i=8-str1.length();
		for(int j=0; j<i; j++)str=new StringBuffer().append(str).append("0").toString();
		
		str=new StringBuffer().append(str).append(str1).toString();
		// Groups the digits as "01.234.567".
		String str2 = new StringBuffer().append(str.substring(0, 2)).append(".").append(str.substring(2, 5)).append(".").append(str.substring(5)).toString();
		MenuCanvas.font.drawString(str2);
		if (levelIndex == 1) {
			MenuCanvas.font.x = 140 + offsetX; MenuCanvas.font.y = 197;
		} else if (levelIndex == 2) {
			MenuCanvas.font.x = 105 + offsetX; MenuCanvas.font.y = 198;
		} else if (levelIndex == 3) {
			MenuCanvas.font.x = 140 + offsetX; MenuCanvas.font.y = 198;
		} else {
			MenuCanvas.font.x = 142 + offsetX; MenuCanvas.font.y = 197+offsetY;
		}
		str1=new StringBuffer().append("").append(MainScreen.ballsLeft).toString();
		MenuCanvas.font.drawString(str1);
	
		return;
	}

	/**
	 * Draws the current MainScreen.state, then draws the moving elements on top, so the elements
	 * slide with the pieces during a transition. Loading (state 9) returns after the background,
	 * and balls, targets and the cylinder are drawn only in states 1 and 12.
	 */
	public void paint(Graphics graphics) {
	    int saveBallX;
	    int saveBallY;
	    int i;

	    // Default text position for the score and the state messages.
	    MenuCanvas.font.x = offsetX + 48;
	    MenuCanvas.font.y = offsetY + 122;

	    switch (MainScreen.state) {
	        case 1: // Playing
	            graphics.drawImage(levelBuffer, offsetX - 5, offsetY, 0);

	            if (arrowCount > 0) {
	                int hudFlicker = flickerA;
	                for (i = 0; i < arrowCount; i++) {
	                    int flicker = hudFlicker;
	                    arrowSprite.x = arrowX[i];
	                    arrowSprite.y = arrowY[i];
	                    // An arrow animates only while its category counter (chosen through
	                    // scoreSlots) is at least 1; otherwise it shows its base frame.
	                    if (categoryScores[scoreSlots[i]] < 1) flicker = 0;
	                    arrowSprite.index = arrowPhase[i] + flicker;
	                    arrowSprite.draw();
	                }
	            }

	            if (arrow1Count > 0) {
	                for (i = 0; i < arrow1Count; i++) {
	                    int flicker1 = flickerB;
	                    arrowSprite1.x = arrow1X[i];
	                    arrowSprite1.y = arrow1Y[i];
	                    // The second arrow set takes its category slots after the first set's
	                    // arrowCount entries.
	                    if (categoryScores[scoreSlots[i + arrowCount]] < 1) flicker1 = 0;
	                    arrowSprite1.index = arrow1Phase[i] + flicker1;
	                    arrowSprite1.draw();
	                }
	            }

	            drawHud(); // draw score/lives
	            break;

	        case 5: // Game over
	            graphics.drawImage(levelBuffer, offsetX - 5, offsetY, 0);
	            MenuCanvas.font.drawString("Game  over");
	            break;

	        case 9:
	            graphics.drawImage(levelBuffer, offsetX - 5, offsetY, 0);
	            MenuCanvas.font.drawString("Loading...");
	            return;

	        case 10: // Table slides away
	            drawTransition(levelIndex, false, graphics);
	            MenuCanvas.font.drawString("Loading...");
	            break;

	        case 11: // Table slides back in
	            drawTransition(levelIndex, true, graphics);
	            MenuCanvas.font.drawString("Loading...");
	            break;

	        case 12: // Ball held in place
	            graphics.drawImage(levelBuffer, offsetX - 5, offsetY, 0);

	            // While the ball is held, every arrow animates whatever its category counter
	            // holds.
	            if (arrowCount > 0) {
	                for (i = 0; i < arrowCount; i++) {
	                    arrowSprite.x = arrowX[i];
	                    arrowSprite.y = arrowY[i];
	                    arrowSprite.index = arrowPhase[i] + flickerA;
	                    arrowSprite.draw();
	                }
	            }

	            if (arrow1Count > 0) {
	                for (i = 0; i < arrow1Count; i++) {
	                    arrowSprite1.x = arrow1X[i];
	                    arrowSprite1.y = arrow1Y[i];
	                    arrowSprite1.index = arrow1Phase[i] + flickerB;
	                    arrowSprite1.draw();
	                }
	            }

	            drawHud();
	            break;

	        default:
	            break;
	    }

	    // A held flipper is drawn 10 pixels higher with its raised frame, 2 for the left and 5 for
	    // the right.
	    if (leftHeld) {
	        flipSprite.x = leftFlipperX + offsetX;
	        flipSprite.y = leftFlipperY - 10 + offsetY;
	        flipSprite.index = 2;
	        flipSprite.draw();
	    } else {
	        flipSprite.x = leftFlipperX + offsetX;
	        flipSprite.y = leftFlipperY + offsetY;
	        flipSprite.index = 0;
	        flipSprite.draw();
	    }

	    if (rightHeld) {
	        flipSprite.x = rightFlipperX + offsetX;
	        flipSprite.y = rightFlipperY - 10 + offsetY;
	        flipSprite.index = 5;
	        flipSprite.draw();
	    } else {
	        flipSprite.x = rightFlipperX + offsetX;
	        flipSprite.y = rightFlipperY + offsetY;
	        flipSprite.index = 3;
	        flipSprite.draw();
	    }

	    plungerSprite.x = startX - 5 + offsetX;
	    plungerSprite.y = plungerY + offsetY;
	    // The frame shows the pull, 4 - plungerPull, and never goes below frame 0.
	    plungerSprite.index = 4 - plungerPull;
	    if (plungerSprite.index < 0) {
	        plungerSprite.index = 0;
	    }
	    plungerSprite.draw();

	    for (i = 0; i < bumperCount; i++) {
	        // While a bumper's cooldown runs, bit 1 picks the lit frame, so cooldown 10 to 1 shows
	        // off, on, on, off, off, on, on, off, off, on; each shotMode uses its own pair of
	        // frames.
	        if (bumperCooldown[i] > 0 && ((bumperCooldown[i] >> 1) & 1) == 0) {
	            bumperSprite.index = 1 + shotMode * 2;
	        } else {
	            bumperSprite.index = 0 + shotMode * 2;
	        }
	        bumperSprite.x = bumperX[i] - 5 + offsetX;
	        bumperSprite.y = bumperY[i] - 5 + offsetY;
	        bumperSprite.draw();
	    }

	    kickerSprite.x = leftKickerX + offsetX;
	    kickerSprite.y = leftKickerY + offsetY;
	    // After a kick the timer starts at 15, so the struck frame shows for the four updates with
	    // values 15 to 12.
	    if (leftKickTimer > 11) {
	        kickerSprite.index = 2;
	    } else {
	        kickerSprite.index = 3;
	    }
	    kickerSprite.draw();

	    // Level 4 has a second pair of kicker sprites at fixed positions, drawn with the frame
	    // just chosen.
	    if (levelIndex == 4) {
	        kickerSprite.x = 16 + offsetX;
	        kickerSprite.y = 53;
	        kickerSprite.draw();
	    }

	    kickerSprite.x = rightKickerX + offsetX;
	    kickerSprite.y = rightKickerY + offsetY;
	    if (rightKickTimer > 11) {
	        kickerSprite.index = 0;
	    } else {
	        kickerSprite.index = 1;
	    }
	    kickerSprite.draw();

	    if (levelIndex == 4) {
	        kickerSprite.x = 138 + offsetX;
	        kickerSprite.y = 53;
	        kickerSprite.draw();
	    }

	    reboundSprite.x = leftBounceX + offsetX;
	    reboundSprite.y = leftBounceY + offsetY;
	    if (leftBounceTimer > 11) {
	        reboundSprite.index = 1;
	    } else {
	        reboundSprite.index = 0;
	    }
	    reboundSprite.draw();

	    reboundSprite.x = rightBounceX + offsetX;
	    reboundSprite.y = rightBounceY + offsetY;
	    if (rightBounceTimer > 11) {
	        reboundSprite.index = 3;
	    } else {
	        reboundSprite.index = 2;
	    }
	    reboundSprite.draw();

	    // During play the first lampsLit lamps are lit; outside states 1 and 12 all are lit, and
	    // while the ball is held they keep their last state.
	    for (i = 0; i < lampCount; i++) {
	        if (MainScreen.state == 1) {
	            // One lamp is lit per score milestone reached
	            if (i < lampsLit) {
	                lampLit[i] = true;
	            } else {
	                lampLit[i] = false;
	            }
	        } else if (MainScreen.state != 12) {
	            lampLit[i] = true;
	        }

	        starSprite.x = lampX[i] - 5;
	        starSprite.y = lampY[i] - 5;
	        if (lampLit[i]) {
	            starSprite.index = 1;
	        } else {
	            starSprite.index = 0;
	        }
	        starSprite.draw();
	    }

	    if (MainScreen.state == 1 || MainScreen.state == 12) {
	        graphics.setClip(0, 0, 176, 208);

	        for (i = 0; i < targetCount; i++) {
	            if (targetLit[i]) {
	                graphics.drawImage(startLineOnImage, offsetX + targetX[i], offsetY + targetY[i], 0);
	            }
	        }

	        for (int idx = 0; idx < 3; idx++) {
	            if (actors[idx] != null) {
	                // On the flip path on levels 0, 1 and 4 the bridge is drawn before the ball,
	                // so the ball shows on top of it; in the normal branch level 0 draws the
	                // bridge after the ball.
	                if (isFlipping[idx] && levelIndex != 2 && levelIndex != 3) {
	                    graphics.setClip(0, 0, 176, 208);
	                    if (MainScreen.state != 9 && MainScreen.state != 11 && MainScreen.state != 10) {
	                        graphics.drawImage(bridgeImage, 115 + offsetX, 8 + offsetY, 0);
	                    }
	                    actors[idx].draw(graphics);
	                } else {
	                    if (trailLength > 0) {
	                        saveBallX = actors[idx].x;
	                        saveBallY = actors[idx].y;

	                        // Unset history entries (0) keep the previous sprite position; the
	                        // tail frame (i - 1) / 2 runs from 4 for the oldest entry to 0 for the
	                        // newest.
	                        for (i = 9; i > 0; i--) {
	                            if (trailXs != null && trailXs[i] != 0) {
	                                tailSprite.x = trailXs[i] - 4;
	                            }
	                            if (trailYs != null && trailYs[i] != 0) {
	                                tailSprite.y = trailYs[i] - 4;
	                            }
	                            tailSprite.index = (i - 1) / 2;
	                            tailSprite.draw();
	                        }
	                    }

	                    // A ball is hidden while a bonus runs and during transitions.
	                    if (!bonusActive && MainScreen.state != 11 && MainScreen.state != 10 && MainScreen.state != 9) {
	                        actors[idx].draw(graphics);
	                    }

	                    // Draw and update explosions
	                    for (int j = 0; j < 5; j++) {
	                        if (boomSprites[j] != null) {
	                            if (boomSprites[j].framesLeft > 0) {
	                                // An explosion with 12 frames left shows frame 0, and one with
	                                // 2 left shows frame 5.
	                                boomSprites[j].index = (12 - boomSprites[j].framesLeft) / 2;
	                                boomSprites[j].draw();
	                                boomSprites[j].framesLeft--;
	                            } else {
	                                if (j != 0) { // Don't erase the reusable main one
	                                    boomSprites[j] = null;
	                                }
	                            }
	                        }
	                    }

	                    graphics.setClip(0, 0, 176, 208);
	                    if (levelIndex == 0 && MainScreen.state != 9 && MainScreen.state != 11 && MainScreen.state != 10) {
	                        graphics.drawImage(bridgeImage, 115 + offsetX, 8 + offsetY, 0);
	                    }
	                }
	            }
	        }

	        graphics.setClip(0, 0, 176, 208);
	        // The start light is drawn without offsetY.
	        if (startLightTimer > 0) {
	            graphics.drawImage(startLightImage, startLightX + offsetX, startLightY, 0);
	        }

	        graphics.drawImage(cylinderImage, cylinderX + offsetX, cylinderY + offsetY, 0);

	        // Only level 0 has the two side buttons; toggleLeft and toggleRight pick their lit
	        // frames.
	        switch (levelIndex) {
	            case 0:
	                buttonSprite.x = -6 + offsetX;
	                buttonSprite.y = 97;
	                if (toggleLeft) {
	                    buttonSprite.index = 2;
	                } else {
	                    buttonSprite.index = 3;
	                }
	                buttonSprite.draw();

	                buttonSprite.x = 157 + offsetX;
	                buttonSprite.y = 97;
	                if (toggleRight) {
	                    buttonSprite.index = 1;
	                } else {
	                    buttonSprite.index = 0;
	                }
	                buttonSprite.draw();
	                break;
	            default:
	                break;
	        }
	    }
	}
/**
 * Mode 0 places a fresh single ball on the plunger; mode 3 loads the level given by levelIndex:
 * collision map, path tables, element data and background. Any other mode only updates
 * isFirstLevel.
 */
public void setState(int mode)
{
	Graphics g;
	int i;
	switch(mode)
	{
	case 0:
		scoreMultiplier=1;
	actorCount=1;
 actors[0]=null;
 actors[1]=null;
 actors[2]=null;

	if(levelIndex==4)
	{
	// The ball starts 5 pixels above the plunger start on level 4 and 8 pixels above it elsewhere.
	actors[0]=new Ball(startX, startY-5);
	}
	else
	{
		actors[0]=new Ball(startX, (startY-8));
	
	}
	actors[0].dx = 0; 
	// Upward speed is three fifths of the charge: a charge of 50 gives dy -30, which snapToPath
	// later limits to a speed of 20.
	actors[0].dy=-((int)launchCharge)*3/5;
	launchCharge=0;
	rightHeld=false;
	leftHeld=false;
	shotMode=0;
	trailLength=0;
	break;
		
	case 3:
		
		try{
			
			trailTimer=0;
			bonusTimer=0;
			bonusActive=false;
			// All per-ball path state is reset; the first ball's step starts at 5 on level 4 and
			// at 8 elsewhere.
			animStep=new int[3];
			if(levelIndex==4)
			{
				animStep[0]=5;
			}
			else
			{
				animStep[0]=8;
				
			}
			isHopping=new boolean[3];
			 isKicking=new boolean[3];
			
			 isBouncing=new boolean[3];
			
			 isSpinning=new boolean[3];
			
			 isSwinging=new boolean[3];
			
			 isRamping=new boolean[3];
			
			 isFlipping=new boolean[3];
			
			 isSliding=new boolean[3];
			
			 isDropping=new boolean[3];
			
			 isLaunching=new boolean[3];
			
			 
			
			 frameCounter=0;
		
		toggleLeft=false;
		toggleRight=false;
		MainScreen.timelast=MainScreen.NowTime;
		MainScreen.wasbusy=true;
		categoryScores=new int[4];
		// When level 0 is already loaded (isFirstLevel), the break leaves the whole switch, so its
		// geometry, tables and background are kept.
		if(isFirstLevel&&levelIndex==0)
		{
			break;
		}
		
		// Transition offsets and element positions go back to their resting values before the data
		// is reloaded.
		part0OffX=0;
		part0OffY=0;
		
		part1OffX=0;
		part1OffY=0;
		
		part2OffX=0;
		part2OffY=0;
		
		part3OffX=0;
		part3OffY=0;
		
		chuteOffX=0;
		chuteOffY=0;
		
		metallicOffX=0;
		metallicOffY=0;
		
		linesOffX=0;
		linesOffY=0;
		
		bridgeOffX=0;
		bridgeOffY=0;
		plungerY=181;
		leftTubeOffX=0;
		leftTubeOffY=0;
		herniaOffX=0;
		herniaOffY=0;
		rampOffX=0;
		rampOffY=0;
		cylinderX=69;
		cylinderY=67;
		rightHeld=false;
		leftHeld=false;
		// Tile image format: a header of byte fields and two big-endian shorts, then the palettes,
		// a palette index per tile, the 4-bit pixels and a tile map of width times height bytes.
		InputStream m_h=this.getClass().getResourceAsStream("/lev"+levelIndex+".tbg");
		DataInputStream m_indStream=new DataInputStream(m_h);

		// Tile edge in pixels; the unpacking below reads eight bytes per row, so the code needs
		// tSize to be 16.
		int tSize=MainScreen.readByte(m_indStream);//size in pxls
		MainScreen.readByte(m_indStream);
		int nTSizeW=MainScreen.readByte(m_indStream);
		MainScreen.readByte(m_indStream);
		int nTSizeH=MainScreen.readByte(m_indStream);
		// Number of colours in each palette; each pixel's 4-bit value indexes it, so it must be
		// larger than every pixel value used.
		int iPallSizeX=MainScreen.readByte(m_indStream);
		MainScreen.readFully(m_indStream, shortBuf);
		int palleteCnt=readShort();
		MainScreen.readByte(m_indStream);
		MainScreen.readFully(m_indStream, shortBuf);
		int palletePCnt=readShort();
		MainScreen.readByte(m_indStream);
		// Each colour is two bytes with one 4-bit channel per nibble; each channel is stored in
		// the top nibble of its RGB byte, so bytes 0x03 and 0x66 give 0x306060.
		int[][] palleteIdxs=new int[palleteCnt][iPallSizeX];
		for(int pal=0;pal<palleteCnt;pal++)
		{
			for(int j=0;j<iPallSizeX;j++)
			{
				int hi=MainScreen.readByte(m_indStream);
				int lo=MainScreen.readByte(m_indStream);
				// three 4-bit channels packed into one RGB value
				palleteIdxs[pal][j]=hi<<4<<16|(byte)(lo>>4&0xf)<<4<<8|(byte)(lo&0xf)<<4;
			}
		}
		// Palette number for each tile.
		byte[] tilePalettes=new byte[palletePCnt];
		MainScreen.readFully(m_indStream, tilePalettes,0,palletePCnt);
		// Packed pixels: tSize * tSize / 2 bytes per tile, two pixels per byte.
		byte[] tempBuffer=new byte[palletePCnt*tSize*tSize/2];
		MainScreen.readFully(m_indStream, tempBuffer,0,palletePCnt*tSize*tSize/2);
		byte[] tileMap=new byte[nTSizeW*nTSizeH];
		MainScreen.readFully(m_indStream, tileMap,0,nTSizeW*nTSizeH);
		m_h.close();

        int half = tSize / 2;

        // Per tile, one palette entry index per pixel
        int[][][] tilePixelData = new int[palletePCnt][tSize][tSize];

        // Temporary unsigned bytes for a single tile row
        int[] rawRow = new int[half];

        // === Tile Pixel Extraction ===
        for (int ti = 0; ti < palletePCnt; ti++) {
            // Each tile starts at ti * tSize * half bytes, and each row is half bytes long.
            int base = ti * tSize * half;

            for (int row = 0; row < tSize; row++) {

                for (int line = 0; line < half; line++) {
                    byte samp = tempBuffer[base + line];
                    rawRow[line] = samp & 0xFF;
                }

                base += half;

                // Two pixels per byte, high nibble first
                for (int nib = 0; nib < 2; nib++) {

                    // Pixel 2k comes from the high nibble of byte k and pixel 2k+1 from its low
                    // nibble, so a byte 0x3A gives the pixels 3 and 10.
                    int p0 = rawRow[0] >> (4 - nib * 4) & 0x0F;
                    int p1 = rawRow[1] >> (4 - nib * 4) & 0x0F;
                    int p2 = rawRow[2] >> (4 - nib * 4) & 0x0F;
                    int p3 = rawRow[3] >> (4 - nib * 4) & 0x0F;
                    int p4 = rawRow[4] >> (4 - nib * 4) & 0x0F;
                    int p5 = rawRow[5] >> (4 - nib * 4) & 0x0F;
                    int p6 = rawRow[6] >> (4 - nib * 4) & 0x0F;
                    int p7 = rawRow[7] >> (4 - nib * 4) & 0x0F;

                    tilePixelData[ti][row][nib]         = p0;
                    tilePixelData[ti][row][2 + nib]     = p1;
                    tilePixelData[ti][row][4 + nib]     = p2;
                    tilePixelData[ti][row][6 + nib]     = p3;
                    tilePixelData[ti][row][8 + nib]     = p4;
                    tilePixelData[ti][row][10 + nib]    = p5;
                    tilePixelData[ti][row][12 + nib]    = p6;
                    tilePixelData[ti][row][14 + nib]    = p7;
                }
            }
        }

        // === Tile Layout Assignment ===
        for (int row = 0; row < nTSizeH; row++) {
            // Every pixel of every map tile is looked up through that tile's palette and written
            // to tileGrid at the screen position col * tSize + px, row * tSize + py.
            for (int col = 0; col < nTSizeW; col++) {
                for (int px = 0; px < tSize; px++) {
                    for (int py = 0; py < tSize; py++) {

                        int tileId = tileMap[row * nTSizeW + col];

                        // The pixel colour encodes the collision type
                        int palColorIdx = palleteIdxs[tilePalettes[tileId]][tilePixelData[tileId][py][px]];

                        // Colours not listed below stay -1, which the collision switch in
                        // updateActor treats as no type but the push-out loops treat as solid.
                        int tileType = -1;

                        switch (palColorIdx) {
                            case 0x000000: tileType = 2; break;
                            case 0x0000f0: tileType = 3; break;
                            case 0x003000: tileType = 5; break;
                            case 0x006000: tileType = 6; break;
                            case 0x009000: tileType = 7; break;
                            case 0x00f000: tileType = 4; break;

                            case 0x303030: tileType = 19; break;
                            case 0x306060: tileType = 22; break;
                            case 0x3060f0: tileType = 14; break;
                            case 0x309060: tileType = 23; break;
                            case 0x30c060: tileType = 24; break;
                            case 0x30c0f0: tileType = 13; break;
                            case 0x30f060: tileType = 25; break;
                            case 0x30f0f0: tileType = 12; break;

                            case 0x600030: tileType = 20; break;
                            case 0x603060: tileType = 28; break;
                            case 0x6030c0: tileType = 32; break;
                            case 0x606060: tileType = 17; break;

                            case 0x903060: tileType = 18; break;
                            case 0x9030f0: tileType = 38; break;
                            case 0x906000: tileType = 36; break;
                            case 0x909000: tileType = 34; break;
                            case 0x9090f0: tileType = 16; break;
                            case 0x90c000: tileType = 37; break;
                            case 0x90c090: tileType = 41; break;
                            case 0x90c0f0: tileType = 15; break;

                            case 0xc00000: tileType = 31; break;
                            case 0xc03000: tileType = 40; break;
                            case 0xc06030: tileType = 27; break;
                            case 0xc09090: tileType = 21; break;
                            case 0xc0c030: tileType = 26; break;
                            case 0xc0c0c0: tileType = 39; break;
                            case 0xc0f000: tileType = 29; break;
                            case 0xc0f090: tileType = 30; break;

                            case 0xf00000: tileType = 1; break;
                            case 0xf000f0: tileType = 11; break;
                            case 0xf03030: tileType = 35; break;
                            case 0xf09030: tileType = 10; break;
                            case 0xf0c030: tileType = 9; break;
                            case 0xf0f030: tileType = 8; break;
                            case 0xf0f090: tileType = 33; break;
                            case 0xf0f0f0: tileType = 0; break;

                            default: break;
                        }

                        // Store the decoded tile type for this pixel
                        tileGrid[col * tSize + px][row * tSize + py] = (byte) tileType;
                    }
                }
            }
        }

	}
	catch(Exception d)
	{
		
	}
	try{
		
		// Square-root table: a count byte, three skipped bytes, then count one-byte entries.
		InputStream m_h=this.getClass().getResourceAsStream("/sroot.bin");
		DataInputStream m_indStream=new DataInputStream(m_h);

		int count=MainScreen.readByte(m_indStream);
		 MainScreen.readByte(m_indStream);
		 MainScreen.readByte(m_indStream);
		 MainScreen.readByte(m_indStream);
		approxTable=new int[count];
		for (i=0;i<count ; i++)
		{
			approxTable[i]=MainScreen.readByte(m_indStream);
		}
		m_h.close();
		
		 // Path file: a leading short gives the length of a header to skip, followed by the X and
		 // Y tables of each path the level has, in exactly the order read here.
		 m_h=this.getClass().getResourceAsStream("/lev"+levelIndex);
		 m_indStream=new DataInputStream(m_h);
		 

		m_indStream.skip(0);
		m_indStream.skip(MainScreen.readShort(m_indStream));
			
			if(levelIndex==0||levelIndex==1||levelIndex==2||levelIndex==3||levelIndex==4)
			{
			// Kick tables have a two-byte count followed by two skipped bytes; every later table
			// has a one-byte count followed by three skipped bytes, then that many shorts.
			count=MainScreen.readShort(m_indStream);
			m_indStream.skip(2);

			kickX=new short[count];	
			for (i=0;i<count ; i++)
			{
				kickX[i]=(short) MainScreen.readShort(m_indStream);
			}
			// Each ...Last field is the last valid index of its X table, and the path code ends a
			// path once the step goes past it.
			kickLast=count-1;
			
			count=(short)MainScreen.readShort(m_indStream);
			m_indStream.skip(2);

			kickY=new short[count];	
			for (i=0;i<count ; i++)
			{
				kickY[i]=(short) MainScreen.readShort(m_indStream);
			}
			}
			
			if(levelIndex==0||levelIndex==1||levelIndex==2||levelIndex==3||levelIndex==4)
			{
			 count=MainScreen.readByte(m_indStream);
			m_indStream.skip(3);

			bounceX=new short[count];	
			for (i=0;i<count ; i++)
			{
				bounceX[i]=(short) MainScreen.readShort(m_indStream);
			}
			bounceLast=count-1;
			count=MainScreen.readByte(m_indStream);
			m_indStream.skip(3);

			bounceY=new short[count];	
			for (i=0;i<count ; i++)
			{
				bounceY[i]=(short) MainScreen.readShort(m_indStream);
			}
			
			}
			// Hop tables are present only for levels 0, 1 and 3; a level that omits a section must
			// also lack it in the file, or later tables are read from the wrong offset.
			if(levelIndex==0||levelIndex==1||levelIndex==3)
			{
			 count=MainScreen.readByte(m_indStream);
			m_indStream.skip(3);

			hopX=new short[count];	
			for (i=0;i<count ; i++)
			{
				hopX[i]=(short) MainScreen.readShort(m_indStream);
			}
			hopLast=count-1;
			count=MainScreen.readByte(m_indStream);
			m_indStream.skip(3);

			hopY=new short[count];	
			for (i=0;i<count ; i++)
			{
				hopY[i]=(short) MainScreen.readShort(m_indStream);
			}
			
			}
			if(levelIndex==0||levelIndex==1)
			{
			 count=MainScreen.readByte(m_indStream);
			m_indStream.skip(3);

			spinX=new short[count];	
			for (i=0;i<count ; i++)
			{
				spinX[i]=(short) MainScreen.readShort(m_indStream);
			}
			spinLast=count-1;
			count=MainScreen.readByte(m_indStream);
			m_indStream.skip(3);

			spinY=new short[count];	
			for (i=0;i<count ; i++)
			{
				spinY[i]=(short) MainScreen.readShort(m_indStream);
			}
			
			}
			if(levelIndex==0||levelIndex==4)// Swing
			{
			 count=MainScreen.readByte(m_indStream);
			m_indStream.skip(3);

			swingX=new short[count];	
			for (i=0;i<count ; i++)
			{
				swingX[i]=(short) MainScreen.readShort(m_indStream);
			}
			swingLast=count-1;
			count=MainScreen.readByte(m_indStream);
			m_indStream.skip(3);

			swingY=new short[count];	
			for (i=0;i<count ; i++)
			{
				swingY[i]=(short) MainScreen.readShort(m_indStream);
			}
			
			}
			if(levelIndex==0||levelIndex==1||levelIndex==2||levelIndex==3||levelIndex==4)
			{
			 count=MainScreen.readByte(m_indStream);
			m_indStream.skip(3);

			rampX=new short[count];	
			for (i=0;i<count ; i++)
			{
				rampX[i]=(short) MainScreen.readShort(m_indStream);
			}
			rampLast=count-1;
			count=MainScreen.readByte(m_indStream);
			m_indStream.skip(3);

			rampY=new short[count];	
			for (i=0;i<count ; i++)
			{
				rampY[i]=(short) MainScreen.readShort(m_indStream);
			}
			
			}
			
			if(levelIndex==0||levelIndex==2||levelIndex==3)
			{
			 count=MainScreen.readByte(m_indStream);
			m_indStream.skip(3);

			flipX=new short[count];	
			for (i=0;i<count ; i++)
			{
				flipX[i]=(short) MainScreen.readShort(m_indStream);
			}
			flipLast=count-1;
			count=MainScreen.readByte(m_indStream);
			m_indStream.skip(3);

			flipY=new short[count];	
			for (i=0;i<count ; i++)
			{
				flipY[i]=(short) MainScreen.readShort(m_indStream);
			}
			
			}
			if(levelIndex==0||levelIndex==2||levelIndex==4)
			{
			 count=MainScreen.readByte(m_indStream);
			m_indStream.skip(3);

			slideX=new short[count];	
			for (i=0;i<count ; i++)
			{
				slideX[i]=(short) MainScreen.readShort(m_indStream);
			}
			slideLast=count-1;
			count=MainScreen.readByte(m_indStream);
			m_indStream.skip(3);

			slideY=new short[count];	
			for (i=0;i<count ; i++)
			{
				slideY[i]=(short) MainScreen.readShort(m_indStream);
			}
			
			}
			if(levelIndex==0||levelIndex==4)// Drop
			{
			 count=MainScreen.readByte(m_indStream);
			m_indStream.skip(3);
			
			dropX=new short[count];	
			for (i=0;i<count ; i++)
			{
				dropX[i]=(short) MainScreen.readShort(m_indStream);
			}
			dropLast=count-1;
			count=MainScreen.readByte(m_indStream);
			m_indStream.skip(3);
			
			dropY=new short[count];	
			for (i=0;i<count ; i++)
			{
				dropY[i]=(short) MainScreen.readShort(m_indStream);
			}
			
			}
			if(levelIndex==0)// Launch
			{
			 count=MainScreen.readByte(m_indStream);
			m_indStream.skip(3);
			
			launchX=new short[count];	
			for (i=0;i<count ; i++)
			{
				launchX[i]=(short) MainScreen.readShort(m_indStream);
			}
			launchLast=count-1;
			count=MainScreen.readByte(m_indStream);
			m_indStream.skip(3);
			
			launchY=new short[count];	
			for (i=0;i<count ; i++)
			{
				launchY[i]=(short) MainScreen.readShort(m_indStream);
			}
			
			}
		
		m_h.close();
		
		
		// Element data: a stream of ints in the fixed order below, with each list preceded by its
		// count.
		m_h=this.getClass().getResourceAsStream("/lev"+levelIndex+"data.bin");
		m_indStream=new DataInputStream(m_h);
		
		startX=MainScreen.readInt(m_indStream);
		startY=MainScreen.readInt(m_indStream);
		
		rampLimit=MainScreen.readInt(m_indStream);
		bounceLimit=MainScreen.readInt(m_indStream);
		bumperCount=MainScreen.readInt(m_indStream);
		
		// Bumper positions are the bumper centres; paint draws them 5 pixels up and left, and
		// checkHit measures from them.
		bumperX=new int[bumperCount];
		bumperY=new int[bumperCount];
		bumperCooldown=new int[bumperCount];
		for(i=0;i<bumperCount;i++)
		{
			bumperX[i]=MainScreen.readInt(m_indStream);
			bumperY[i]=MainScreen.readInt(m_indStream);
		}
		
		leftKickerX=MainScreen.readInt(m_indStream);
		leftKickerY=MainScreen.readInt(m_indStream);
		rightKickerX=MainScreen.readInt(m_indStream);
		rightKickerY=MainScreen.readInt(m_indStream);
		
		leftBounceX=MainScreen.readInt(m_indStream);
		leftBounceY=MainScreen.readInt(m_indStream);
		rightBounceX=MainScreen.readInt(m_indStream);
		rightBounceY=MainScreen.readInt(m_indStream);
		
		leftFlipperX=MainScreen.readInt(m_indStream);
		leftFlipperY=MainScreen.readInt(m_indStream);
		rightFlipperX=MainScreen.readInt(m_indStream);
		rightFlipperY=MainScreen.readInt(m_indStream);
		
		// Where and how a finished kick path releases the ball.
		resetX=MainScreen.readInt(m_indStream);
		resetY=MainScreen.readInt(m_indStream);
		resetDx=MainScreen.readInt(m_indStream);
		resetDy=MainScreen.readInt(m_indStream);
		
		//----
		
		
		arrowCount=MainScreen.readInt(m_indStream);
		
		arrowX=new int[arrowCount];
		arrowY=new int[arrowCount];
		arrowPhase=new int[arrowCount];
		for(i=0;i<arrowCount;i++)
		{
			arrowX[i]=MainScreen.readInt(m_indStream);
			arrowY[i]=MainScreen.readInt(m_indStream);
			arrowPhase[i]=MainScreen.readInt(m_indStream);
		}
		
		//---------
		arrow1Count=MainScreen.readInt(m_indStream);
		
		arrow1X=new int[arrow1Count];
		arrow1Y=new int[arrow1Count];
		arrow1Phase=new int[arrow1Count];
		for(i=0;i<arrow1Count;i++)
		{
			arrow1X[i]=MainScreen.readInt(m_indStream);
			arrow1Y[i]=MainScreen.readInt(m_indStream);
			arrow1Phase[i]=MainScreen.readInt(m_indStream);
		}
		//----------------
		
		int arrowTotal=arrowCount+arrow1Count;
		// One category slot per arrow, first set then second set, and paint uses it to decide
		// which arrows animate.
		scoreSlots=new int[arrowTotal];
		for(i=0;i<arrowTotal;i++)
		{
			scoreSlots[i]=MainScreen.readInt(m_indStream);
		}
		
		//----------------
		
		lampCount=MainScreen.readInt(m_indStream);
		
		lampX=new int[lampCount];
		lampY=new int[lampCount];
		lampLit=new boolean[lampCount];
		for(i=0;i<lampCount;i++)
		{
			lampX[i]=MainScreen.readInt(m_indStream);
			lampY[i]=MainScreen.readInt(m_indStream);
			lampLit[i]=false;
		}
		//----------------
		cylinderX=MainScreen.readInt(m_indStream);
		cylinderY=MainScreen.readInt(m_indStream);
		//----------------------
		
		
		targetCount=MainScreen.readInt(m_indStream);
		
		targetX=new int[targetCount];
		targetY=new int[targetCount];
		targetLit=new boolean[targetCount];
		for(i=0;i<targetCount;i++)
		{
			targetX[i]=MainScreen.readInt(m_indStream);
			targetY[i]=MainScreen.readInt(m_indStream);
			targetLit[i]=false;
		}
		//----------------
		startLightX=MainScreen.readInt(m_indStream);
		startLightY=MainScreen.readInt(m_indStream);
		 
		
		m_h.close();
		
		
		 i=0;
		}
		catch (Exception hbd)
	{
		
	}
		// A fresh buffer is built on each load; every piece is drawn 5 pixels to the right to
		// match the offsetX - 5 that paint uses.
		levelBuffer=Image.createImage(186, 208);
		 g=levelBuffer.getGraphics();
		 g.setColor(0);
			g.fillRect(0, 0, 176, 208);
		
		switch(levelIndex)
		{
			   
			case 0:
				g.drawImage(skyImage,5,0, Graphics.TOP|Graphics.LEFT);
				g.drawImage(level0Part0,-5+offsetX+5,0+offsetY, Graphics.TOP|Graphics.LEFT);
				
				g.drawImage(level0Part1,88+offsetX+5,0+offsetY, Graphics.TOP|Graphics.LEFT);
				
				g.drawImage(level0Part2,88+offsetX+5,104+offsetY, Graphics.TOP|Graphics.LEFT);
				
				g.drawImage(level0Part3,-5+offsetX+5,104+offsetY, Graphics.TOP|Graphics.LEFT);
				g.drawImage(chuteImage,-2+offsetX+5,5+offsetY, Graphics.TOP|Graphics.LEFT);
				
				g.drawImage(metallicImage,5+offsetX+5,0+offsetY, Graphics.TOP|Graphics.LEFT);
				g.drawImage(linesImage,64+offsetX+5, 17+offsetY, Graphics.TOP|Graphics.LEFT);
				
				break;
			case 1:	
				g.drawImage(skyImage,5,0, Graphics.TOP|Graphics.LEFT);
				g.drawImage(level1Part0,-5+offsetX+5,0+offsetY, Graphics.TOP|Graphics.LEFT);
				
				g.drawImage(level1Part1,88+offsetX+5,0+offsetY, Graphics.TOP|Graphics.LEFT);
				
				g.drawImage(level1Part2,88+offsetX+5,113+offsetY, Graphics.TOP|Graphics.LEFT);
				
				g.drawImage(level1Part3,-5+offsetX+5,116+offsetY, Graphics.TOP|Graphics.LEFT);
				
				g.drawImage(leftTubeImage,6+offsetX+5,5+offsetY, Graphics.TOP|Graphics.LEFT);
				
				g.drawImage(rampImage,63+offsetX+5,53+offsetY, Graphics.TOP|Graphics.RIGHT);
				
				g.drawImage(linesImage2,78+offsetX+5, 34, Graphics.TOP|Graphics.LEFT);
				g.drawImage(herniaImage,120+offsetX+5, 16, Graphics.TOP|Graphics.LEFT);
				 
				g.drawImage(ezhikImage,6+offsetX+5, 36, Graphics.TOP|Graphics.LEFT);
				
				
				break;
			
			case 2:	
				g.drawImage(skyImage,5,0, Graphics.TOP|Graphics.LEFT);
				g.drawImage(level2Part0,0+offsetX,0+offsetY, Graphics.TOP|Graphics.LEFT);
				
				g.drawImage(level2Part1,93+offsetX,0+offsetY, Graphics.TOP|Graphics.LEFT);
				
				g.drawImage(level2Part2,93+offsetX,163+offsetY, Graphics.TOP|Graphics.LEFT);
				
				g.drawImage(level2Part3,0+offsetX,163+offsetY, Graphics.TOP|Graphics.LEFT);
				
				g.drawImage(lv2lineImage,68+offsetX,152+offsetY, Graphics.TOP|Graphics.LEFT);
			
				
				break;
				
			case 3:	
				g.drawImage(skyImage,5,0, Graphics.TOP|Graphics.LEFT);
				g.drawImage(level3Part0,0+offsetX,0+offsetY, Graphics.TOP|Graphics.LEFT);
				
				g.drawImage(level3Part1,93+offsetX,0+offsetY, Graphics.TOP|Graphics.LEFT);
				
				g.drawImage(level3Part2,93+offsetX,117+offsetY, Graphics.TOP|Graphics.LEFT);
				
				g.drawImage(level3Part3,0+offsetX,117+offsetY, Graphics.TOP|Graphics.LEFT);
			
				
				break;
				
			case 4:	
				g.drawImage(skyImage,5,0, Graphics.TOP|Graphics.LEFT);
				g.drawImage(level4Part0,0+offsetX,0+offsetY, Graphics.TOP|Graphics.LEFT);
				
				g.drawImage(level4Part1,93+offsetX,0+offsetY, Graphics.TOP|Graphics.LEFT);
				
				g.drawImage(level4Part2,93+offsetX,115+offsetY, Graphics.TOP|Graphics.LEFT);
				
				g.drawImage(level4Part3,0+offsetX,115+offsetY, Graphics.TOP|Graphics.LEFT);
				
				g.drawImage(lv4lineImage,67+offsetX,77+offsetY, Graphics.TOP|Graphics.LEFT);
				g.drawImage(lv4rightTubeImage,115+offsetX, 3+offsetY, Graphics.TOP|Graphics.LEFT);
				g.drawImage(lv4leftTubeImage,10+offsetX, 3+offsetY, Graphics.TOP|Graphics.LEFT);
			
				
				break;

			default:
				break;
				
		}
		
		// The watch is drawn on every level.
		g.drawImage(watchImage,35+offsetX+5, 115+offsetY, Graphics.TOP|Graphics.LEFT);

		break;

	default:
		break;
}
		
		// After any mode, remembers whether level 0 is the one now loaded.
		if(levelIndex==0)
		{isFirstLevel=true;}
		else{isFirstLevel=false;}
}
/**
 * Combines shortBuf[0] as the high byte and shortBuf[1] as the low byte into an unsigned value
 * from 0 to 65535; bytes 0x01 and 0x2C give 256 + 44 = 300.
 */
private int readShort()
{
	int re;
	if (shortBuf[1]<0)
	{
		// A negative low byte such as 0xC8 (-56) becomes 72 + 128 = 200, which is its unsigned
		// value.
		re=(shortBuf[1]&(byte)0x7f);
		re+=0x80;
	}
	else
	{
		re=shortBuf[1];
	}
	if (shortBuf[0]<0)
{
		re|=(shortBuf[0]&0xff)<<8;
}
	else
	{
		re|=shortBuf[0]<<8;	
			
	}
	return re;
}

	// Square root by table lookup, scaled by the magnitude of the argument
	int approxSqrt(int value) {
		// Each branch shifts the value so the table index lands between 64 and 255 and then
		// rescales the entry. The shifts agree only if entry k holds about 16 times the square
		// root of k: for 20000, entry 78 (about 141) is returned unchanged.
		try {
			if (value >= 65536) {
				if (value >= 16777216) {
					if (value >= 268435456) {
						if (value >= 1073741824) {
							return approxTable[value >> 24] << 8;
						}
						return approxTable[value >> 22] << 7;
					}
					if (value >= 67108864) {
						return approxTable[value >> 20] << 6;
					}
					return approxTable[value >> 18] << 5;
				}
				if (value >= 1048576) {
					if (value >= 4194304) {
						return approxTable[value >> 16] << 4;
					}
					return approxTable[value >> 14] << 3;
				}
				if (value >= 262144) {
					return approxTable[value >> 12] << 2;
				}
				// For values 65536 to 262143: index value / 1024 and double it, so 100000 gives
				// entry 97 (about 158) times 2, which is about 316.
				return approxTable[value >> 10] << 1;
			}
			if (value >= 256) {
				if (value >= 4096) {
					if (value >= 16384) {
						return approxTable[value >> 8];
					}
					return approxTable[value >> 6] >> 1;
				}
				if (value >= 1024) {
					return approxTable[value >> 4] >> 2;
				}
				// For values 256 to 1023: index value / 4 and divide by 8, so 400 gives entry 100
				// (about 160) divided by 8, which is 20.
				return approxTable[value >> 2] >> 3;
			}
			if (value < 0) {
				return 0;
			}
			return approxTable[value] >> 4;
		} catch (Exception e) {
			// A value whose index falls outside the table gives 1.
			return 1;
		}
	}

	/**
	 * Java's remainder keeps the sign of nextInt(), so the result ranges from -(range - 1) to
	 * range - 1; randomInt(3) gives -2 to 2, and randomInt(1) always gives 0.
	 */
	static int randomInt(int range) {
		return random.nextInt() % range;
	}

	// Rotates the velocity by (cos, sin) scaled by 100 and halves it
	void rotateActor(int slope, int idx, int cos, int sin) {
		// Rotates the velocity by the (cos, sin) pair and divides by 200, which halves it, then
		// flips the sign of dy. With (71, -71), a ball falling at dy 10 leaves at dx 3, dy -3.
		int dx = actors[idx].dx;
		int dy = actors[idx].dy;
		actors[idx].dx = (dx * cos - dy * sin) / 200;
		actors[idx].dy = -(dx * sin + dy * cos) / 200;
	}

	/**
	 * Returns 0 when a bumper was hit, 2 when a stationary ball touches a bumper and 1 when no
	 * bumper is near; only the first bumper in range is handled.
	 */
	int checkHit(int idx) {
		for (int b = 0; b < bumperCount; b++) {
			// In range means a squared distance of at most 200: an offset of (10, 10) hits and
			// (10, 11) misses.
			if ((actors[idx].x - bumperX[b]) * (actors[idx].x - bumperX[b]) + (actors[idx].y - bumperY[b]) * (actors[idx].y - bumperY[b]) <= 200) {
				bumperCooldown[b] = 10;
				categoryScores[0] -= 10;
				// Modes 1 and 2 both pay 600 times the multiplier and mode 0 pays 300.
				switch (shotMode) {
					case 0:
						targetScore += 300 * scoreMultiplier;
						break;
					case 1:
						targetScore += 600 * scoreMultiplier;
						break;
					case 2:
						targetScore += 600 * scoreMultiplier;
						break;
					default:
						break;
				}
				int signX = 0;
				int absDx = actors[idx].dx;
				if (actors[idx].dx < 0) {
					signX = -1;
					absDx = -actors[idx].dx;
				} else if (actors[idx].dx > 0) {
					signX = 1;
				}
				int signY = 0;
				int absDy = actors[idx].dy;
				if (actors[idx].dy < 0) {
					signY = -1;
					absDy = -actors[idx].dy;
				} else if (actors[idx].dy > 0) {
					signY = 1;
				}
				if (absDx + absDy == 0) {
					return 2;
				}
				// Adds a 12-unit kick split in proportion to the ball's speed on each axis and
				// keeps its direction: dx 3, dy -9 gives share 3, so dx becomes 6 and dy -18, each
				// plus -2 to 2.
				int share = absDx * 12 / (absDx + absDy);
				actors[idx].dx += share * signX + randomInt(3);
				actors[idx].dy += (12 - share) * signY + randomInt(3);
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Limits the ball's speed to 20, then, if the ball has nearly stopped low on the table, puts
	 * it on the nearest ramp or bounce path point within one pixel on each axis.
	 */
	void snapToPath(int idx) {
		int speedSq = actors[idx].dx * actors[idx].dx + actors[idx].dy * actors[idx].dy;
		// dx 24, dy -18 gives a squared speed of 900 and a root of about 30, so the velocity
		// becomes (16, -12), length 20.
		if (speedSq > 400 && speedSq > 0) {
			int speed = approxSqrt(speedSq);
			actors[idx].dx = actors[idx].dx * 20 / speed;
			actors[idx].dy = actors[idx].dy * 20 / speed;
		}
		// The snap test uses the squared speed from before the limit: below 5 means a speed of
		// about 2 or less, and only when no other path is already running on this ball.
		if (speedSq < 5 && actors[idx].y > 150 && !isRamping[idx] && !isBouncing[idx] && !isDropping[idx] && !isSwinging[idx] && !isKicking[idx]) {
			// The ramp side is the left half of the table, or the right half on level 2.
			if (actors[idx].x < 90 && levelIndex != 2 || actors[idx].x > 90 && levelIndex == 2) {
				int bestX = 2;
				int bestY = 2;
				for (int p = 0; p < rampLast; p++) {
					int distX = Math.abs(actors[idx].x - rampX[p]);
					int distY = Math.abs(actors[idx].y - rampY[p]);
					// Strictly closer than the best so far on both axes; since the bound starts at
					// 2, only points within one pixel qualify, and a later closer point replaces
					// an earlier one.
					if (distX < bestX && distY < bestY) {
						actors[idx].x = rampX[p];
						actors[idx].y = rampY[p];
						bestX = distX;
						bestY = distY;
						// A ball with no ticks left starts the ramp path from this point (pushed
						// out of solid tiles first if it was active); one still in its fireShot
						// ticks is only marked active.
						if (actors[idx].ticks == 0) {
							if (actors[idx].active) {
								while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
									actors[idx].x++;
									actors[idx].y--;
								}
							}
							actors[idx].x--;
							actors[idx].y++;
							isRamping[idx] = true;
						} else {
							actors[idx].active = true;
						}
						animStep[idx] = p;
					}
				}
				return;
			}
			// Otherwise the bounce path is tried, on the rest of the table below x 155, or the
			// left half on level 2; starting it also marks the ball inactive.
			if (actors[idx].x < 155 && levelIndex != 2 || actors[idx].x < 90 && levelIndex == 2) {
				int bestX = 2;
				int bestY = 2;
				for (int p = 0; p < bounceLast; p++) {
					int distX = Math.abs(actors[idx].x - bounceX[p]);
					int distY = Math.abs(actors[idx].y - bounceY[p]);
					if (distX < bestX && distY < bestY) {
						actors[idx].x = bounceX[p];
						actors[idx].y = bounceY[p];
						bestX = distX;
						bestY = distY;
						if (actors[idx].ticks == 0) {
							if (actors[idx].active) {
								while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
									actors[idx].x--;
									actors[idx].y--;
								}
							}
							actors[idx].x++;
							actors[idx].y++;
							isBouncing[idx] = true;
							actors[idx].active = false;
						} else {
							actors[idx].active = true;
						}
						animStep[idx] = p;
					}
				}
				return;
			}
		}
	}

	/**
	 * Fires a flipper shot: latches flipperHit, sets 5 ticks that block snapToPath from restarting
	 * a path, pushes the ball clear of the flipper and adds a kick that grows with the ball's
	 * distance from the flipper pivot.
	 */
	void fireShot(int idx, boolean left) {
		flipperHit = true;
		actors[idx].ticks = 5;
		if (left) {
			// A squared distance of 100 gives a distance of about 10.
			int dist = approxSqrt((actors[idx].x - leftFlipperX) * (actors[idx].x - leftFlipperX) + (actors[idx].y - leftFlipperY) * (actors[idx].y - leftFlipperY));
			while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
				actors[idx].x++;
				actors[idx].y--;
			}
			// With a distance of 10, the left flipper adds dx 2 * (6 + 0) = 12 and dy -2 * 20 - 6
			// = -46; the next update's speed limit brings the result back to 20.
			actors[idx].dx += 2 * (2 * dist / 3 + randomInt(1));
			actors[idx].dy += -2 * (2 * dist + randomInt(1)) - 6;
			return;
		}
		int dist = approxSqrt((actors[idx].x - rightFlipperX) * (actors[idx].x - rightFlipperX) + (actors[idx].y - rightFlipperY) * (actors[idx].y - rightFlipperY));
		while (tileGrid[actors[idx].x][actors[idx].y] != 0) {
			actors[idx].x--;
			actors[idx].y--;
		}
		// The right flipper mirrors the horizontal kick with a wider random term (-4 to 4) and
		// adds 1 less upward speed.
		actors[idx].dx += -2 * (2 * dist / 3 + randomInt(5));
		actors[idx].dy += -2 * (2 * dist + randomInt(1)) - 5;
	}

	/**
	 * Animates the table falling apart (closing false, state 10, transitionStep rising) or
	 * assembling (closing true, state 11, falling), shifting each group of pieces in its own
	 * window of steps, and draws the pieces directly to the screen. Opening ends in state 9 with
	 * transitionStep at 0; closing must start from that 0 and ends in state 1.
	 */
	private void drawTransition(int level, boolean closing, Graphics graphics) {
		int step;
		if (closing) {
			transitionStep--;
			if (transitionStep == 0) {
				transitionStep = 0;
				MainScreen.state = 1;
				return;
			}
			step = -5;
			// Starting a closing from 0 puts every piece at the total displacement that the
			// windows below remove, then counts down from 110, so each group lands back at rest.
			if (transitionStep == -1) {
				// Move every part to its off-screen start position
				transitionStep = 110;
				// The table quarters move 5 pixels in each of 19 steps (91 to 109), a total of 95
				// per axis.
				part0OffX = 19 * step;
				part0OffY = 19 * step;
				part1OffX = -19 * step;
				part1OffY = 19 * step;
				part2OffX = -19 * step;
				part2OffY = -19 * step;
				part3OffX = 19 * step;
				part3OffY = -19 * step;
				chuteOffX = 14 * step;
				chuteOffY = 14 * step;
				metallicOffX = 19 * step;
				metallicOffY = 19 * step;
				linesOffY = 14 * step * 3;
				bridgeOffX = -14 * step;
				bridgeOffY = 14 * step;
				plungerY = 181 - 14 * step;
				// The bumpers, kickers, flippers and cylinder are moved in place, so paint draws
				// them at the shifted positions. The code expects at least three bumpers.
				bumperX[0] += 14 * step;
				bumperY[0] += 14 * step;
				bumperY[1] += 14 * step * 2;
				bumperX[2] += -14 * step;
				bumperY[2] += 14 * step * 2;
				if (bumperCount > 3) {
					bumperX[3] += 14 * step * 2;
					bumperY[3] += 14 * step;
					if (bumperCount > 4) {
						bumperX[4] += 14 * step * 2;
						bumperY[4] += 14 * step;
					}
				}
				leftKickerX += 14 * step;
				leftBounceX += 14 * step;
				rightKickerX += -14 * step;
				rightBounceX += -14 * step;
				leftFlipperX += 14 * step;
				leftFlipperY += -14 * step;
				rightFlipperX += -14 * step;
				rightFlipperY += -14 * step;
				cylinderY += 14 * step * 2;
				rampOffX = 19 * step;
				leftTubeOffX = 14 * step;
				leftTubeOffY = 14 * step;
				herniaOffX = -14 * step;
				herniaOffY = 14 * step;
			}
		} else {
			transitionStep++;
			step = 5;
			if (transitionStep > 110) {
				transitionStep = 0;
				MainScreen.state = 9;
			}
		}
		// Metallic plate and ramp: 19 steps (1 to 19) of 5 pixels, which matches the 19 * step set
		// when a closing starts.
		if (transitionStep < 20) {
			metallicOffX -= step;
			metallicOffY -= step;
			rampOffX -= step;
		}
		if (transitionStep > 15 && transitionStep < 30) {
			chuteOffX -= step;
			chuteOffY -= step;
			leftTubeOffX -= step;
			leftTubeOffY -= step;
		}
		if (transitionStep > 30 && transitionStep < 45) {
			bridgeOffX += step;
			bridgeOffY -= step;
			herniaOffX += step;
			herniaOffY -= step;
		}
		if (transitionStep > 45 && transitionStep < 60) {
			linesOffY -= step * 3;
		}
		if (transitionStep > 60 && transitionStep < 75) {
			bumperX[0] -= step;
			bumperY[0] -= step;
			bumperY[1] -= step * 2;
			bumperX[2] += step;
			bumperY[2] -= step * 2;
			if (bumperCount > 3) {
				bumperX[3] -= step * 2;
				bumperY[3] -= step;
				if (bumperCount > 4) {
					bumperX[4] -= step * 2;
					bumperY[4] -= step;
				}
			}
		}
		if (transitionStep > 75 && transitionStep < 90) {
			leftKickerX -= step;
			rightKickerX += step;
			leftBounceX -= step;
			rightBounceX += step;
			leftFlipperX -= step;
			leftFlipperY += step;
			rightFlipperX += step;
			rightFlipperY += step;
			plungerY += step;
			cylinderY -= step * 2;
		}
		if (transitionStep > 90 && transitionStep < 110) {
			part0OffX -= step;
			part0OffY -= step;
			part1OffX += step;
			part1OffY -= step;
			part2OffX += step;
			part2OffY += step;
			part3OffX -= step;
			part3OffY += step;
		}
		// The whole screen is cleared because the pieces leave gaps as they move.
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		switch (level) {
			case 0:
				graphics.drawImage(skyImage, 0, 0, 0);
				graphics.drawImage(level0Part0, -5 + part0OffX, 0 + part0OffY, 0);
				graphics.drawImage(level0Part1, 88 + part1OffX, 0 + part1OffY, 0);
				graphics.drawImage(level0Part2, 88 + part2OffX, 104 + part2OffY, 0);
				graphics.drawImage(level0Part3, -5 + part3OffX, 104 + part3OffY, 0);
				graphics.drawImage(chuteImage, -2 + chuteOffX, 5 + chuteOffY, 0);
				graphics.drawImage(metallicImage, 5 + metallicOffX, 0 + metallicOffY, 0);
				graphics.drawImage(linesImage, 64 + linesOffX, 17 + linesOffY, 0);
				graphics.drawImage(bridgeImage, 115 + bridgeOffX, 8 + bridgeOffY, 0);
				break;
			case 1:
				graphics.drawImage(skyImage, 0, 0, 0);
				graphics.drawImage(level1Part0, -5 + part0OffX, 0 + part0OffY, 0);
				graphics.drawImage(level1Part1, 88 + part1OffX, 0 + part1OffY, 0);
				graphics.drawImage(level1Part2, 88 + part2OffX, 113 + part2OffY, 0);
				graphics.drawImage(level1Part3, -5 + part3OffX, 116 + part3OffY, 0);
				graphics.drawImage(leftTubeImage, 6 + leftTubeOffX, 5 + leftTubeOffY, 0);
				graphics.drawImage(rampImage, 63 + rampOffX, 53 + rampOffY, Graphics.TOP | Graphics.RIGHT);
				graphics.drawImage(linesImage2, 78 + linesOffX, 34 + linesOffY, 0);
				graphics.drawImage(herniaImage, 120 + herniaOffX, 16 + herniaOffY, 0);
				break;
			case 2:
				graphics.drawImage(skyImage, 0, 0, 0);
				// Levels 2 to 4 subtract 5 here, matching the 5-pixel shift used when their
				// background is prerendered.
				graphics.drawImage(level2Part0, 0 + part0OffX - 5, 0 + part0OffY, 0);
				graphics.drawImage(level2Part1, 93 + part1OffX - 5, 0 + part1OffY, 0);
				graphics.drawImage(level2Part2, 93 + part2OffX - 5, 163 + part2OffY, 0);
				graphics.drawImage(level2Part3, 0 + part3OffX - 5, 163 + part3OffY, 0);
				graphics.drawImage(lv2lineImage, 68 + linesOffX - 5, 152 + linesOffY, 0);
				break;
			case 3:
				graphics.drawImage(skyImage, 0, 0, 0);
				graphics.drawImage(level3Part0, 0 + part0OffX - 5, 0 + part0OffY, 0);
				graphics.drawImage(level3Part1, 93 + part1OffX - 5, 0 + part1OffY, 0);
				graphics.drawImage(level3Part2, 93 + part2OffX - 5, 117 + part2OffY, 0);
				graphics.drawImage(level3Part3, 0 + part3OffX - 5, 117 + part3OffY, 0);
				break;
			case 4:
				graphics.drawImage(skyImage, 0, 0, 0);
				graphics.drawImage(level4Part0, 0 + part0OffX - 5, 0 + part0OffY, 0);
				graphics.drawImage(level4Part1, 93 + part1OffX - 5, 0 + part1OffY, 0);
				graphics.drawImage(level4Part2, 93 + part2OffX - 5, 115 + part2OffY, 0);
				graphics.drawImage(level4Part3, 0 + part3OffX - 5, 115 + part3OffY, 0);
				graphics.drawImage(lv4lineImage, 67 + linesOffX - 5, 77 + linesOffY, 0);
				graphics.drawImage(lv4rightTubeImage, 115 + bridgeOffX - 5, 3 + bridgeOffY, 0);
				graphics.drawImage(lv4leftTubeImage, 10 + leftTubeOffX - 5, 3 + leftTubeOffY, 0);
				break;
			default:
				break;
		}
		graphics.drawImage(watchImage, 35 + offsetX, 115 + offsetY, 0);
		graphics.drawImage(cylinderImage, cylinderX + offsetX, cylinderY + offsetY, 0);
	}

	 /**
	  * Displayed score; updateActor counts it up toward targetScore.
	  */
	 static int score;
	 /**
	  * Score actually earned; every award adds here, scaled by scoreMultiplier.
	  */
	 static int targetScore;
	 static int startX;
	 static int startY;
	 /**
	  * Path step beyond which a held or shooting flipper takes over the ramp and bounce paths.
	  */
	 static int rampLimit;
	 static int bounceLimit;
	 static int bumperCount;
	 static int[] bumperX;
	 static int[] bumperY;
	 /**
	  * Frames each bumper stays lit after a hit, set to 10 by checkHit.
	  */
	 static int[] bumperCooldown;
	 /**
	  * Last 100000-point step already paid out as an extra ball.
	  */
	 static int bonusXStep;
	 /**
	  * Multiplies every award; it is 1 outside a bonus.
	  */
	 static int 	scoreMultiplier;
	 static  int leftKickerX;
	 static  int leftKickerY;
	 static  int rightKickerX;
	 static  int rightKickerY;
	
	 static  int leftBounceX;
	 static  int leftBounceY;
	 static  int rightBounceX;
	 static  int rightBounceY;
	
	 static  int leftFlipperX;
	 static  int leftFlipperY;
	 static  int rightFlipperX;
	 static  int rightFlipperY;
	
	 /**
	  * Position and velocity given to a ball when the kick path ends.
	  */
	 static  int resetX;
	 static  int resetY;
	 static  int resetDx;
	 static  int resetDy;
	 static  int arrowCount;
	 static  int[] arrowX;
	 static  int[] arrowY;
	 static  int[] arrowPhase;
	 static  int arrow1Count;
	 static  int[] arrow1X;
	 static  int[] arrow1Y;
	 static  int[] arrow1Phase;
	/**
	 * Category counter slot for each arrow, in the order first set then second set.
	 */
	static int[] scoreSlots;
	/**
	 * Four category counters lowered by hits and cleared at each lamp milestone and at each level
	 * load.
	 */
	static int[] categoryScores;
	 /**
	  * Plunger charge converted into launch speed by setState(0) and reset there.
	  */
	 static long launchCharge;
	 /**
	  * Per-ball hold position (wait) and release position (resume) used by waitTimer.
	  */
	 static int[] waitX=new int[3];
	 static int[] resumeX=new int[3];
	 static int[] waitY=new int[3];
	 static int[] resumeY=new int[3];
	 /**
	  * Frames a ball stays held; reaching 0 moves it to its resume position.
	  */
	 static int[] waitTimer=new int[3];
	static int pendingDelay;
	/**
	 * Plunger sprite top, 181 at rest; the transition moves it 70 pixels down and back.
	 */
	static int plungerY=181;
	
	
	 /**
	  * Cylinder sprite position, reset to (69, 67) and then overwritten by the level data.
	  */
	 static int cylinderX;
	 static int cylinderY;
	 static int rampOffX;
	 static int rampOffY;
	 /**
	  * Transition offsets of the table pieces, all 0 when the table is at rest.
	  */
	 static int part0OffX;
	 static int part0OffY;
	 static int part1OffX;
	 static int part1OffY;
	 static int part2OffX;
	 static int part2OffY;
	 static int part3OffX;
	 static int part3OffY;
	 static int chuteOffX;
	 static int chuteOffY;
	 static int metallicOffX;
	 static int metallicOffY;
	 static int linesOffX;
	 static int linesOffY;
	 static int bridgeOffX;
	 static int bridgeOffY;
	 static int leftTubeOffX;
	 static int leftTubeOffY;
	 static int herniaOffX;
	 static int herniaOffY;
	/**
	 * Ball position at the end of the previous update, used by the stuck and stall checks.
	 */
	static int[] lastBallX=new int[3];
	static int[] lastBallY=new int[3];
	/**
	 * Velocity from the previous update; when it is unchanged, updateActor applies one step of
	 * downward drift instead of the rest of the update.
	 */
	static int[] lastDx=new int[3];
	static int[] lastDy=new int[3];
	 /**
	  * Lit state of the two level-0 side buttons; lighting both scores and resets them.
	  */
	 static boolean toggleLeft;
	 static boolean toggleRight;
	 /**
	  * Direction along the flip or slide path for each ball, used on levels where those paths run
	  * both ways.
	  */
	 static boolean[] isForward;
	 /**
	  * Last valid index of each path's X table, set as count - 1 when the table is loaded.
	  */
	 static int kickLast;
	 static int bounceLast;
	 static int rampLast;
	 static int spinLast;
	 static int swingLast;
	 static int flipLast;
	 static int slideLast;
	 static int dropLast;
	 static int hopLast;
	 static int launchLast;
	 /**
	  * Counted down by updateActor; the start light shows while it is above 0.
	  */
	 static int startLightTimer;
	 static int startLightX;
	 static int startLightY;
	 static int goldX;
	 static int goldY;
	 /**
	  * Number of 50000-point milestones reached, which is the number of star lamps lit during
	  * play.
	  */
	 static int lampsLit;
	 /**
	  * Number of top targets; the completion check in updateActor reads the first three.
	  */
	 static int targetCount;
	 static int[] targetX;
	 static int[] targetY;
	 static boolean[] targetLit;
	/**
	 * True for the update after a stuck ball's velocity was reversed, so the next stuck update
	 * only clears it.
	 */
	static boolean reversed;
		
}
