package com.DalleNex;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    private int cursorX;

    private int textWidth;

    private int blockHeight;

    private int charSpacing;

    private boolean scrolling;

    private String charset;

    private int lineHeight;

    private Image glyphSheet;

    private short[][] glyphMetrics;

    private int ligatureLead;

    private int ligatureCount;

    private int ligatureWidth;

    private int ligatureHeight;

    private Image ligatureSheet;

    private int[] ligaturePairs;

    private int reserved = 0;

    private int margin;

    private int backgroundColor;

    private int outlineColor;

    private Image backgroundImage;

    private int cornerHeight;

    private Image overlayImage;

    private boolean showTiles = false;

    private int tileWidth;

    private Image tileImage;

    public BitmapFont(String s) {
        load(s);
    }

    /**
     * Draws an encoded glyph-index array at (x, y). Anchor bit 4 centres horizontally, bit 8
     * centres vertically and bit 2 right-aligns within the area. Framed text gets a backdrop drawn
     * before the glyphs so the glyphs land on top.
     */
    public final void drawText(Graphics g, char text[], int x, int y, int areaWidth, int areaHeight, int anchor, boolean framed) {
        int textWidth = measure(text);
        int height = lineHeight;
        if ((anchor & 0x4) == 4) {
            x += (areaWidth >> 1) - (textWidth >> 1);
        }
        if ((anchor & 0x8) == 8) {
            y += (areaHeight >> 1) - (height >> 1);
        }
        if ((anchor & 0x2) == 2) {
            x += areaWidth - textWidth;
        }
        int penX = x;
        int penY = y;
        char glyphs[] = text;
        Graphics g1 = g;
        BitmapFont font = this;
        boolean ligaturePending = false;
        int length = glyphs.length;
        font.cursorX = penX;
        font.textWidth = font.measure(glyphs);
        font.blockHeight = font.lineHeight;
        if (framed) {
            int measureTotal = font.measure(glyphs);
            int currX = penX;
            int currY = penY;
            Graphics g2 = g1;
            BitmapFont fontRef = font;
            Image bgImage;
            int bgWidth = CanvasUtil.imageWidth(bgImage = font.backgroundImage);
            int bgHeight = CanvasUtil.imageHeight(bgImage);
            if (bgImage != null) {
                // The frame image is treated as five equal columns. Text wider than 9/5 of the
                // image needs the middle three fifths repeated. For example, a 100-pixel image
                // tiles 60-pixel slices once the text exceeds 180 pixels.
                if (measureTotal > (bgWidth * 9) / 5) {
                    // Wide text: tile the middle of the frame image, then draw both end caps
                    int sliceSpan = bgWidth * 3 / 5;
                    int panelWidth = bgWidth / 5;
                    // The extra repetition covers the remainder of the integer division. The clip
                    // rectangle trims any overshoot.
                    int reps = measureTotal / sliceSpan + 1;
                    int frameY = currY - (bgHeight - fontRef.lineHeight) / 2;
                    CanvasUtil.pushClip(g2);
                    CanvasUtil.clipRect(g2, currX - panelWidth, currY - 2 * fontRef.margin, measureTotal, bgHeight + (fontRef.margin << 1));
                    for (int slice = 0; slice < reps; slice++) {
                        CanvasUtil.drawRegion(g2, bgImage, currX + slice * sliceSpan, frameY, panelWidth, 0, sliceSpan, fontRef.cornerHeight);
                    }
                    CanvasUtil.popClip(g2);
                    CanvasUtil.drawRegion(g2, bgImage, currX - fontRef.margin, frameY, 0, 0, panelWidth, fontRef.cornerHeight);
                    CanvasUtil.drawRegion(g2, bgImage, currX + measureTotal - panelWidth, frameY, bgWidth - panelWidth, 0, panelWidth, fontRef.cornerHeight);
                } else {
                    // For short text, the left half and right half of the image are drawn so the
                    // two halves meet at the text centre. Each half is as wide as half the text
                    // plus one margin.
                    currY -= (bgHeight - fontRef.lineHeight) / 2;
                    int half = measureTotal / 2 + fontRef.margin;
                    CanvasUtil.drawRegion(g2, bgImage, currX - fontRef.margin, currY, 0, 0, half, fontRef.cornerHeight);
                    CanvasUtil.drawRegion(g2, bgImage, currX + half - fontRef.margin, currY, bgWidth - half, 0, half, fontRef.cornerHeight);
                }
            } else {
                CanvasUtil.setColor(g2, fontRef.backgroundColor);
                CanvasUtil.fillRect(g2, currX - fontRef.margin, currY, measureTotal + fontRef.margin + fontRef.margin, fontRef.lineHeight);
                CanvasUtil.setColor(g2, fontRef.outlineColor);
                CanvasUtil.drawRect(g2, currX - fontRef.margin, currY, measureTotal + fontRef.margin + fontRef.margin, fontRef.lineHeight);
            }
            // Widens the recorded cursor span by the frame margin on both sides, so the stored
            // extent matches the drawn frame.
            font.cursorX -= font.margin;
            font.textWidth += font.margin + font.margin;
        }
        // Glyphs are drawn only when the low three device-flag bits are 3 or less, or when
        // scrolling is off.
        if ((Config.deviceFlags & 7) <= 3 || !font.scrolling) {
            int glyphYOffset = (font.lineHeight - font.ligatureHeight) / 2;
            for (int pos = 0; pos < length; pos++) {
                char ch = glyphs[pos];
                int advance = font.charWidth(ch);
                if (ch == font.ligatureLead) {
                    // Lead character marks that the next pair may be drawn as a ligature
                    ligaturePending = true;
                } else if (ligaturePending && pos + 1 < length) {
                    ligaturePending = false;
                    char next = glyphs[pos + 1];
                    int ligIndex = -1;
                    int p = 0;
                    // ligaturePairs holds ligatureCount-1 entries, and the scan stops before p
                    // reaches ligatureCount-2. The pair index p/2 selects the column in the
                    // ligature sheet.
                    while (p < font.ligatureCount - 2) {
                        if (font.ligaturePairs[p] == ch && font.ligaturePairs[p + 1] == next) {
                            ligIndex = p / 2;
                            break;
                        }
                        p += 2;
                    }
                    if (ligIndex != -1) {
                        CanvasUtil.drawRegion(g1, font.ligatureSheet, penX, penY + glyphYOffset, ligIndex * font.ligatureWidth, 0, font.ligatureWidth, font.ligatureHeight);
                        penX += font.ligatureWidth + font.charSpacing;
                        // Skips the second character of the pair, because the ligature image
                        // already drew it.
                        pos++;
                    } else {
                        font.drawGlyph(g1, ch, penX, penY);
                        penX += advance;
                    }
                } else {
                    font.drawGlyph(g1, ch, penX, penY);
                    penX += advance;
                }
            }
            if (font.showTiles) {
                // Rewinds penX to the start of the text, so the tile strip covers exactly the text
                // that was just drawn.
                penX -= font.measure(glyphs);
                int drawLimit = font.measure(glyphs);
                int drawOffset = font.blockHeight;
                int tileSpan = drawLimit;
                int tileY = penY;
                int tileX = penX;
                Graphics g3 = g1;
                BitmapFont font1 = font;
                if (font.tileImage != null) {
                    CanvasUtil.pushClip(g3);
                    CanvasUtil.clipRect(g3, tileX, tileY, tileSpan, drawOffset);
                    for (int tile = 0; tile * font1.tileWidth < tileSpan; tile++) {
                        CanvasUtil.drawImage(g3, font1.tileImage, tileX + tile * font1.tileWidth, tileY);
                    }
                    CanvasUtil.popClip(g3);
                }
            }
        }
    }

    public final void drawTextString(Graphics g, String s, int x, int y, int areaWidth, int areaHeight, int anchor, boolean framed) {
        drawText(g, encode(s), x, y, areaWidth, areaHeight, anchor, framed);
    }

    public final void drawTextById(Graphics g, int id, int x, int y, int areaWidth, int areaHeight, int anchor, boolean framed) {
        drawText(g, getStringChars(id), x, y, areaWidth, areaHeight, anchor, framed);
    }

    /**
     * Draws text with arrow markers around the character at index selected. The marker image holds
     * four equal columns: left, right, up and down. Left and right arrows are omitted at the first
     * and last positions.
     */
    public final void drawSelectedChar(Graphics g, Image image, char text[], int x, int y, int width, int selected) {
        int lineHeight = this.lineHeight;
        int length = text.length;
        int startX = x;
        int endX = x + width;
        int halfSheet = CanvasUtil.imageWidth(image) / 4;
        int sheetHeight = CanvasUtil.imageHeight(image);
        int yOff = (lineHeight >> 1) - (sheetHeight >> 1);
        int idx = 0;
        for (int pos = 0; pos < length; pos++) {
            char ch = text[idx];
            int advance = charWidth(ch);
            drawGlyph(g, ch, x, y);
            if (pos == selected) {
                // Arrow markers around the selected character
                int offset = (advance >> 1) - (halfSheet >> 1);
                CanvasUtil.drawRegion(g, image, x + offset, y - sheetHeight, halfSheet << 1, 0, halfSheet, sheetHeight);
                CanvasUtil.drawRegion(g, image, x + offset, y + lineHeight, halfSheet * 3, 0, halfSheet, sheetHeight);
                if (pos != 0) CanvasUtil.drawRegion(g, image, startX - halfSheet, y + yOff, 0, 0, halfSheet, sheetHeight);
                if (pos < length - 1) CanvasUtil.drawRegion(g, image, endX, y + yOff, halfSheet, 0, halfSheet, sheetHeight);
            }
            x += advance;
            idx++;
        }
    }

    private void drawGlyph(Graphics g, int glyph, int x, int y) {
        // Source rectangle values are masked to unsigned. The fifth value stays signed because it
        // is a vertical offset that may be negative.
        int sx = glyphMetrics[glyph][0] & 0xffff;
        int sy = glyphMetrics[glyph][1] & 0xffff;
        int sw = glyphMetrics[glyph][2] & 0xffff;
        int sh = glyphMetrics[glyph][3] & 0xffff;
        int dy = glyphMetrics[glyph][4];
        CanvasUtil.drawRegion(g, glyphSheet, x, y + dy, sx, sy, sw, sh);
    }

    public static char[] getStringChars(int id) {
        return Config.strings[id].toCharArray();
    }

    public final String getText(int id) {
        return decode(getStringChars(id));
    }

    /**
     * Maps each character to its index in the charset. At the first character that is not in the
     * charset, encoding stops and the remaining slots stay 0.
     */
    public final char[] encode(String s) {
        int len = s.length();
        char out[] = new char[len];
        for (int i = 0; i < len; i++) {
            int idx = charset.indexOf(s.charAt(i));
            if (idx == -1) {
                break;
            }
            out[i] = (char) idx;
        }

        return out;
    }

    public final String decode(char text[]) {
        int len = text.length;
        StringBuffer sb = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            sb.append(charset.charAt(text[i]));
        }

        return new String(sb);
    }

    public final void setColors(int fillColor, int lineColor) {
        // Margin is 2% of the screen width. For example, a 240-pixel screen gives a margin of 4.
        int newMargin = (CanvasUtil.getScreenWidth() << 1) / 100;
        margin = newMargin;
        backgroundColor = fillColor;
        outlineColor = lineColor;
        backgroundImage = null;
        cornerHeight = lineHeight;
    }

    /**
     * The passed image is not used. The local image is always null, so this always falls back to
     * the fixed solid colours.
     */
    public final void setBackground(Image bg) {
        int i = (CanvasUtil.getScreenWidth() << 1) / 100;
        Image image = null;
        margin = i;

        if (image != null) {
            backgroundImage = image;
            CanvasUtil.imageWidth(image);
            cornerHeight = CanvasUtil.imageHeight(image);
            return;
        }
        setColors(6688533, 6821480);
    }

    public final void clearOverlay(Image image) {
        overlayImage = null;
    }

    /**
     * Subtracts one charSpacing because there is no gap after the last glyph. An empty array
     * returns -charSpacing.
     */
    public final int measure(char text[]) {
        int sum = 0;
        int len = text.length;
        for (int i = 0; i < len; i++) {
            sum += charWidth(text[i]);
        }

        return sum - charSpacing;
    }

    public final int measureText(String s) {
        return measure(encode(s));
    }

    public final int measureId(int id) {
        return measure(getStringChars(id));
    }

    /**
     * Glyph width plus the inter-character spacing, which is the pen advance per glyph.
     */
    public final int charWidth(int glyph) {
        return glyphMetrics[glyph][2] + charSpacing;
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    public final int getRowHeight() {
        return cornerHeight;
    }

    public final void setTile(Image image) {
        tileImage = image;
        tileWidth = CanvasUtil.imageWidth(image);
        CanvasUtil.imageHeight(image);
    }

    /**
     * Tiles cannot be enabled until a tile image has been set.
     */
    public final void setShowTiles(boolean flag) {
        showTiles = flag;
        if (tileImage == null) {
            showTiles = false;
        }
    }

    public final void setScrolling(boolean flag) {
        scrolling = flag;
    }

    /**
     * Any read or decode failure is swallowed, which leaves the fields unset. A single read call
     * may return fewer bytes than imageSize.
     */
    private void load(String s) {
        try {
            InputStream is = ResourceReader.openResource(s);
            DataInputStream dis = new DataInputStream(is);

            // Layout: charset, line height, spacing, glyph table, then the glyph sheet image bytes
            charset = dis.readUTF();
            lineHeight = dis.readShort();
            charSpacing = dis.readShort();

            short glyphCount = dis.readShort();
            glyphMetrics = new short[glyphCount][5];
            for (int i = 0; i < glyphCount; i++) {
                glyphMetrics[i][0] = dis.readShort();
                glyphMetrics[i][1] = dis.readShort();
                glyphMetrics[i][2] = dis.readShort();
                glyphMetrics[i][3] = dis.readShort();
                glyphMetrics[i][4] = dis.readShort();
            }

            int imageSize = dis.readShort();
            byte imageData[] = new byte[imageSize];
            dis.read(imageData, 0, imageSize);
            glyphSheet = Image.createImage(imageData, 0, imageData.length);
            dis.close();
            scrolling = false;
        } catch (Exception e) {
        }
    }

    /**
     * ligatureWidth divides the sheet width by the pair count, so s needs at least three
     * characters to avoid dividing by zero. With a null sheet, a lead of -1 never matches a
     * character.
     */
    public final void setLigatures(Image lig, String s) {
        ligatureSheet = lig;
        if (lig != null) {
            // First character is the lead marker, the rest are character pairs
            ligatureCount = s.length();
            ligatureLead = charset.indexOf(s.charAt(0));
            ligaturePairs = new int[ligatureCount];
            int maxPairs = (ligatureCount - 1) / 2;
            ligatureWidth = CanvasUtil.imageWidth(ligatureSheet) / maxPairs;
            ligatureHeight = CanvasUtil.imageHeight(ligatureSheet);
            for (int i = 0; i < ligatureCount - 1; i++) {
                ligaturePairs[i] = charset.indexOf(s.charAt(i + 1));
            }

        } else {
            ligatureCount = 1;
            ligatureLead = -1;
        }
    }
}
