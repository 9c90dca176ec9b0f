/*
 * Wraps a char array into lines measured with a BitmapFont, scrolls them vertically, or page by
 * page in mode 2, and paints the visible lines with an optional scrollbar and blinking arrows.
 * wrapLines stores each line as a packed start and length into text and sets totalHeight; paint
 * returns at once while lines is null. scroll is driven by key codes on each call and updates
 * scrollOffset and arrowFlags. paint reads those values to offset the lines, place the scrollbar
 * thumb and choose which arrows to draw.
 */
package com.DalleNex;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ScrollableText {
    private BitmapFont font;
    /**
     * Integer entries with the line's start index in the high 16 bits and its length in the low 16
     * bits, both indexing into text.
     */
    private Vector lines;
    public char[] text;
    public int textAlign;
    public int mode;
    /**
     * When not -1, paint cuts lines off at this character index; wrapLines resets it to -1.
     */
    private int textLimit;
    private int width;
    private int height;
    private boolean dirty;
    private int originX;
    private int originY;
    /**
     * Font line height times the number of wrapped lines, compared with height to decide whether
     * scrolling is possible.
     */
    private int totalHeight;
    /**
     * Fixed-point speed with 4 fractional bits, added to scrollOffset on each non-paged scroll
     * call and decayed toward zero.
     */
    private int scrollSpeed;
    private int scrollOffset;
    private int arrowFlags;
    private int fillColor;
    private int outlineColor;
    private boolean scrollbarEnabled;
    private int scrollbarWidth;
    private int scrollbarOffsetX;
    private int scrollbarHeight;
    private int scrollbarOffsetY;
    public int upArrowX;
    public int upArrowY;
    public int downArrowX;
    public int downArrowY;
    public Image arrowImage;
    public boolean showArrows;

    /**
     * Sets a disabled scrollbar with width 4 and offset 3 and an alignment of 4, then wraps chars
     * right away in the given area.
     */
    public ScrollableText(BitmapFont fontRenderer, char[] chars, int x, int y, int width, int height, int reserved) {
        this.font = fontRenderer;
        this.textLimit = -1;
        this.dirty = true;
        setScrollbar(false, 4, 3, 65535, 255);
        this.textAlign = 4;
        this.text = chars;
        wrapLines(x, y, width, height);
    }

    /**
     * text and lines stay null here, so paint draws nothing until text is set and wrapLines runs.
     */
    public ScrollableText(BitmapFont fontRenderer) {
        setScrollbar(false, 4, 3, 65535, 255);
        this.font = fontRenderer;
        this.textLimit = -1;
        this.dirty = true;
    }

    private void resetScroll() {
        this.scrollSpeed = 0;
        this.scrollOffset = 0;
    }

    public final void wrapLines(int x, int y, int width, int height) {
        this.originX = x;
        this.originY = y;
        this.width = width;
        this.height = height;
        int maxWidth = width;
        char[] chars = this.text;
        this.text = null;
        this.lines = null;
        this.textLimit = -1;
        this.dirty = true;
        resetScroll();
        try {
            this.text = chars;
            this.lines = new Vector(10);
            int breakAt = -1;
            int lineStart = 0;
            int lineWidth = 0;
            int end = this.textLimit;
            boolean forceBreak = false;
            // dirty was set true just above, so the whole array is wrapped.
            if (end < 0 || end > chars.length || this.dirty) {
                end = chars.length;
            }
            int index;
            for (index = 0; index < end; index++) {
                char c = chars[index];
                // 0 marks a possible break point, 1 forces a line break
                if (c == 0) {
                    breakAt = index;
                }
                if (c == 1) {
                    forceBreak = true;
                }
                // A forced break sets the width to the limit so the width test below ends the line
                // at this character.
                if (forceBreak) {
                    lineWidth = maxWidth;
                    breakAt = -1;
                }
                int charWidth = this.font.glyphAdvance(c);
                if (charWidth < 0) {
                    charWidth = 0;
                }
                lineWidth += charWidth;
                // lineWidth already includes c, yet the test adds it again and reserves one more
                // character width plus 1. With maxWidth 100 and 8-pixel characters, a line breaks
                // once lineWidth reaches 83.
                if (lineWidth + charWidth >= (maxWidth - charWidth) - 1) {
                    // each line is stored as (start << 16) + length
                    if (breakAt != -1) {
                        // The break character itself is left out of both lines. Setting index back
                        // to breakAt makes the loop re-measure from the character after it.
                        this.lines.addElement(new Integer((lineStart << 16) + (breakAt - lineStart)));
                        lineStart = breakAt + 1;
                        index = breakAt;
                        breakAt = -1;
                    } else if (forceBreak) {
                        this.lines.addElement(new Integer((lineStart << 16) + (index - lineStart)));
                        forceBreak = false;
                        lineStart = index + 1;
                    } else {
                        // With no break point, the current character starts the next line.
                        this.lines.addElement(new Integer((lineStart << 16) + (index - lineStart)));
                        lineStart = index;
                    }
                    lineWidth = 0;
                }
            }
            // Adds whatever text is left after the last break.
            if (lineStart < index) {
                this.lines.addElement(new Integer((lineStart << 16) + (index - lineStart)));
            }
            resetScroll();
            this.lines.trimToSize();
            this.totalHeight = this.font.getLineHeight() * this.lines.size();
            this.scrollOffset = 0;
            this.arrowFlags = 2;
            // When the text fits in the height, no arrows are flagged.
            if (this.totalHeight - this.height <= 0) {
                this.arrowFlags = 0;
            }
        } catch (Exception e) {
            // missing text leaves the layout unfinished
            return;
        }
    }

    /**
     * Mode 2 pages with keys -4 and -3 by the whole lines that fit: height 50 with line height 12
     * steps 48. Otherwise, key -2 adds 256 to the speed and -1 subtracts 256. The offset moves by
     * speed >> 4 and the speed decays by 64 per call, so one press moves 16 + 12 + 8 + 4 = 40
     * pixels over four calls.
     */
    public final int scroll(int key) {
        int maxOffset = this.totalHeight - this.height;
        if (this.mode == 2) {
            if (key == -4) {
                if (this.scrollOffset < this.totalHeight - this.height) {
                    this.scrollOffset += this.height / this.font.getLineHeight() * this.font.getLineHeight();
                }
            } else if (key == -3) {
                if (this.scrollOffset > 0) {
                    this.scrollOffset -= this.height / this.font.getLineHeight() * this.font.getLineHeight();
                }
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
            }
        } else {
            if (maxOffset > 0) {
                if (key == -2) {
                    if (this.scrollSpeed < 256) {
                        this.scrollSpeed += 256;
                    }
                } else if (key == -1 && this.scrollSpeed > -256) {
                    this.scrollSpeed -= 256;
                }
            } else {
                this.scrollSpeed = 0;
                this.scrollOffset = 0;
            }
            if (maxOffset > 0) {
                this.scrollOffset += this.scrollSpeed >> 4;
                if (this.scrollSpeed > 0) {
                    this.scrollSpeed -= 64;
                } else if (this.scrollSpeed < 0) {
                    this.scrollSpeed += 64;
                } else {
                    this.scrollSpeed = 0;
                }
                // Hitting either end clamps the offset and stops the motion.
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                    this.scrollSpeed = 0;
                } else if (this.scrollOffset > maxOffset) {
                    this.scrollOffset = maxOffset;
                    this.scrollSpeed = 0;
                }
            }
        }
        // bit 1: can scroll back, bit 2: can scroll forward
        int flags;
        // At the top only forward is flagged (2), at the bottom only back (1), and in between both
        // (3).
        if (this.scrollOffset <= 0) {
            flags = 2;
        } else if (this.scrollOffset <= 0 || this.scrollOffset >= maxOffset) {
            flags = 1;
        } else {
            flags = 3;
        }
        if (this.totalHeight - this.height <= 0) {
            flags = 0;
        }
        this.arrowFlags = flags;
        return flags;
    }

    public final void paint(Graphics graphics) {
        if (this.lines == null) {
            return;
        }
        int top = this.originY;
        // Text shorter than the area is centred vertically.
        if (this.totalHeight - this.height < 0) {
            top += (this.height - this.totalHeight) / 2;
        }
        GfxUtil.pushClip(graphics);
        GfxUtil.setClipRect(graphics, this.originX, top, this.width, this.height);
        int visibleHeight = this.height;
        // In mode 2, lines starting within lineHeight - 2 pixels of the bottom are not drawn.
        if (this.mode == 2 && this.totalHeight > this.scrollOffset) {
            visibleHeight -= this.font.getLineHeight() - 2;
        }
        for (int line = 0; line < this.lines.size(); line++) {
            int lineY = (line * this.font.getLineHeight()) - this.scrollOffset;
            // Only lines that overlap the visible band are unpacked and drawn.
            if ((-this.font.getLineHeight()) < lineY && lineY < visibleHeight) {
                int packed = ((Integer) this.lines.elementAt(line)).intValue();
                int start = packed >> 16;
                int length = packed & 65535;
                if (this.textLimit != -1 && start + length > this.textLimit) {
                    length = this.textLimit - start;
                }
                if (length > 0) {
                    // The line's characters are copied out because drawAligned takes a whole
                    // array.
                    char[] chars = new char[length];
                    System.arraycopy(this.text, start, chars, 0, length);
                    this.font.drawAligned(graphics, chars, this.originX, top + lineY, this.width, this.height, this.textAlign, false);
                }
            }
        }
        GfxUtil.popClip(graphics);
        if (this.mode == 2) {
            if (this.scrollbarEnabled && this.arrowFlags != 0) {
                int pages = 0;
                // Mode 2 draws a horizontal bar under the text. The thumb width is width / pages
                // and it moves one thumb per page. With width 120, three 48-pixel pages and offset
                // 96, the ratio is 21845, giving a thumb 39 wide at originX + 79.
                int pageHeight = this.height / this.font.getLineHeight() * this.font.getLineHeight();
                for (int offset = 0; offset < this.totalHeight; offset += pageHeight) {
                    pages++;
                }
                int ratio = (this.height << 16) / (pages * this.height);
                int thumbWidth = (this.width * ratio) >> 16;
                int thumbX = ((this.scrollOffset * this.width / pageHeight * ratio) >> 16) + this.originX;
                GfxUtil.fillRectColor(graphics, thumbX, this.originY + this.scrollbarOffsetY + this.height + 1, thumbWidth, this.scrollbarHeight - 1, this.fillColor);
                GfxUtil.drawRectColor(graphics, thumbX, this.originY + this.scrollbarOffsetY + this.height, thumbWidth, this.scrollbarHeight, this.outlineColor);
            }
        } else if (this.scrollbarEnabled && this.arrowFlags != 0) {
            // The vertical bar sits to the right of the text, with a thumb that scales by height /
            // totalHeight in 16.16 fixed point. With height 60 and totalHeight 180, the thumb is
            // 19 high and sits at originY + 19 when the offset is 60.
            int ratio = (this.height << 16) / this.totalHeight;
            int thumbHeight = (this.height * ratio) >> 16;
            int thumbY = ((this.scrollOffset * ratio) >> 16) + this.originY;
            GfxUtil.fillRectColor(graphics, this.originX + this.scrollbarOffsetX + this.width + 1, thumbY, this.scrollbarWidth - 1, thumbHeight, this.fillColor);
            GfxUtil.drawRectColor(graphics, this.originX + this.scrollbarOffsetX + this.width, thumbY, this.scrollbarWidth, thumbHeight, this.outlineColor);
        }
        // arrows blink with the frame counter
        if ((GameController.frameCount & 7) <= 3 && this.showArrows && this.arrowImage != null) {
            // Mode 2 draws rotated arrows centred on the left and right edges, then returns before
            // the vertical arrows.
            if (this.mode == 2) {
                int leftX = this.originX;
                int rightX = this.originX + this.width;
                int middleY = this.originY + (this.height >> 1);
                if ((this.arrowFlags & 1) == 1) {
                    GfxUtil.drawImageTransformed(graphics, this.arrowImage, leftX, middleY, Graphics.VCENTER | Graphics.RIGHT, Sprite.TRANS_ROT270);
                }
                if ((this.arrowFlags & 2) == 2) {
                    GfxUtil.drawImageTransformed(graphics, this.arrowImage, rightX, middleY, Graphics.VCENTER | Graphics.LEFT, Sprite.TRANS_ROT90);
                }
                return;
            }
            // Vertical arrows sit above and below the area's horizontal centre, shifted by the
            // public arrow offsets.
            int centerX = this.originX + (this.width >> 1);
            int topY = this.originY;
            int bottomY = this.originY + this.height;
            if ((this.arrowFlags & 1) == 1) {
                GfxUtil.drawImageTransformed(graphics, this.arrowImage, centerX + this.upArrowX, topY + this.upArrowY, Graphics.BOTTOM | Graphics.HCENTER, Sprite.TRANS_NONE);
            }
            if ((this.arrowFlags & 2) == 2) {
                GfxUtil.drawImageTransformed(graphics, this.arrowImage, centerX + this.downArrowX, bottomY + this.downArrowY, Graphics.TOP | Graphics.HCENTER, Sprite.TRANS_ROT180);
            }
        }
    }

    /**
     * Leaves scrollbarHeight and scrollbarOffsetY untouched; setScrollbarBounds sets those, and
     * the mode 2 bar uses them.
     */
    public final void setScrollbar(boolean enabled, int barWidth, int barOffsetX, int outlineColor, int fillColor) {
        this.scrollbarEnabled = enabled;
        this.scrollbarWidth = barWidth;
        this.scrollbarOffsetX = barOffsetX;
        this.outlineColor = outlineColor;
        this.fillColor = fillColor;
    }

    public final void setScrollbarBounds(int barWidth, int barOffsetX, int barHeight, int barOffsetY) {
        this.scrollbarHeight = barHeight;
        this.scrollbarOffsetY = barOffsetY;
        this.scrollbarWidth = barWidth;
        this.scrollbarOffsetX = barOffsetX;
    }
}
