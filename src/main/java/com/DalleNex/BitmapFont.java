/*
 * Draws text from a bitmap font read by load: a charset, line height, letter spacing, a source
 * rectangle and vertical offset per glyph, and one image sheet. Text is a char array of glyph
 * indices, each the position of its character in the charset. The public draw methods place or
 * decorate the text and mostly end in drawChars. drawChars may paint drawBackground first, blits
 * glyphs with drawGlyph, and can replace a marked pair of glyphs with one frame of the kerning
 * sheet. Background, separator, kerning and blink settings sit in fields that drawChars reads on
 * every call.
 */
package com.DalleNex;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    /**
     * A glyph index is the position of its character in this string; toChars and toStr map through
     * it.
     */
    private String        charset;
    /**
     * Per glyph: source x, y, width and height in glyphImage, then a signed y offset.
     */
    private short[][]     glyphRects;
    /**
     * Glyph index that marks the next two glyphs as a possible kerning pair; -1 matches no char,
     * so marking stays off until setKerning gets an image.
     */
    private int           escapeIndex = -1;
    private Image         glyphImage; 
    private int           glyphHeight;
    private int           letterSpacing;

    private Image         kernImage;
    private int kernCount;
    private int kernStep;
    /**
     * Glyph indices of the pair characters, two per pair, in the same order as the frames in
     * kernImage.
     */
    private int[]         kernPairs;
    private int           pairHeight;

    private boolean       blinking;

    /**
     * Extent of the last text drawChars drew; with a background, the left edge and width grow by
     * borderPad on each side.
     */
    private int           textX;
    private int           textHeight;
    private int           textWidth;

    private int          		borderPad;
    private int           		bgColor;
    private int           		borderColor;

    private int animFrame = 0;

    private Image backgroundImage;
    private int backgroundHeight;

    private Image cacheImage;

    private Image separatorImage;
    private int separatorStep;
    private boolean hasSeparator = false;

    // --- Construction ---

    public BitmapFont(String fontName) {
        load(fontName);
    }

    // --- Core drawing ---

    private void drawChars(Graphics g, char[] ch, int x, int y, boolean withBackground) {
        int textLen   = ch.length;
        // Set by an escape glyph so the next glyph is tried as the start of a kerning pair; the
        // escape glyph itself is neither drawn nor advanced over.
        int afterEscape = 0;
        this.textX  = x;
        this.textWidth = measure(ch);
        this.textHeight  = glyphHeight;

        if (withBackground) {
            // The background is drawn before the blink test, so blinking text keeps its box while
            // the glyphs are hidden.
            drawBackground(g, x, y, measure(ch));
            this.textX  = this.textX  - borderPad;
            this.textWidth = this.textWidth + borderPad + borderPad;
        }

        // Blinking hides the glyphs and the separator in four frames of every eight: frameCount 13
        // gives 13 & 7 = 5, which is above 3, so the method returns here.
        if ((GameController.frameCount & 7) > 3) {
            if (blinking) return;
        }

        // Centers pair frames on the line: glyphHeight 16 and pairHeight 12 give an offset of 2.
        int kernVertOff = (glyphHeight - pairHeight) / 2;

        int i = 0;
        while (i < textLen) {
            char glyph = ch[i];
            int advance = glyphAdvance((int) glyph);
            if (glyph == escapeIndex) {
                i++; afterEscape = 1;
                continue;
            } else if (afterEscape != 0 && i + 1 < textLen) {
                afterEscape = 0;
                char nextChar = ch[i + 1];
                char curChar  = glyph;
                int kernEntryIdx = -1;
                // Searches the pairs two entries at a time; kernCount also counts the escape, so the
                // last pair starts at kernCount - 3 and is searched too.
                for (int j = 0; j < kernCount - 2; j += 2) {
                    if (kernPairs[j] == curChar && kernPairs[j + 1] == nextChar) {
                        kernEntryIdx = j / 2;
                        break;
                    }
                }
                if (kernEntryIdx != -1) {
                    GfxUtil.drawImageRegion(g, kernImage,
                        			x                   ,
                        			y + kernVertOff     ,
                        			kernStep * kernEntryIdx, 0,
                        			kernStep            ,
                        			pairHeight
                    				);
                    // Consumes the pair's second glyph as well, since the frame shows both; x
                    // moves by the frame width plus one letter spacing instead of two glyph
                    // advances.
                    i++;
                    x += kernStep + letterSpacing;
                } else {
                    drawGlyph(g, (int) glyph, x, y);
                    x += advance;
                }
            } else {
                drawGlyph(g, (int) glyph, x, y);
                x += advance;
            }
            i++;
        }
        if(this.hasSeparator) {
        	int sepX = x-this.measure(ch);
        	int sepWidth = this.measure(ch);
        	int sepHeight = this.textHeight;
        	if(this.separatorImage != null) {
        		GfxUtil.pushClip(g);
        		// Tiles start at sepX and repeat every separatorStep pixels, and the clip cuts the
        		// last one: width 50 with step 16 draws tiles at 0, 16, 32 and 48, the last one 2
        		// pixels wide.
        		GfxUtil.setClipRect(g,sepX,y,sepWidth,sepHeight);
        		for(int tile=0;tile*this.separatorStep<sepWidth;tile++) {
        			GfxUtil.drawImage(g, this.separatorImage,sepX+(tile*this.separatorStep) , y);
        		}
        		GfxUtil.popClip(g);
        	}
        }
    }

    /**
     * Bits of align place the text in the w by h box: 4 centers it horizontally, 8 centers it
     * vertically and 2 right-aligns it, and the shifts of all set bits add up. With bit 4, w 100
     * and a text width of 40 move x by 50 - 20 = 30.
     */
    public final void drawAligned(Graphics g, char[] ch, int x, int y, int w, int h, int align, boolean withBackground) {
        int textWidth  = measure(ch);
        int textHeight = glyphHeight;
        if ((align & 4) == 4) {
            x += (w >> 1) - (textWidth >> 1);
        }
        if ((align & 8) == 8) {
            y += (h >> 1) - (textHeight >> 1);
        }
        if ((align & 2) == 2) {
            x += w - textWidth;
        }
        drawChars(g, ch, x, y, withBackground);
    }

    public final void drawString(Graphics g, String str, int x, int y, int w, int h, int align, boolean withBackground) {
        drawAligned(g, toChars(str), x, y, w, h, align, withBackground);
    }

    /**
     * String table entries serve as glyph indices directly, without the charset lookup that
     * drawString makes.
     */
    public final void drawText(Graphics g, int stringId, int x, int y, int w, int h, int align, boolean withBackground) {
        drawAligned(g, getGlyphChars(stringId), x, y, w, h, align, withBackground);
    }

    /**
     * Draws the glyphs from x with no background or kerning, and puts markers around the glyph at
     * index cursor; a cursor outside the text draws no markers.
     */
    public final void drawDecorated(Graphics g, Image decor, char[] ch, int x, int y, int width, int cursor) {
        int fontH      = glyphHeight;
        int textLen    = ch.length;
        int leftEdge   = x;
        int rightEdge  = x + width;
        int decorFrameW = GfxUtil.getImageWidth(decor) / 4;
        int decorFrameH = GfxUtil.getImageHeight(decor);
        int decorYOff  = (fontH >> 1) - (decorFrameH >> 1);
        int charIdx    = 0;

        for (int i = 0; i < textLen; i++) {
            // Shows cursor markers around the glyph at index cursor; the decor image holds 4
            // equal frames: left, right, above, below.
            char glyph = ch[charIdx];
            int advance = glyphAdvance((int) glyph);
            drawGlyph(g, (int) glyph, x, y);

            if (i == cursor) {
                // Markers above and below the glyph at the cursor, then at the left and right ends
                int diagOff = (advance >> 1) - (decorFrameW >> 1);
                GfxUtil.drawImageRegion(g, decor, x + diagOff,  y - decorFrameH, decorFrameW << 1, 0, decorFrameW, decorFrameH);
                GfxUtil.drawImageRegion(g, decor, x + diagOff,  y + fontH     , decorFrameW * 3 , 0, decorFrameW, decorFrameH);
                // The left marker shows only when glyphs precede the cursor and the right one only
                // when glyphs follow it; both sit just outside the span from the starting x to
                // that x plus width.
                if (i != 0) {
                    GfxUtil.drawImageRegion(g, decor, leftEdge - decorFrameW, y + decorYOff, 0, 0, decorFrameW, decorFrameH);
                }
                if (i < textLen - 1) {
                    GfxUtil.drawImageRegion(g, decor, rightEdge , y + decorYOff, decorFrameW, 0, decorFrameW, decorFrameH);
                }
            }

            x += advance;
            charIdx++;
        }
    }

    public final void drawMarquee(Graphics g, char[] ch, int x, int y, int width, int height, int spacing, int scrollPercent, int padding, boolean animation) {
        int gap = measure(ch) + spacing;
        // Text narrower than the bar is centered; otherwise two copies spaced measure+spacing
        // apart scroll so the loop looks seamless.
        if (width > measure(ch)) {
            // Centered mode: text fits within the bar.
            x     = x + borderPad;
            width = width - (borderPad << 1);
            drawBackground(g, x, y, width);
            drawAligned(g, ch, x, y, width, height, 4, false);
        } else {
            // Scroll-loop mode: text is wider than the bar; scroll continuously.
            // scrollPercent is a percentage of the scroll distance.
            x     = x + borderPad;
            width = width - (borderPad << 1);
            drawBackground(g, x, y, width);
            GfxUtil.pushClip(g);
            GfxUtil.setClipRect(g, x, y, width, height);
            // For example, gap 120 and scrollPercent 50 shifts the text 60 pixels to the right.
            int innerX = x + gap * scrollPercent / 100;
            drawChars(g, ch, innerX, y, false);
            // The second copy trails the first by gap: at scrollPercent 100 it sits where the
            // first sat at 0, so moving from 100 back to 0 looks the same on screen.
            drawChars(g, ch, innerX - gap, y, false);
            GfxUtil.popClip(g);
        }
    }

    public final void clearCache(Image key) {
        cacheImage = null;
    }

    /**
     * An image makes drawBackground stretch it behind the text; null selects a box in fixed fill
     * and outline colours, glyphHeight tall.
     */
    public final void setBackground(Image bgImage) {
        // Sets borderPad to 2% of the layout width: 240 gives 480 / 100 = 4.
        borderPad = ((GfxUtil.getLayoutWidth()<<1) / 100);
        if (bgImage != null) {
        	backgroundImage = bgImage;
        	GfxUtil.getImageWidth(backgroundImage);
        	backgroundHeight = GfxUtil.getImageHeight(backgroundImage);
        }else {
        	bgColor 	= 0x660F15;
        	borderColor	= 0x681668;
        	backgroundImage = null;
        	backgroundHeight = this.glyphHeight;
        }        
    }

    public final void setColors(int fillColor, int lineColor) {
        borderPad = (GfxUtil.getLayoutWidth() << 1) / 100;
        bgColor = fillColor;
        borderColor = lineColor;
        backgroundImage = null;
        backgroundHeight = glyphHeight;
    }

    public final void setSeparator(Image image) {
    	this.separatorImage = image;
    	this.separatorStep  = GfxUtil.getImageWidth(this.separatorImage);
    	GfxUtil.getImageHeight(this.separatorImage);
    }
    /**
     * Call setSeparator first: with no image stored, this leaves the separator off.
     */
    public final void setHasSeparator(boolean on) {
    	this.hasSeparator =	on;
    	if(this.separatorImage == null) {this.hasSeparator = false;} //a separator needs an image
    }
    // --- Drawing ---
    /** Paints a single glyph. */
    private void drawGlyph(Graphics g, int charIndex, int x, int y) {
        // The first four values are masked so they read as unsigned, while the offset stays
        // signed: a stored -1 reads as 65535 for a coordinate but moves the glyph one pixel up as
        // an offset.
        int frameX = glyphRects[charIndex][0] & 0xFFFF;
        int frameY = glyphRects[charIndex][1] & 0xFFFF;
        int frameW = glyphRects[charIndex][2] & 0xFFFF;
        int frameH = glyphRects[charIndex][3] & 0xFFFF;
        int frameOY = glyphRects[charIndex][4];
        GfxUtil.drawImageRegion(g, glyphImage, x, y + frameOY, frameX, frameY, frameW, frameH);
    }

    /** Draws the text background: the background image fitted to the width, or a filled, outlined box without one. */
    private void drawBackground(Graphics g, int x, int y, int width) {
        Image bgImage = this.backgroundImage;
        int bgWidth   = GfxUtil.getImageWidth(bgImage);
        int bgHeight  = GfxUtil.getImageHeight(bgImage);
        if (bgImage != null) {
            // The image splits into a left cap (first fifth), a middle (next three fifths) and a
            // right cap (last fifth); this path runs once width exceeds 9/5 of the image width,
            // which is over 180 for a 100-pixel image.
            if (width > bgWidth * 9 / 5) {
                // Wide: repeat the middle part of the image, then draw both end caps.
                int midW  = bgWidth * 3 / 5;
                int capW  = bgWidth / 5;
                // One extra middle tile covers the remainder and the clip trims it: midW 60 and
                // width 200 give 4 tiles, 240 pixels.
                int count = width / midW + 1;
                int imgY  = y - (bgHeight - glyphHeight) / 2;
                GfxUtil.pushClip(g);
                GfxUtil.setClipRect(g, x - capW, y - 2 * borderPad, width, bgHeight + (borderPad << 1));
                for (int i = 0; i < count; i++) {
                    GfxUtil.drawImageRegion(g, bgImage, x + i * midW, imgY, capW, 0, midW, backgroundHeight);
                }
                GfxUtil.popClip(g);
                GfxUtil.drawImageRegion(g, bgImage, x - borderPad, imgY, 0, 0, capW, backgroundHeight);
                GfxUtil.drawImageRegion(g, bgImage, x + width - capW, imgY, bgWidth - capW, 0, capW, backgroundHeight);
                return;
            }
            // Narrow: left half and right half of the image.
            int imgY  = y - (bgHeight - glyphHeight) / 2;
            // Each half is half the width plus borderPad, taken from the image's left and right
            // edges: width 100 and borderPad 4 give 54-pixel halves covering x - 4 to x + 104.
            int halfW = width / 2 + borderPad;
            GfxUtil.drawImageRegion(g, bgImage, x - borderPad, imgY, 0, 0, halfW, backgroundHeight);
            GfxUtil.drawImageRegion(g, bgImage, x + halfW - borderPad, imgY, bgWidth - halfW, 0, halfW, backgroundHeight);
            return;
        }
        GfxUtil.setColor(g, bgColor);
        GfxUtil.fillRect(g, x - borderPad, y, width + borderPad + borderPad, glyphHeight);
        GfxUtil.setColor(g, borderColor);
        GfxUtil.drawRect(g, x - borderPad, y, width + borderPad + borderPad, glyphHeight);
    }

    // --- Text encoding ---

    public static char[] getGlyphChars(int stringId) {
        return GameController.strings[stringId].toCharArray();
    }

    public final String stringOf(int stringId) {
        return toStr(getGlyphChars(stringId));
    }

    /**
     * Maps each character to its charset position; at the first character missing from the charset
     * it stops, leaving the remaining entries 0, which is the first charset glyph.
     */
    public final char[] toChars(String str) {
        int len = str.length();
        char[] ch = new char[len];
        for (int i = 0; i < len; i++) {
            int idx = charset.indexOf(str.charAt(i));
            if (idx == -1) return ch;
            ch[i] = (char) idx;
        }
        return ch;
    }

    public final String toStr(char[] ch) {
        int len = ch.length;
        StringBuffer buf = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            buf.append(charset.charAt(ch[i]));
        }
        return new String(buf);
    }

    // --- Measurement ---

    public final int measure(char[] ch) {
        int sum = 0;
        for (int i = 0; i < ch.length; i++) {
            sum += glyphAdvance(ch[i]);
        }
        // Spacing follows every glyph but the last, so one letterSpacing comes off the sum: widths
        // 5, 6 and 7 with spacing 1 give 6 + 7 + 8 - 1 = 20.
        return sum - letterSpacing;
    }

    public final int measureString(String str) {
        return measure(toChars(str));
    }

    public final int measureText(int stringId) {
        return measure(getGlyphChars(stringId));
    }

    /** Returns the glyph width plus the letter spacing. */
    public final int glyphAdvance(int charIndex) {
        return glyphRects[charIndex][2] + letterSpacing;
    }

    public final int getLineHeight() { return glyphHeight; }
    public final int getBackgroundHeight() { return backgroundHeight; }

    // --- Blink ---

    public final void setBlinking(boolean on) {
        blinking = on;
    }

    // --- Loading ---

    private void load(String path) {
        try {
            InputStream in = ResourceReader.openResource(path);
            DataInputStream data = new DataInputStream(in);
            // Fields are read in resource order: charset, line height, spacing, glyph count, five
            // shorts per glyph, then the image byte count and the image bytes.
            charset = data.readUTF();
            glyphHeight = data.readShort();
            letterSpacing = data.readShort();
            int numGlyphs = data.readShort();
            glyphRects = new short[numGlyphs][5];
            for (int i = 0; i < numGlyphs; i++) {
                glyphRects[i][0] = data.readShort();
                glyphRects[i][1] = data.readShort();
                glyphRects[i][2] = data.readShort();
                glyphRects[i][3] = data.readShort();
                glyphRects[i][4] = data.readShort();
            }

            byte[] imgData = new byte[data.readShort()];
            // readFully takes the PNG even when the stream hands it over in several chunks; any
            // exception leaves the font partly loaded.
            data.readFully(imgData, 0, imgData.length);
            glyphImage = Image.createImage(imgData, 0, imgData.length);
            data.close();
            blinking = false;
        } catch(Exception ex) {}
    }

    /**
     * kernChars holds the escape character first, then the pair characters two by two;
     * kernCropSheet holds one frame per pair side by side, and a null sheet turns kerning off.
     */
    public final void setKerning(Image kernCropSheet, String kernChars) {
        kernImage = kernCropSheet;
        if (kernImage != null) {
            kernCount   = kernChars.length();
            escapeIndex = charset.indexOf(kernChars.charAt(0));
            kernPairs   = new int[kernCount];
            // kernStep = full sheet width divided by the number of frames.
            // The number of frames equals the pair char count, which is (kernCount-1)/2
            // (subtract the escape char, then divide by 2 for pairs of two chars).
            kernStep = GfxUtil.getImageWidth(kernImage) / ((kernCount - 1) / 2);
            pairHeight = GfxUtil.getImageHeight(kernImage);
            for (int i = 0; i < kernCount - 1; i++) {
                kernPairs[i] = charset.indexOf(kernChars.charAt(i + 1));
            }
        } else {
            // With kernCount 1 the pair search in drawChars runs zero times, and escapeIndex -1
            // matches no glyph.
            kernCount   = 1;
            escapeIndex = -1;
        }
    }

}
