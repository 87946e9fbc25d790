/*
 * Builds and draws the game's menu, help text and high-score screens, and turns key input into
 * selection, scrolling, name editing and numeric result codes. setScreen fills the shared labels
 * array and sets itemCount, screenType and layoutStyle, either from fixed strings or by parsing
 * the screen's entry in MainScreen.helpmenu. tick is polled to consume MainScreen.lastkey and
 * returns a code to its caller. paint reads the same labels and scroll state to draw soft-key
 * captions and the visible rows. The painting flag keeps setScreen from clearing labels while a
 * paint is in progress.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas {

    /**
     * Offset of the first row below the top of the list area, per layout.
     */
    private final int[] pad = new int[] {16, 12};
    /**
     * Row spacing in pixels for each layout; the list also scrolls by exactly one of these per
     * step.
     */
    private final int[] rowHeights = new int[] {16, 12};
    /**
     * Ticks left before up/down navigation responds again; tick counts it down and each move
     * resets it to 3.
     */
    int repeatDelay;
    /**
     * Ticks left before select, back and name-editing keys respond; each handled press resets it
     * to 5.
     */
    int actionDelay;
    /**
     * Layout index into pad and rowHeights.
     */
    int layoutStyle;
    /**
     * Zero-based index of the highlighted item, which is drawn from labels[selectedIndex + 1].
     */
    int selectedIndex;
    /**
     * Position of the edited character within the name, 0 to 9; the character sits at label offset
     * cursorPos + 3, after the "N. " prefix.
     */
    int cursorPos;
    /**
     * Label index of the score row being renamed on screen 25; zero when no row is being edited.
     */
    int editRow;
    char[] editBuf = new char[40];
    char fillChar = 'a';
    /**
     * Number of active menu items.
     */
    int itemCount;
    int totalLines;
    int tickCount;
    int highlightColor;
    /**
     * screenType: 2 = scrollable text, 3 = score table, 5 = confirmation.
     */
    int screenType;
    String[] labels = new String[200];
    /**
     * Per-row flags, static and so shared by all instances; setScreen clears them on every screen
     * change and drawItems sets entries as rows are drawn.
     */
    static boolean[][] drawn = new boolean[200][40];
    /**
     * Copy of scrollY taken at the start of paint, so drawItems uses one value for the whole frame
     * even if tick changes scrollY meanwhile.
     */
    int scrollOffset;
    /**
     * Vertical list shift in pixels, zero or negative; tick lowers it by one row height when the
     * selection passes the bottom and raises it when the selection passes the top.
     */
    int scrollY;
    /**
     * Starts at 10, so the first setScreen call with any other id counts as a change and clears
     * the labels and scroll state.
     */
    int screenId = 10;
    int prevScreenId;
    static boolean hintsEnabled = true;
    /**
     * Set while parsing screen 0 once its third entry has been dropped; tick then adds one to menu
     * choices above 0 so they still map to the original entry order.
     */
    static boolean tutorialShown = false;
    /**
     * Set for the duration of paint; setScreen spins until it is false so labels are not cleared
     * while a frame is being drawn.
     */
    boolean painting = false;
    byte[] tmpByte = new byte[1];
    byte[] tmpBytes = new byte[2];
    char[] lineBuf = new char[1000];
    static Image flashlightImage;
    static BitmapFont font = new BitmapFont("/font");
    static int idleTimeout;
    /**
     * For each score row, how many 8-pixel name characters fit to the left of that row's
     * right-aligned score.
     */
    int[] lineX = new int[6];
    /**
     * Shared marquee counter for score names too long to fit; the scroll window advances one
     * character every 4 increments.
     */
    int wrapTick;

    public MenuCanvas() {
        // A failure to load the image is swallowed, which leaves flashlightImage null.
        MenuCanvas.font.altCharset = false;
        try {
            MenuCanvas.flashlightImage = Image.createImage("/flashlight.png");
        } catch (Exception e) {
        }
    }

    /**
     * Sets up the menu labels and parameters for the given screen ID.
     */
    public void setScreen(int screenId) {
        MenuCanvas.idleTimeout = 7000;
        MenuCanvas.tutorialShown = false;
        // Busy-waits until an in-progress paint finishes, so the label reset below never runs
        // during drawing.
        while (painting) {}
        if (screenId != this.screenId) {
            prevScreenId = this.screenId;
            this.screenId = screenId;
            scrollOffset = 0;
            scrollY = 0;
            selectedIndex = 0;

            // A screen change drops every label and draw flag, so no text from the previous screen
            // can remain past the new itemCount.
            for (int i = 0; i < 200; i++) {
                labels[i] = null;

                for (int j = 0; j < 40; j++) {
                    drawn[i][j] = false;
                }
            }
        }

        int p = 0;
        // Screens 28, 26 and 27 use built-in labels; labels[0] is an unused header, because
        // drawing starts at labels[1] and itemCount counts only the rows from labels[1] on.
        if (screenId == 28) {
            screenType = 0;
            layoutStyle = 0;
            labels[0] = "";
            labels[1] = "Choose level:";
            labels[2] = "Blue level";
            labels[3] = "Cyan level";
            labels[4] = "Green level";
            labels[5] = "Red level";
            labels[6] = "Gray level";
            itemCount = 6;

        } else if (screenId == 26) {
            screenType = 5;
            layoutStyle = 0;
            labels[0] = "";
            labels[1] = "Are you sure?";
            itemCount = 1;

        } else if (screenId == 27) {
            screenType = 5;
            layoutStyle = 0;
            labels[0] = "";
            labels[1] = "Exit current";
            labels[2] = "game";
            labels[3] = "Are you sure?";
            itemCount = 3;

        } else if (screenId != 24 && screenId != 25) {
            try {
                // Subtracting 48 turns the ASCII digit into its value; a malformed header returns
                // early and leaves the labels empty.
                screenType = ((MainScreen.helpmenu[this.screenId].charAt(p++)) - 48);
                if ((MainScreen.helpmenu[this.screenId].charAt(p++)) != '/') {
                    return;
                }

                itemCount = ((MainScreen.helpmenu[this.screenId].charAt(p++)) - 48);
                tmpByte[0] = (byte) ((MainScreen.helpmenu[this.screenId].charAt(p++)));
                // A second digit means a two-digit count: '1' followed by '2' gives 1 * 10 + 2 =
                // 12, and the extra p++ skips the '/' that follows.
                if (tmpByte[0] != '/') {
                    itemCount *= 10;
                    itemCount += tmpByte[0] - 48;
                    p++;
                }

                layoutStyle = (MainScreen.helpmenu[this.screenId].charAt(p++)) - 48;
                tmpByte[0] = (byte) ((MainScreen.helpmenu[this.screenId].charAt(p++)));

                if (tmpByte[0] != '/') {
                    return;
                }

                for (int i = 0; i < itemCount; i++) {
                    int lineIndex = 0;

                    // Copies one entry into lineBuf up to its '/' terminator; lineIndex ends as
                    // the entry's length.
                    for (char c = (MainScreen.helpmenu[this.screenId].charAt(p++)); c != '/';
                         c = (MainScreen.helpmenu[this.screenId].charAt(p++))) {
                        lineBuf[lineIndex] = c;
                        lineIndex++;
                    }

                    // On type-4 screens the second entry is a long text that is broken into
                    // separate label lines, after which the screen is treated as a type-2
                    // scrollable text.
                    if (screenType == 4 && i == 1) {
                        // Split the text into lines at '|' and '^' markers; '^' also adds an empty line.
                        boolean wrapping = true;
                        int wordEnd = 1;
                        int lineStart = 0;
                        int pendingLen = 0;
                        int line = 1;
                        int breakType = 0;

                        while (wrapping) {
                            char target = 65535;

                            // Scans forward from lineStart + wordEnd to the next space, '|' or
                            // '^'; wordEnd then points one past that delimiter.
                            while (target != ' ' && target != '|' && target != '^') {
                                target = lineBuf[lineStart + wordEnd];
                                wordEnd++;
                            }

                            // While no break is pending, pendingLen records the end of the latest
                            // word and a '|' or '^' marks a pending break. The next pass then
                            // emits the line, dropping the marker character. For "ab|…", the
                            // marker at offset 2 gives pendingLen 3 and cut 2, so labels[line] is
                            // "ab" and the next line starts at offset 3.
                            if (breakType == 0) {
                                pendingLen = wordEnd;
                                if (target == '|') {
                                    breakType = 1;
                                } else if (target == '^') {
                                    breakType = 2;
                                }

                                ++wordEnd;
                            } else {

                                int cut = pendingLen;

                                if (breakType > 0) {
                                    cut = pendingLen - 1;
                                }

                                labels[line] = new String(lineBuf, lineStart, cut);

                                wordEnd = 1;
                                lineStart += pendingLen;
                                pendingLen = 0;
                                ++line;
                                if (breakType == 2) {
                                    labels[line++] = "";
                                }

                                breakType = 0;
                            }

                            // When the scan reaches the end of the entry, the remainder becomes
                            // the last line. Setting i past itemCount ends the outer entry loop,
                            // and itemCount becomes the next free label index.
                            if (lineStart + wordEnd >= lineIndex) {
                                labels[line] = new String(lineBuf, lineStart, wordEnd - 1);
                                ++line;

                                wrapping = false;
                                itemCount = line;

                                i = itemCount + 2;
                                screenType = 2;
                            }
                        }

                    } else if (!tutorialShown && screenId == 0 && i == 2) {
                        tutorialShown = true;
                        --i;
                        --itemCount;
                    } else {
                        labels[i] = new String(lineBuf, 0, lineIndex);
                    }
                }

                // Entry 0 lands in labels[0], which is never drawn, so the visible item count is
                // one less than the number of stored entries.
                itemCount--;
            } catch (Exception e) {
            }

            // The about screen (id 3) gets the application version appended to its last label.
            if (this.screenId == 3) {
                labels[itemCount] = labels[itemCount].concat(ePin.version);
            }

            actionDelay = 5;
            repeatDelay = 3;
        } else {
            // Score tables 24 and 25: each of the MainScreen.scoreCount rows goes into labels[row
            // + 1] as "rank. name", with "?." for an unranked row.
            cursorPos = 0;
            screenType = 3;
            layoutStyle = 0;
            // Entering the name-entry screen adds one row for the new score, up to a maximum of
            // six.
            if (screenId == 25 && MainScreen.scoreCount < 6) {
                MainScreen.scoreCount++;
            }

            int row = MainScreen.scoreCount;
            while (--row >= 0) {
                // The new row is editable. A fresh entry starts as "?. a" followed by nine dots,
                // which gives ten name positions at offsets 3 to 12 for cursorPos 0 to 9.
                if (screenId == 25 && MainScreen.newRow == row + 1) {
                    if (MainScreen.submitted[row] == 0) {
                        labels[row + 1] = "?. a.........";
                    } else {
                        labels[row + 1] = MainScreen.scoreRank[row] + ". " + MainScreen.blankName;
                    }

                    editRow = row + 1;
                } else if (MainScreen.scoreRank[row] == -1) {
                    labels[row + 1] = "?. " + MainScreen.names[row];
                } else {
                    labels[row + 1] = MainScreen.scoreRank[row] + ". " + MainScreen.names[row];
                }
            }

            itemCount = MainScreen.scoreCount;
            actionDelay = 5;
            repeatDelay = 3;
            if (screenId == 24 || screenId == 25) {
                wrapTick = 0;

                for (int i = 0; i < MainScreen.scoreCount; i++) {

                    if (row + 1 != editRow || editRow == 0) {
                        // Number of name characters that fit beside the record number.
                        lineX[i] = (130 - font.measureString(String.valueOf(MainScreen.scores[i]))) / 8;
                    }
                }
            }
        }
    }

    /**
     * Called once per frame; it counts down the delays and handles MainScreen.lastkey when key
     * control is on. It returns 0 when nothing is handled, or a code for the caller: 1 or 100 for
     * key -7, 10, 12, 13, 999, or selectedIndex + 10 for screen 4.
     */
    public int tick() {
        if (repeatDelay > 0) {
            repeatDelay--;
        }

        if (actionDelay > 0) {
            actionDelay--;
        }

        if (MainScreen.keycontrol) {
            // Key -7 on any screen except 0 returns 100 from screen 5 and 1 from any other screen.
            if (MainScreen.lastkey == -7 && screenId != 0 && actionDelay == 0) {
                actionDelay = 5;
                if (screenId != 5) {

                } else {
                    return 100;
                }

                return 1;
            }

            // Keys -1 and -2 step the character under the cursor forward or back through 'a' to
            // 'z', wrapping at both ends.
            if (MainScreen.lastkey == -1 && screenId == 25 && actionDelay == 0) {
                editBuf = labels[editRow].toCharArray();
                if (editBuf[cursorPos + 3] < 'z') {
                    editBuf[cursorPos + 3]++;
                } else {
                    editBuf[cursorPos + 3] = 'a';
                }

                labels[editRow] = String.valueOf(editBuf);
                actionDelay = 5;
            }

            if (MainScreen.lastkey == -2 && screenId == 25 && actionDelay == 0) {
                editBuf = labels[editRow].toCharArray();
                if (editBuf[cursorPos + 3] > 'a') {
                    editBuf[cursorPos + 3]--;
                } else {
                    editBuf[cursorPos + 3] = 'z';
                }

                labels[editRow] = String.valueOf(editBuf);
                actionDelay = 5;
            }

            // Key -4 moves the cursor right, up to position 9, and seeds the new position with
            // 'a'; key -3 turns the current position back into a '.' filler and moves left.
            if (MainScreen.lastkey == -4 && screenId == 25 && actionDelay == 0) {
                if (cursorPos < 9) {
                    cursorPos++;
                    editBuf = labels[editRow].toCharArray();
                    editBuf[cursorPos + 3] = 'a';
                    labels[editRow] = String.valueOf(editBuf);
                }

                actionDelay = 5;
            }

            if (MainScreen.lastkey == -3 && screenId == 25 && actionDelay == 0) {
                if (cursorPos > 0) {
                    editBuf = labels[editRow].toCharArray();
                    editBuf[cursorPos + 3] = '.';
                    labels[editRow] = String.valueOf(editBuf);
                    cursorPos--;
                }

                actionDelay = 5;
            }

            // Select handling is skipped on type-2 text screens, so those only scroll.
            if ((MainScreen.lastkey == -5 || MainScreen.lastkey == 53 || MainScreen.lastkey == -6) && screenType != 2 && actionDelay == 0) {
                actionDelay = 5;

                if (screenId == 28) {
                    return 13;
                } else if (screenId == 26) {
                    MainScreen.state = 13;
                    return 0;
                } else if (screenId == 27) {
                    return 999;
                } else if (screenId == 24 && MainScreen.state == 6) {
                    MainScreen.state = 8;
                    return 0;
                } else {
                    if (screenId == 1) {
                        // On the settings screen the flag is saved, and music is stopped or a
                        // track is requested to match settings[0]: track 0 while state is 6,
                        // otherwise the current level's track.
                        boolean toggled = !MainScreen.settings[selectedIndex];
                        if (selectedIndex == 0) {
                            MainScreen.settings[selectedIndex] = toggled;
                        }


                        MainScreen.persist(false);
                        if (!MainScreen.settings[0]) {
                            MainScreen.player.stopMusic();
                        } else {
                            if (MainScreen.state == 6) {
                                MainScreen.player.requestTrack(0);
                            } else {
                                MainScreen.player.requestTrack(GameLevel.levelIndex + 1);
                            }
                        }
                    }

                    if (screenId == 25) {
                        // Strips the "N. " prefix and the trailing '.' fillers, so a name edited
                        // to "?. bob......." is stored as "bob". Its rank is set to -1, which the
                        // table later shows as "?.".
                        String name = labels[editRow].substring(3);

                        while (name.endsWith(".")) {
                            name = name.substring(0, name.length() - 1);
                        }

                        MainScreen.names[MainScreen.newRow - 1] = name;
                        MainScreen.nameLengths[MainScreen.newRow - 1] = (byte) name.length();
                        MainScreen.scoreRank[MainScreen.newRow - 1] = -1;
                        MainScreen.persist(false);
                        setScreen(0);
                        MainScreen.state = 6;

                        MainScreen.keycontrol = false;
                        return 0;
                    }

                    // On screen 5, item 0 returns 100 at once; other items shift down by one, and
                    // item 5 (4 after the shift) opens the exit confirmation, screen 27.
                    if (screenId == 5) {
                        if (selectedIndex == 0) {
                            return 100;
                        }

                        selectedIndex--;
                        if (selectedIndex == 4) {
                            setScreen(27);
                            return 0;
                        }
                    }

                    if (screenId == 5 || screenId == 0) {

                        // Maps the row to a shared choice number: screen 5 items start at choice
                        // 2, and screen 0 skips the entry dropped in setScreen. Choices 0 and 1
                        // return 10 and 12, 2 opens the score table, 3 to 5 open screens 1 to 3,
                        // and 6 opens screen 26. For example, screen 5 item 3 becomes 2 after the
                        // shift, choice 4, and opens screen 2.
                        int choice = selectedIndex;
                        if (screenId == 5) {
                            choice = choice + 2;
                        } else if (tutorialShown && choice > 0) {
                            ++choice;
                        }


                        if (choice == 0) {
                            return 10;
                        }


                        if (choice == 1) {
                            return 12;
                        }

                        if (choice == 2) {
                            setScreen(24);

                        } else if (choice < 6) {
                            setScreen(choice - 2);

                        } else if (choice == 6) {
                            setScreen(26);
                        }


                    } else if (screenId == 4) {
                        return selectedIndex + 10;
                    }
                }
            }

            if (MainScreen.lastkey == -2 && repeatDelay == 0 && screenId != 24 && screenId != 25) {
                repeatDelay = 3;

                // On text screens one press advances the selection until a row would cross the
                // bottom edge of 160, then scrolls one row. With layout 0 and scrollY 0, 80 + (sel
                // + 1) * 16 + 8 > 160 first holds at sel 4, so the first press jumps from 0 to 4
                // and sets scrollY to -16.
                if (screenType == 2) {
                    boolean moving = true;

                    while (moving) {
                        if (selectedIndex < itemCount - 1) {
                            selectedIndex++;
                            if (64 + pad[layoutStyle] + (selectedIndex + 1) * rowHeights[layoutStyle] + scrollY + (rowHeights[layoutStyle] >> 1) > 160) {
                                scrollY -= rowHeights[layoutStyle];
                                moving = false;
                            }
                        } else {
                            moving = false;
                        }
                    }
                } else {

                    // Menus wrap around, and screen 28 skips index 0, which holds its "Choose
                    // level:" heading.
                    selectedIndex++;
                    selectedIndex %= itemCount;
                    if (screenId == 28 && selectedIndex == 0) {
                        selectedIndex++;
                    }


                    // Screens 0, 5 and 28 never scroll; the other screens shift up one row when
                    // the selection's midpoint passes y = 160.
                    if (screenId != 0 && screenId != 5 && screenId != 28 && 64 + pad[layoutStyle] + (selectedIndex + 1) * rowHeights[layoutStyle] + scrollY + (rowHeights[layoutStyle] >> 1) > 160) {
                        scrollY -= rowHeights[layoutStyle];
                    }
                }
            }

            if (MainScreen.lastkey == -1 && repeatDelay == 0 && screenId != 24 && screenId != 25) {
                repeatDelay = 3;
                if (screenType == 2) {
                    boolean moving = true;

                    while (moving) {
                        if (selectedIndex > 0) {
                            selectedIndex--;
                            if (64 + pad[layoutStyle] + (selectedIndex - 1) * rowHeights[layoutStyle] + scrollY + (rowHeights[layoutStyle] >> 1) < 64) {
                                scrollY += rowHeights[layoutStyle];
                                moving = false;
                            }
                        } else {
                            moving = false;
                        }
                    }

                    return 0;
                }

                selectedIndex--;
                // On screen 28, stepping up onto the heading wraps straight to the last item.
                if (screenId == 28 && selectedIndex == 0) {
                    selectedIndex = -1;
                }
                if (selectedIndex < 0) {
                    selectedIndex = itemCount - 1;
                }


                if (screenId != 0 && screenId != 5 && screenId != 28 && 64 + pad[layoutStyle] + (selectedIndex - 1) * rowHeights[layoutStyle] + scrollY + (rowHeights[layoutStyle] >> 1) < 64) {
                    scrollY += rowHeights[layoutStyle];
                }
            }
        }

        return 0;
    }

    /**
     * Draws the soft-key captions from helpmenu at y = 176 and then the list rows. If a paint is
     * already running, the call returns without drawing.
     */
    public void paint(Graphics graphics) {
        graphics.setFont(MainScreen.font);
        if (painting) {
            return;
        }
        painting = true;
        scrollOffset = scrollY;

        font.setClip(0, 0, 176, 208);
        graphics.setColor(16776960);

        // Confirmation screens show captions on both soft keys, at x = 23 and x = 135.
        if (screenType == 5) {
            font.x = 23;
            font.y = 176;
            font.drawString(MainScreen.helpmenu[65]);

            font.x = 135;
            font.y = 176;
            font.drawString(MainScreen.helpmenu[66]);

            drawItems(graphics);
        } else {
            // Shows the left caption on screens that are neither type 2 nor type 3, and always on
            // settings screen 1.
            if (screenType != 2 && screenType != 3 || screenId == 1) {
                font.x = 23;
                font.y = 176;
                font.drawString(MainScreen.helpmenu[24]);
            }

            // On score tables the left caption depends on whether a name is being entered and on
            // whether the game state is 6.
            if (screenType == 3) {
                font.x = 23;
                font.y = 176;
                if (screenId == 25) {
                    font.drawString(MainScreen.helpmenu[61]);
                } else if (MainScreen.state == 6) {
                    if (screenId == 24) {
                        font.drawString(MainScreen.helpmenu[63]);
                    } else {
                        font.drawString(MainScreen.helpmenu[45]);
                    }
                }

                graphics.setClip(0, 0, 176, 208);
            }

            if (screenId > 0 && screenId != 25) {
                font.x = 119;
                font.y = 176;
                font.drawString(MainScreen.helpmenu[25]);
            }

            graphics.setClip(0, 0, 176, 208);
            highlightColor = 16776960;

            drawItems(graphics);
        }


        painting = false;
    }

    /**
     * Draws rows into the clip band y = 64 to 160, one rowHeights step apart, starting at pad plus
     * the frame's scrollOffset. Screen 4 instead starts at y = 88. Rows at or above 64 - pad are
     * skipped but still advance y, and drawing stops once y passes 160.
     */
    private void drawItems(Graphics graphics) {
        int bottom = 160;

        font.setClip(0, 64, 176, 96);

        int y = 64 + pad[layoutStyle] + scrollOffset;

        if (screenId == 4) {
            y = 88;
        }

        int top = 64 - pad[layoutStyle];

        for (int i = 0; i < itemCount && y <= bottom; i++) {
            try {
                String text = labels[i + 1];

                if (screenId == 1) {
                    // Settings rows get a suffix string: helpmenu[26] when the flag is on,
                    // helpmenu[27] when it is off.
                    int suffixIndex = 27;

                    if (MainScreen.settings[i]) {
                        suffixIndex--;
                    }

                    text = text.concat(MainScreen.helpmenu[suffixIndex]);
                }

                if (y > top) {
                    int color = highlightColor;

                    // The selected row on an ordinary menu gets the highlight image behind it and
                    // is drawn in colour 0.
                    if (i == selectedIndex && screenType != 2 && screenType != 3 && screenType != 5) {
                        graphics.setClip(0, 0, 176, 208);
                        graphics.drawImage(MenuCanvas.flashlightImage, 24, y - 8, 0);
                        color = 0;
                        graphics.setColor(0);
                    }

                    graphics.setColor(color);
                    font.x = 55;
                    if (screenType == 2 || screenType == 4 || screenId == 4) {
                        font.x = 23;
                    }

                    if (screenId == 24 || screenId == 25) {
                        font.x = 23;
                        // The edited name shows a window lineX[i] characters wide that ends just
                        // after the cursor character at offset cursorPos + 3. For example, with
                        // lineX 8 and cursorPos 6 it shows label offsets 2 to 9.
                        if (screenId == 25 && i + 1 == editRow) {
                            if (cursorPos + 4 > lineX[i]) {
                                text = text.substring(cursorPos - lineX[i] + 4,
                                        cursorPos + 4);
                            } else {
                                text = text.substring(0, lineX[i]);
                            }
                        }

                        // Other over-long rows scroll as a marquee over the text, four spaces and
                        // the text again. The single wrapTick counter is incremented by each such
                        // row on every frame.
                        if (screenId != 25 || i + 1 != editRow) {
                            if (text.length() > lineX[i]) {
                                text = (new StringBuffer()).append(text).append("    ").append(text).toString().
                                        substring(wrapTick / 4, wrapTick / 4 + lineX[i]);
                                ++wrapTick;
                                if (wrapTick > (MainScreen.names[i].length() + 5) * 4 + 1) {
                                    wrapTick = 0;
                                }
                            }
                        }
                    }

                    font.y = y;
                    if (screenId == 26) {
                        font.y -= 8;
                        font.x -= 16;
                    }

                    if (screenId == 27) {
                        font.y -= 8;
                        font.x -= 32;
                    }

                    if (screenId == 0 || screenId == 5 || screenId == 24 || screenId == 25
                            || screenId == 28) {
                        font.y -= 8;
                    }

                    if (screenId == 28) {
                        font.x -= 16;
                    }

                    // Marks two random column flags for this row before drawText, which is given
                    // the row index.
                    drawn[i][Math.abs(GameLevel.randomInt(30))] = true;
                    drawn[i][Math.abs(GameLevel.randomInt(30))] = true;

                    font.drawText(text, i);


                    if (screenId == 24 || screenId == 25) {
                        // Right-aligns the score: a 4-digit score starts at x = 153 - 32 - 2 =
                        // 119.
                        String record = String.valueOf(MainScreen.scores[i]);

                        font.x = 153 - record.length() * 8 - 2;
                        font.drawString(record);
                    }
                }
            } catch (Exception e) {
            }
            // The try above swallows a failing row, such as one with a null label, and y still
            // advances here, so the later rows keep their positions.
            y += rowHeights[layoutStyle];
        }
    }
}
