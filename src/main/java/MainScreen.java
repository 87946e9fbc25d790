/*
 * Runs a full-screen game on a background thread that steps a numbered state machine about every
 * 50 ms, then repaints for the same state. Key callbacks only record the key and a held flag,
 * which the loop reads on its next frame. Play updates up to three actors and a timed wave over
 * four counters. A lost ball passes through a delay state to a high-score check. The high-score
 * table lives in static arrays filled from a record store, from a network reply or by inserting a
 * new score. The loop ends once state reaches 13 or more.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import net.LinkManager;

public class MainScreen extends FullCanvas implements Runnable
{

    static ePin main;
    static GameLevel game;
    static MidiPlayer player;
    static Thread th;
    static Graphics g;
    static Font font;
    static Font font2;
    static LinkManager link;
    /**
     * Current state; run and paint both switch on it, and any value of 13 or above ends run.
     */
    static int state;
    static boolean ready;
    /**
     * True from a key press until its release, so a held key is seen on every frame; states 7 and
     * 8 clear it so a key used there is not taken as held in play.
     */
    static boolean keycontrol = false;
    static int lastkey;
    /**
     * Set while the launch key is held or after beginLevel; the first play frame with no key held
     * then calls game.setState(0) and clears the pull.
     */
    boolean controldelay = false;
    int pick;
    public static int level = 0;
    static int scoreCount;
    /**
     * Last wave counter picked, so the next pick differs from it; -1 lets the first pick be any of
     * them.
     */
    static int selection = -1;
    static boolean connecting;
    static Image logo;
    static Image menu;
    long frameStart;
    /**
     * Milliseconds between the starts of the last two frames; NowTime adds these up and is the
     * clock for the wave delay.
     */
    static long RealTime;
    static long NowTime;
    static boolean wasbusy;
    static long timelast;
    static long lastTime;
    /**
     * Parallel high-score table of up to six rows: row i uses index i of each array, and
     * scoreCount tells how many rows are valid.
     */
    static byte[] nameLengths = new byte[6];
    static int[] scores = new int[6];
    static int[] scoreRank = new int[6];
    static String[] names = new String[6];
    /**
     * 1 when the row has been sent to or fetched from the server, 0 when state 8 still has to send
     * it.
     */
    static int[] submitted = new int[6];
    static DataInputStream dis;
    static String helpmenu[];
    static boolean[] settings = new boolean[1];
    static MenuCanvas mc;
    /**
     * Buffer for the single 288-byte store record; persist packs and unpacks the table here.
     */
    static byte[] gameData = new byte[288];
    /**
     * Blank record added when the store is first created.
     */
    static byte[] initialGameData = new byte[288];
    /**
     * Ten-character name template: the letter a followed by nine dots.
     */
    static char[] blankName = new char[10];

    static {
        blankName[0] = 'a';
        blankName[1] = '.';
        blankName[2] = '.';
        blankName[3] = '.';
        blankName[4] = '.';
        blankName[5] = '.';
        blankName[6] = '.';
        blankName[7] = '.';
        blankName[8] = '.';
        blankName[9] = '.';
    }
    static String defaultName = "Dizz";
    /**
     * One-based row of the score just inserted, or -1.
     */
    static int newRow = -1;
    static long playerId;
    /**
     * Shared buffer for the stream helpers below; readByte uses one byte of it, readShort two and
     * readInt four.
     */
    static byte[] scratch = new byte[4];

    /**
     * Sets up fonts, images, music, the game, help text, menu and network link, then starts the
     * loop in state 0; image and help load failures are ignored.
     */
    public MainScreen(ePin mdp, String linkname) {
        frameStart = System.currentTimeMillis();
        main = mdp;
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        font2 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        try {
            logo = Image.createImage("/logo.png");
            menu = Image.createImage("/menu.png");
        } catch (Exception s) {
        }
        player = new MidiPlayer();
        game = new GameLevel();
        try {
            // The help resource starts with a count byte and then holds that many UTF strings; a
            // failure leaves helpmenu unset or partly filled.
            InputStream in = this.getClass().getResourceAsStream("/hlp");
            dis = new DataInputStream(in);
            int howmany = readByte(dis);
            helpmenu = new String[howmany];
            for (int c = 0; c < helpmenu.length; c++) {
                helpmenu[c] = dis.readUTF();
            }
            in.close();
        } catch (Exception s) {
        }
        mc = new MenuCanvas();
        link = new LinkManager(linkname);
        state = 0;
        // The loop thread starts only after every field it reads is set.
        new Thread(this).start();
    }

    /**
     * Each pass plays any requested track, measures the frame time, runs the update for the
     * current state, repaints unless on the splash, and sleeps out the rest of a 50 ms frame.
     */
    public void run() {
        while (state < 13) {
            player.playRequested();
            lastTime = frameStart;
            frameStart = System.currentTimeMillis();
            RealTime = (int) (frameStart - lastTime);
            switch (state) {
                case 0:
                    // Splash: tickCount counts frames down, and a key only counts once it reaches
                    // zero; then the menu opens with track 0.
                    if (mc.tickCount > 0) {
                        mc.tickCount--;
                    }
                    if (keycontrol && mc.tickCount == 0) {
                        logo = null;
                        mc.setScreen(0);
                        state = 6;
                        player.requestTrack(0);
                    }
                    break;
                case 1:
                    checkCheatCode();
                    // Once all four wave counters are spent (wasbusy) and 5000 ms of NowTime have
                    // passed since the last bonus, a new counter is picked at random, never the
                    // previous one; on level 0 a pick of 3 becomes 2, while selection still
                    // records 3.
                    if (NowTime > timelast + 5000
                            && wasbusy) {
                        do {
                            pick = Math.abs(game.randomInt(4));
                        } while (pick == selection);
                        selection = pick;
                        if (pick == 3 && game.levelIndex == 0) {
                            pick--;
                        }
                        resetCooldown(pick);
                    }
                    if (keycontrol) {
                        switch (lastkey) {
                            case -6:
                                mc.setScreen(5);
                                state = 7;
                                break;
                            case -5:
                            case '5':
                                // While the key stays held, each frame adds 5 to launchCharge for
                                // a kicking actor, up to 50, and plungerPull is charge / 10; four
                                // frames give a charge of 20 and a pull of 2, and the cap of 50
                                // gives 5.
                                for (int i = 0; i < 3; i++) {
                                    if (game.actors[i] != null && game.isKicking[i]) {
                                        game.startLightTimer = 100;
                                        controldelay = true;
                                        if (game.launchCharge < 50 && game.animStep[i] < 10) {
                                            game.launchCharge += 5;
                                            game.plungerPull = (int) (game.launchCharge / 10);
                                        }
                                    }
                                }
                                break;
                            case '3':
                            case '9':
                            case -4:
                                // Level 2 swaps the sides: these keys drive the left hold there
                                // and the right hold elsewhere, and the shot timer is set only on
                                // the first frame of a hold.
                                if (game.levelIndex != 2) {
                                    if (!game.rightHeld) {
                                        game.rightHeld = true;
                                        game.rightShotTimer = 3;
                                    }
                                } else {
                                    if (!game.leftHeld) {
                                        game.leftHeld = true;
                                        game.leftShotTimer = 3;
                                    }
                                }
                                break;
                            case '7':
                            case '1':
                            case -3:
                                if (game.levelIndex != 2) {
                                    if (!game.leftHeld) {
                                        game.leftHeld = true;
                                        game.leftShotTimer = 3;
                                    }
                                } else {
                                    if (!game.rightHeld) {
                                        game.rightHeld = true;
                                        game.rightShotTimer = 3;
                                    }
                                }
                                break;
                        }
                    } else {
                        // The first frame with no key held after a launch or after beginLevel
                        // returns the game to state 0 and drops the plunger.
                        if (controldelay) {
                            game.setState(0);
                            game.plungerPull = 0;
                            controldelay = false;
                        }
                    }
                    int ret = 0;
                    for (int h = 0; h < 3; h++) {
                        if (game.actors[h] != null) {
                            // If updating an actor throws, it is put back at (88, 10) falling with
                            // dy 3, and the loop stops for this frame, so later actors miss one
                            // update.
                            try {
                                ret = game.updateActor((int) RealTime, h);
                            } catch (Exception exd) {
                                game.actors[h].x = 88;
                                game.actors[h].y = 10;
                                game.actors[h].dx = 0;
                                game.actors[h].dy = 3;
                                game.animStep[h] = 0;
                                break;
                            }
                            // A result of 1 spawns an explosion copied from the template in slot
                            // 0, placed 12 pixels up and left of the actor for 12 frames, in the
                            // first empty slot; with every slot filled none is added.
                            if (ret == 1) {
                                if (game.boomSprites[0].loaded) {
                                    for (int b = 0; b < 5; b++) {
                                        if (game.boomSprites[b] == null) {
                                            game.boomSprites[b] = new SpriteSheet(game.boomSprites[0]);
                                            game.boomSprites[b].framesLeft = 12;
                                            game.boomSprites[b].x = game.actors[h].x - 12;
                                            game.boomSprites[b].y = game.actors[h].y - 12;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    checkWave();
                    break;
                case 2:
                    if (mc.screenId != 25) {
                        mc.setScreen(25);
                    }
                    mc.tick();
                    break;
                case 3:
                    // Repaints first so the loading screen shows while beginLevel runs; the menu
                    // row is one-based, so row 1 starts level 0.
                    repaint();
                    serviceRepaints();
                    ballsLeft = 3;
                    beginLevel(mc.selectedIndex - 1);
                    game.targetScore = 0;
                    game.bonusXStep = 0;
                    game.score_adds = 0;
                    game.score = 0;
                    state = 1;
                    break;
                case 4:
                    // A ball only counts as lost once startLightTimer has gone negative. Both
                    // branches go through state 12, which switches after 51 frames from a delay of
                    // 50, about 2.5 s at 50 ms each.
                    if (game.startLightTimer < 0) {
                        ballsLeft--;
                    }
                    if (ballsLeft > 0) {
                        nextState = 1;
                        state = 12;
                        game.pendingDelay = 50;
                    } else if (ballsLeft <= 0) {
                        game.actors[0] = null;
                        nextState = 5;
                        state = 12;
                        game.pendingDelay = 50;
                    }
                    break;
                case 5:
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                    // Finds the first row with a lower score, moves it and the rows below down one
                    // with rank plus one, and puts the new score there with the rank of the row
                    // below minus one. With six rows, g is pulled back from 6 to 5 so the last row
                    // drops off. Scores 900 and 500 with a new 700 put 500 at index 2 and 700 at
                    // index 1, newRow 2.
                    boolean inserted = false;
                    for (int c = 0; c < scoreCount; c++) {
                        if (scores[c] < game.targetScore) {
                            for (int g = scoreCount;
                                    g > c; g--) {
                                if (g == 6) {
                                    g--;
                                }
                                scores[g] = scores[g - 1];
                                names[g] = names[g - 1];
                                scoreRank[g] = scoreRank[g - 1] + 1;
                                nameLengths[g] = nameLengths[g - 1];
                                submitted[g] = submitted[g - 1];
                            }
                            submitted[c] = 0;
                            scores[c] = game.targetScore;
                            // the last slot already got its rank from the shift above
                            if (c + 1 < scoreRank.length) {
                                scoreRank[c] = scoreRank[c + 1] - 1;
                            }
                            newRow = c + 1;
                            state = 2;
                            inserted = true;
                            break;
                        }
                    }
                    // No lower row was found: an empty table gets rank 1, a table with room
                    // appends with the previous rank plus one, and a full table goes back to the
                    // menu without name entry.
                    if (!inserted) {
                        if (scoreCount == 0) {
                            submitted[0] = 0;
                            scoreRank[0] = 1;
                            scores[0] = game.targetScore;
                            newRow = 1;
                            state = 2;
                        } else if (scoreCount < 6) {
                            submitted[scoreCount] = 0;
                            scores[scoreCount] = game.targetScore;
                            scoreRank[scoreCount] = scoreRank[scoreCount - 1] + 1;
                            newRow = scoreCount + 1;
                            state = 2;
                        } else {
                            state = 6;
                        }
                    }
                    break;

                case 6:
                    // Menu actions: 13 starts a game, 10 or 11 opens screen 28 at row 1, 1 goes
                    // back one screen, and 999 ends the loop.
                    int action = mc.tick();
                    if (action == 13) {
                        state = 3;
                    } else if (action == 10 || action == 11) {
                        mc.setScreen(28);
                        mc.selectedIndex = 1;
                    } else if (action == 1) {
                        mc.setScreen(mc.prevScreenId);
                    } else if (action == 999) {
                        state = 13;
                    }
                    break;
                case 7:
                    // Pause actions: 1 goes back one screen, 100 resumes play with the held flag
                    // cleared, and 999 returns to the main menu.
                    action = mc.tick();
                    if (action == 1) {
                        mc.setScreen(mc.prevScreenId);
                    } else if (action == 100) {
                        state = 1;
                        keycontrol = false;
                    } else if (action == 999) {
                        mc.setScreen(0);
                        state = 6;
                    }
                    break;
                case 8:
                    keycontrol = false;
                    boolean failed = false;
                    int result = 0;
                    // The count is copied because readScores replaces the whole table, scoreCount
                    // included, after each successful send.
                    int count3 = scoreCount;
                    for (int c2 = 0; c2 < count3; c2++) {
                        // Rows already sent keep result -1 and are skipped; -4 stops sending and
                        // counts as a failure, and 0 reloads the table from the reply and marks
                        // that row sent.
                        result = -1;
                        if (submitted[c2] == 0) {
                            result = link.sendScore(names[c2], playerId, scores[c2]);
                        }
                        if (result == -4) {
                            failed = true;
                            break;
                        } else if (result == 0) {
                            readScores(c2);
                        }
                    }
                    // With no local rows, the server table is fetched instead and all its rows are
                    // marked sent.
                    if (scoreCount == 0) {
                        int success = link.fetchScores(playerId);
                        if (success == 0) {
                            readScores(-1);
                            for (int e = 0; e < scoreCount; e++) {
                                submitted[e] = 1;
                            }
                        }
                    }
                    // After a failure the stored table is loaded over the one in memory; otherwise
                    // the current table is saved.
                    persist(failed);
                    mc.setScreen(24);
                    state = 6;
                    break;
                case 9:
                    // Picks a level from 0 to 4 other than the current one, holds it for two
                    // seconds, then moves to state 11.
                    do {
                        pick = Math.abs(game.randomInt(5));
                    } while (pick == game.levelIndex);

                    beginLevel(pick);

                    game.setState(0);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                    state = 11;
                    break;
                case 12:
                    // Holding pattern: actors keep moving and each lamp is set on or off at random
                    // every frame until pendingDelay drops below zero, then nextState takes over.
                    game.pendingDelay--;
                    for (int h = 0; h < 3; h++) {
                        if (game.actors[h] != null) {
                            game.updateActor((int) RealTime, h);
                        }
                    }
                    for (int i = 0; i < game.lampCount; i++) {
                        boolean lit = Math.abs(game.randomInt(2)) == 0;
                        game.lampLit[i] = lit;
                    }
                    if (game.pendingDelay < 0) {
                        state = nextState;
                    }
                    break;

            }
            if (state != 0) {
                repaint();
                serviceRepaints();
            }
            // Sleeps out the rest of a 50 ms frame: a frame that took 30 ms sleeps 20, and one
            // that took 60 ms does not sleep.
            long lag = (50 - System.currentTimeMillis()) + frameStart;
            if (lag > 0) {
                try {
                    Thread.sleep(lag);
                } catch (Exception asd) {
                }
            }
            // NowTime only advances here, by the measured frame time.
            NowTime += RealTime;
        }
        player.stopMusic();
        ePin.exit();
    }

    /**
     * Replaces the whole table from link.reply: from offset 6 it reads a row count clamped to 0
     * through 6, then for each row a short rank, a name and an int score. An index h marks that
     * row sent, and -1 marks none.
     */
    void readScores(int h) {

        int i = 0;

        link.reply.setPosition(6);

        int received = link.reply.readByte();
        if (received < 0) {
            received = 0;
        } else if (received > scoreRank.length) {
            received = scoreRank.length;
        }
        scoreCount = received;

        for (i = 0; i < scoreCount; i++) {
            scoreRank[i] = link.reply.readShort();
            names[i] = link.reply.readString();
            nameLengths[i] = (byte) names[i].length();
            scores[i] = link.reply.readInt();
        }

        if (h == -1) {
            return;
        }
        submitted[h] = 1;
    }

    /**
     *Zeichenfunktion des Spiels.
     */
    @Override
    protected void paint(Graphics gg) {
        // Draws for the current state on a 176 by 208 clip; states 4, 5 and 9 to 12 draw only the
        // game.
        g = gg;
        g.setClip(0, 0, 176, 208);
        switch (state) {
            case 0:
                gg.drawImage(logo, 0, 0, 0);
                g.setColor(75, 0, 75);
                g.fillRect(38, 179, 105, 9);
                mc.font.x = 38;
                mc.font.y = 180;
                mc.font.drawString("Press any key");
                break;
            case 1:
                // Clears to black only when the view is shifted on either axis.
                if (game.offsetX == 0) {
                    if (game.offsetY != 0) {
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, 176, 208);
                    }
                } else {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, 176, 208);
                }
                game.paint(g);
                break;
            case 2:
                g.setClip(0, 0, 176, 208);
                g.drawImage(menu, 0, 0, 0);
                mc.paint(gg);
                break;
            case 3:
                g.setClip(0, 0, 176, 208);
                g.drawImage(menu, 0, 0, 0);
                mc.font.x = 47;
                mc.font.y = 104;
                mc.font.drawString("Loading...");

                break;
            case 4:
                game.paint(g);
                break;
            case 5:
                g.setClip(0, 0, 176, 208);
                game.paint(g);
                break;
            case 7:
                g.setClip(0, 0, 176, 208);
                gg.drawImage(menu, 0, 0, 0);
                mc.paint(gg);
                break;
            case 6:
                g.setClip(0, 0, 176, 208);
                gg.drawImage(menu, 0, 0, 0);
                mc.paint(gg);
                break;
            case 8:
                g.setClip(0, 0, 176, 208);
                gg.drawImage(menu, 0, 0, 0);
                mc.font.x = 47;
                mc.font.y = 104;
                mc.font.drawString("Connecting...");
                mc.font.x = 111;
                mc.font.y = 176;
                mc.font.drawString("Abort");
                break;
            case 9:
            case 10:
            case 11:
                game.paint(g);
                break;
            case 12:
                game.paint(g);
                break;
        }
    }

    /**
     *Tastaturfunktion fuer das Spiel, &uuml;berpr&uuml;ft ob Taste gedr&uuml;ckt,
     * setzt keycontrol auf true und speichert die Taste
     */
    @Override
    public void keyPressed(int keyCode) {
        // Only records the key, and the loop acts on it next frame; in state 8, code -7 aborts the
        // network link.
        keycontrol = true;
        lastkey = keyCode;
        if (state == 8) {
            if (keyCode == -7) {
                link.abort();
            }
        }
        return;
    }

    /**
     * In play, keys 4 and 6 shift the view by 5 pixels either way, and key 8 moves to state 10
     * once the cheat sequence has unlocked it. Both side keys release their hold and rotate
     * targetLit left by one, so [a, b, c] becomes [b, c, a]. keycontrol is cleared in every state.
     */
    public void keyReleased(int keycode) {
        switch (state) {
            case 1:
                switch (keycode) {
                    case '4':
                        game.offsetX = -5;
                        break;
                    case '6':
                        game.offsetX = 5;
                        break;
                    case '8':
                        if (game_enable) {
                            state = 10;
                        }
                        break;
                    case '9':
                    case '3':
                    case -4:
                        if (game.targetLit != null) {
                            boolean save = game.targetLit[0];
                            for (int c = 0; c < game.targetCount - 1; c++) {
                                game.targetLit[c] = game.targetLit[c + 1];
                            }
                            game.targetLit[game.targetCount - 1] = save;
                        }
                        if (game.levelIndex != 2) {
                            game.rightHeld = false;
                        } else {
                            game.leftHeld = false;
                        }
                        break;
                    case '7':
                    case '1':
                    case -3:
                        if (game.levelIndex != 2) {
                            game.leftHeld = false;
                        } else {
                            game.rightHeld = false;
                        }
                        if (game.targetLit != null) {
                            boolean save = game.targetLit[0];
                            for (int c = 0; c < game.targetCount - 1; c++) {
                                game.targetLit[c] = game.targetLit[c + 1];
                            }
                            game.targetLit[game.targetCount - 1] = save;
                        }
                        break;
                }
                break;
        }
        keycontrol = false;
    }

    /**
     * Requests track level + 1, since track 0 is the one the menu starts with. setState(3) lasts
     * until controldelay brings setState(0) on the first frame with no key held.
     */
    void beginLevel(int level) {
        player.requestTrack(level + 1);
        player.playRequested();
        waveActive = false;
        game.lampsLit = 0;
        game.levelIndex = level;
        game.setState(3);
        controldelay = true;
        game.launchCharge = 0;
    }

    /**
     * Liest (load = true) oder schreibt die Highscore-Tabelle im RecordStore.
     */
    static void persist(boolean load) {

        // Record layout: playerId in 8 bytes, low first; a count byte; then per row a name length
        // byte, a rank byte, one byte per name char (its low byte), a 4-byte score low first and a
        // sent byte; then one settings byte. The save branch writes exactly what the load branch
        // reads, so a change to one needs the same change to the other.
        RecordStore rs = null;
        if (load) {
            try {
                rs = RecordStore.openRecordStore("y442", false);
                gameData = rs.getRecord(1);
                try {
                    rs.closeRecordStore();
                } catch (Exception f) {
                }

            } catch (Exception e) {
                // When the store cannot be opened, a new one gets the blank record, a fresh
                // playerId from the clock, an empty table and the setting turned on, and the
                // method returns without parsing.
                try {
                    rs = RecordStore.openRecordStore("y442", true);
                    rs.addRecord(initialGameData, 0, 288);
                    playerId = System.currentTimeMillis();
                    scoreCount = 0;
                    settings[0] = true;
                    try {
                        rs.closeRecordStore();
                    } catch (Exception f) {
                    }
                    return;
                } catch (Exception g) {
                    // If creating the store also fails, the blank record is parsed instead.
                    gameData = initialGameData;
                }
            }

            int cntr = 0;

            // Rebuilds the 64-bit id from eight bytes, lowest first; the bytes after the first are
            // masked as long so shifts of 32 and more keep their bits.
            playerId = (0xff & gameData[cntr++]) | ((0xffL & gameData[cntr++]) << 8) | ((0xffL & gameData[cntr++]) << 16) | ((0xffL & gameData[cntr++]) << 24) | ((0xffL & gameData[cntr++]) << 32) | ((0xffL & gameData[cntr++]) << 40) | ((0xffL & gameData[cntr++]) << 48) | ((0xffL & gameData[cntr++]) << 56);

            // Count and rank come back as single signed bytes, and each name char is one byte
            // widened back.
            scoreCount = gameData[cntr++];
            for (int i = 0; i < scoreCount; i++) {
                nameLengths[i] = gameData[cntr++];
                scoreRank[i] = gameData[cntr++];
                char[] cs = new char[nameLengths[i]];
                for (int d = 0; d < nameLengths[i]; d++) {
                    cs[d] = (char) gameData[cntr++];
                }
                names[i] = new String(cs);
                scores[i] = (0xff & gameData[cntr++]) | ((0xff & gameData[cntr++]) << 8) | ((0xff & gameData[cntr++]) << 16) | ((0xff & gameData[cntr++]) << 24);
                submitted[i] = gameData[cntr++];
            }
            for (int g = 0; g < 1; g++) {
                settings[g] = gameData[cntr++] != 0;
            }
        } else {
            int count = 0;

            gameData[count++] = (byte) (playerId & 0xff);
            gameData[count++] = (byte) ((playerId >> 8) & 0xff);
            gameData[count++] = (byte) ((playerId >> 16) & 0xff);
            gameData[count++] = (byte) ((playerId >> 24) & 0xff);
            gameData[count++] = (byte) ((playerId >> 32) & 0xff);
            gameData[count++] = (byte) ((playerId >> 40) & 0xff);
            gameData[count++] = (byte) ((playerId >> 48) & 0xff);
            gameData[count++] = (byte) ((playerId >> 56) & 0xff);


            gameData[count++] = (byte) scoreCount;
            for (int i = 0; i < scoreCount; i++) {
                gameData[count++] = nameLengths[i];
                gameData[count++] = (byte) scoreRank[i];
                char[] cs = names[i].toCharArray();
                for (int d = 0; d < nameLengths[i]; d++) {
                    gameData[count++] = (byte) cs[d];
                }
                gameData[count++] = (byte) (scores[i] & 0xff);
                gameData[count++] = (byte) ((scores[i] >> 8) & 0xff);
                gameData[count++] = (byte) ((scores[i] >> 16) & 0xff);
                gameData[count++] = (byte) ((scores[i] >> 24) & 0xff);
                gameData[count++] = (byte) submitted[i];
            }
            for (int i = 0; i < 1; i++) {
                gameData[count++] = (byte) (settings[i] ? 1 : 0);
            }
            try {
                // Overwrites record 1, the record the load branch adds when it creates the store;
                // failures are ignored.
                rs = RecordStore.openRecordStore("y442", true);
                rs.setRecord(1, gameData, 0, 288);
            } catch (Exception a) {
            }
        }
        try {
            rs.closeRecordStore();
        } catch (Exception t) {
        }
        rs = null;
    }

    /**
     * Starts a wave on one counter: sets it to 100, clears wasbusy so no new pick happens until
     * checkWave sees all four spent, and marks the wave active for its bonus.
     */
    void resetCooldown(int teleporterIndex) {

        wasbusy = false;
        game.categoryScores[teleporterIndex] = 100;
        waveActive = true;
    }

    /**
     * Sobald alle Abklingzeiten abgelaufen sind, wird die laufende Welle
     * abgeschlossen und der Bonus gutgeschrieben.
     */
    void checkWave() {


        // Reaching lampCount lit lamps moves to state 10, while the counter check below still
        // runs.
        if (game.lampsLit >= game.lampCount) {
            state = 10;
        }
        // wasbusy ends true only when all four counters are 0 or less; the first positive one
        // returns early.
        for (int i = 0; i < 4; i++) {
            if (game.categoryScores[i] > 0) {
                wasbusy = false;
                return;
            } else {
                wasbusy = true;

            }
        }
        // A finished wave pays once: lampsLit rises, targetScore gains 15000 times the multiplier
        // (30000 at multiplier 2), and the 5000 ms wait before the next pick starts from now.
        if (waveActive) {
            game.lampsLit++;
            game.targetScore = game.targetScore + 15000 * game.scoreMultiplier;
            timelast = NowTime;
            waveActive = false;
        }
    }

    /**
     * Retries until read returns a count above zero, then gives the byte as 0 to 255.
     */
    static int readByte(DataInputStream stream) throws Exception {
        {
            while (stream.read(scratch, 0, 1) <= 0) ;
            return scratch[0] & 0xFF;
        }
    }

    /**
     * Reads two bytes, low first: bytes 0x34 then 0x12 give 0x1234.
     */
    static int readShort(DataInputStream stream) throws Exception {
        int count4 = 0;
        int read;
        do {
            read = stream.read(scratch, count4, 2 - count4);
            count4 += read;
        } while (read != -1 && count4 < 2);
        return (scratch[0] & 0xFF) | ((scratch[1] & 0xFF) << 8);
    }

    /**
     * Reads four bytes, low first, shifting them in from the last byte down; bytes 1, 0, 0, 0 give
     * 1.
     */
    static int readInt(DataInputStream stream) throws Exception {
        int count5 = 0;
        int read;
        do {
            read = stream.read(scratch, count5, 4 - count5);
            count5 += read;
        } while (read != -1 && count5 < 4);
        int v = 0;
        for (int i = 4 - 1; i >= 0; i--) {
            v <<= 8;
            v |= scratch[i] & 0xFF;
        }
        return v;
    }

    /**
     * State that state 12 switches to when its delay ends.
     */
    static int nextState;
    /**
     * True from a counter pick until checkWave pays the bonus for it.
     */
    static boolean waveActive;
    static int ballsLeft;

    /**
     * Keeps reading until off reaches end or the stream reports its end, so a short read just
     * loops.
     */
    static void readFully(DataInputStream stream, byte[] b, int off, int end) throws Exception {
        {
            int read;
            do {
                read = stream.read(b, off, end - off);
                off += read;
            } while (read != -1 && off < end);
        }
    }

    static void readFully(DataInputStream stream, byte[] b) throws Exception {
        {
            readFully(stream, b, 0, b.length);
        }
    }
    /**
     * Key codes to press in this order during play.
     */
    private int[] cheat_code = {42, 53, 49, 48, 51};
    /**
     * Set once the whole sequence is entered; unlocks key 8 in keyReleased.
     */
    private static boolean game_enable = false;
    /**
     * Cleared on completion or on a wrong key, which stops all further checks.
     */
    private boolean cheat_enable = true;
    private int cheat_counter = 0;

    /**
     * Prueft die Tasteneingaben auf den Cheat-Code.
     */
    private void checkCheatCode() {
        {
            // Runs once per play frame while a key is held. A match advances the counter. A held
            // key is seen again on later frames, so repeating the key just matched is ignored,
            // while any other wrong key ends checking. A wrong key before the first match changes
            // nothing.
            if (cheat_enable) {
                if (keycontrol) {
                    if (cheat_code[cheat_counter] == lastkey) {
                        cheat_counter++;
                        if (cheat_counter == cheat_code.length) {
                            game_enable = true;
                            cheat_enable = false;
                        }
                    } else {
                        if (cheat_counter > 0 && lastkey != cheat_code[cheat_counter - 1]) {
                            cheat_enable = false;
                        }
                    }
                }
            }
        }
    }
}
