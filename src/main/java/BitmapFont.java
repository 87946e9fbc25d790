/*
 * Draws text from a glyph image, and measures and wraps it to a pixel width. The constructor reads
 * the frame table through the inherited readFrames, then rewrites each glyph's originX so the
 * glyphs sit side by side in the image. drawString walks the text from the inherited x and y, and
 * drawChar maps each character to a frame, clips it to the font's own clip rectangle and draws it
 * through MainScreen.g. wrapText uses measureString and charWidth to break text into lines, and
 * drawText scrambles characters while MenuCanvas.idleTimeout runs down.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont extends SpriteSheet{
     BitmapFont(String fontResourceName) {
        int index = 0;
        DataInputStream dataInputStream = null;
        try {
            image = Image.createImage(fontResourceName.concat(".png"));
            dataInputStream = new DataInputStream(getClass().getResourceAsStream(fontResourceName.concat(".bin")));
            readFrames(dataInputStream);
            dataInputStream.close();
            dataInputStream = null;
            clipX = 0;
            clipY = 0;
            clipWidth = 176;
            clipHeight = 208;
            // rowCount is already 1 here because field initializers run before the constructor
            // body, so rowHeight is the full image height.
            rowHeight = image.getHeight() / rowCount;
            imageWidth = image.getWidth();
            altCharset = false;
            int rowOff = 0;
            int colOff = 0;
            rowOffsets = new short[frameCount];
            baseHeight = rowHeight;
            maxFrameWidth = 0;
            // lay glyphs out left to right, wrapping to the next row when the image width is exceeded
            do {
                // The originX values read from the file are overwritten: each glyph starts where
                // the previous one ended, so widths 5 and 7 put glyph 1 at x = 5 and glyph 2 at x
                // = 12. The do-while needs at least one frame.
                originX[index] = (short) colOff;
                rowOffsets[index] = (short) rowOff;
                if (maxFrameWidth < frameWidth[index]) {
                    maxFrameWidth = frameWidth[index];
                }
                colOff += frameWidth[index];
                // A new row starts only when the next glyph would cross imageWidth; a glyph wider
                // than the image still overflows its row.
                if (index < frameCount - 1 && colOff + frameWidth[index + 1] > imageWidth) {
                    colOff = 0;
                    rowOff += rowHeight;
                }
                index++;
            } while (index < frameCount);
        }
        catch (Exception error) {
            // If the image or the stream failed to open, dataInputStream is still null and close
            // throws; that exception is swallowed too, leaving the font partly set up.
            try {
                dataInputStream.close();
            } catch (Exception closeError) {
            }
        }
    
    }

    /**
     * Only stored here; the clip reaches MainScreen.g when drawChar draws a glyph.
     */
    public void setClip(final int x, final int y, final int width, final int height) {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    // While the timeout runs, characters not yet flagged as drawn are replaced by random letters.
    void drawText(String input, int index) {
        // idleTimeout is shared and drops by MainScreen.RealTime on every call, so several strings
        // drawn in one frame run it down together. At 0 or below the text is drawn unchanged.
        if (MenuCanvas.idleTimeout > 0) {
            MenuCanvas.idleTimeout -= MainScreen.RealTime;
            final int length = input.length();
            final char[] charArray = input.toCharArray();
            for (int i = 0; i < length; ++i) {
                if (!MenuCanvas.drawn[index][i]) {
                    // Character 97 is 'a', so a hidden character becomes 'a' + 12 plus whatever
                    // GameLevel.randomInt(12) returns. drawn[index] needs at least input.length()
                    // entries.
                    charArray[i] = (char)(97 + GameLevel.randomInt(12) + 12);
                }
            }
            input = String.valueOf(charArray);
        }
        drawString(input);
    }

    void drawString(String s) {
        // The pen starts at the inherited x and y and advances by each glyph's frame width, with
        // no extra gap.
        int xdx = x;
        for (int length = s.length(), i = 0; i < length; ++i) xdx += drawChar(s.charAt(i), xdx, y);
    }

    int measureString(final String s) {
        // charWidth adds one pixel per character, so this width runs one pixel per character wider
        // than drawString's advance.
        int n = 0;
        for (int n2 = s.length(); --n2 >= 0;) {
            n += charWidth(s.charAt(n2));
        }
        return n;
    }

    // Splits text into lines no wider than n; '|' forces a line break and '~' is a non-breaking space.
    public String[] wrapText(final String s, final int n) {
        final Vector vector = new Vector();
        // Leading and trailing whitespace is dropped. sb collects the current word, sb2 the
        // current line, and n4 holds the line's measured width.
        final StringBuffer obj = new StringBuffer(s.trim());
        final StringBuffer sb = new StringBuffer();
        final StringBuffer sb2 = new StringBuffer();
        int n3;
        int n4 = 0;
        int index;
        should_search:
        for (index = 0; index < obj.length(); ++index) {
            char char1 = obj.charAt(index);
            byte b = 0;
            switch (char1) {
                case 32: {
                    b = 1;
                    break;
                }
                case 126: {
                    b = 2;
                    char1 = ' ';
                    break;
                }
                case 124: {
                    b = 3;
                    break;
                }
                default: {
                    b = 2;
                    break;
                }
            }
            switch (b) {
                case 2: {
                    sb.append(char1);
                    break;
                }
                // A space ends the word, which is measured with a leading space when the line is
                // not empty. For example, with n = 30, "go to" where "go" measures 10 and " to" 15
                // gives one line; with n = 20 the 25-pixel total is too wide and yields "go" and
                // "to". Two spaces in a row add a single space to the line.
                case 1: {
                    if (sb2.length() == 0) {
                        n3 = measureString(sb.toString());
                    } else {
                        n3 = measureString(new StringBuffer().append(" ").append(sb).toString());
                    }
                    if (n4 + n3 <= n) {
                        if (sb2.length() == 0) {
                            sb2.append(sb);
                        } else {
                            sb2.append(' ').append(sb);
                        }
                        sb.delete(0, sb.length());
                        n4 += n3;
                        continue should_search;
                    }
                    // A word that does not fit on an empty line is emitted alone and unbroken, and
                    // n4 is left as it was.
                    if (sb2.length() == 0) {
                        vector.addElement(sb.toString());
                        sb.delete(0, sb.length());
                        continue should_search;
                    }
                    vector.addElement(sb2.toString());
                    sb2.delete(0, sb2.length());
                    sb2.append(sb);
                    n4 = n3;
                    sb.delete(0, sb.length());
                    continue should_search;
                }
                // '|' flushes the line and the word at once; with both empty it adds an empty
                // string, so "a||b" yields "a", "", "b".
                case 3: {
                    if (sb2.length() == 0) {
                        if (sb.length() > 0) {
                            vector.addElement(sb.toString());
                            sb.delete(0, sb.length());
                            continue should_search;
                        }
                        vector.addElement(new String());
                        continue should_search;
                    } else {
                        if (sb.length() > 0) {
                            if (n4 + measureString(new StringBuffer().append(" ").append(sb).toString()) <= n) {
                                vector.addElement(new StringBuffer().append(sb2).append(" ").append(sb).toString());
                            } else {
                                vector.addElement(sb2.toString());
                                vector.addElement(sb.toString());
                            }
                            sb.delete(0, sb.length());
                        } else {
                            vector.addElement(sb2.toString());
                        }
                        sb2.delete(0, sb2.length());
                        n4 = 0;
                        continue should_search;
                    }
                }
            }
        }
        // After trimming, the last character is either '|', which already flushed everything, or
        // it sits in sb, so only sb needs checking. Empty input yields an empty array.
        if (sb.length() > 0) {
            if (sb2.length() == 0) {
                n3 = measureString(sb.toString());
            } else {
                n3 = measureString(new StringBuffer().append(" ").append(sb).toString());
            }
            if (n4 + n3 <= n) {
                if (sb2.length() == 0) {
                    vector.addElement(sb.toString());
                } else {
                    vector.addElement(new StringBuffer().append(sb2).append(" ").append(sb).toString());
                }
            } else if (sb2.length() == 0) {
                vector.addElement(sb.toString());
            } else {
                vector.addElement(sb2.toString());
                vector.addElement(sb.toString());
            }
        }
        final String[] array = new String[vector.size()];
        vector.copyInto(array);
        return array;
    }

    /**
     * Maps a character to its frame index and returns that frame's width plus one pixel of
     * spacing.
     */
    public int charWidth(char c) {
        final int charOffset = this.altCharset ? 32 : 0;
        final int index = (int)c - 32;
        int i;
        // With altCharset set, indexes from 65 to 159 and from 191 up move down 32 frames.
        if (index >= 191 || (index > 64 && index < 160)) {
            i = index - charOffset;
        } else {
            i = index;
        }
        // Indexes below 32 move up one, so a space uses frame 1. Indexes from 59 to 90 fold onto
        // 27 to 58, so 'a' (97 → 65 → 33) shares the frame of 'A' (65 → 33).
        if (i < 32) {
            i++;
        }
        if (i > 160) {
            i -= 64;
        }
        if (i > 58 && i < 91) {
            i -= 32;
        }
        return this.frameWidth[i] + 1;
    }

    // Draws one glyph clipped to the font's clip rectangle and returns its width.
    public int drawChar(char c, int x, int y) {
        // For ASCII this maps the way charWidth does without altCharset: space to frame 1, and 'a'
        // to 'z' onto the 'A' to 'Z' frames.
        int index = (int)c - 32;
        if (index < 32) {
           index++;
        }
        if (index > 58 && index < 91) {
            index -= 32;
        }
        int cw = frameWidth[index];
        int ch = frameHeight[index];
        int cx = x + offsetX[index];
        int cy = y + offsetY[index];
        int clipX2;
        int clipY2;
        // The glyph rectangle is intersected with the clip rectangle: with clipX 0, cx = -3 and
        // width 8, drawing starts at 0 with 5 pixels visible.
        if (cx < this.clipX) {
            clipX2 = this.clipX;
            cw = cw - (this.clipX - cx);
        } else {
            clipX2 = cx;
        }
        if (cy <  this.clipY) {
            clipY2 = this.clipY;
            ch = ch - (this.clipY - cy);
        } else {
            clipY2 = cy;
        }
        if (clipX2 + cw > this.clipX +  this.clipWidth) {
            cw =  this.clipX + this.clipWidth - clipX2;
        }
        if (clipY2 + ch > this.clipY + this.clipHeight) {
            ch = this.clipY + this.clipHeight - clipY2;
        }
        MainScreen.g.setClip(clipX2, clipY2, cw, ch);
        // The whole image is shifted left by the glyph's originX, so only that glyph shows through
        // the clip.
        MainScreen.g.drawImage(image, cx - originX[index], cy, Graphics.TOP | Graphics.LEFT);
        // Returns the unclipped frame width, so the pen advances the same amount even for a partly
        // clipped glyph.
        return frameWidth[index];
    }
    protected short[] rowOffsets;
    // drawChar draws every glyph from the image's top: the glyphs lie in one row
    private int rowCount = 1;
    public int imageWidth;
    public int rowHeight;
    public int maxFrameWidth;
    public int baseHeight;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    public boolean altCharset;
}
