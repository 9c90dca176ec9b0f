/*
 * Wraps a char array into lines that fit the view width, keeps them as packed start and length
 * pairs, and shows them in a clipped rectangle with a scroll bar and blinking arrows. setBounds
 * does the wrapping and sets totalHeight; updateScroll moves scrollPosition for one key code and
 * returns scrollState; paint uses lines, scrollPosition and scrollState to draw. With
 * scrollDirection 2 the left and right keys page sideways by whole screens of lines, otherwise the
 * text scrolls vertically with a velocity that decays over later calls. scrollState is 0 when the
 * text fits; otherwise bit 1 marks room to scroll back and bit 2 room to scroll on.
 */
package com.DalleNex;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Scrollable text viewer - supports paragraph and vertical scrolling with customizable scroll bar */
public final class ScrollText {
    private BitmapFont font;
    public char[] text;
    /**
     * When not -1, paint cuts lines off at this many characters; setBounds resets it to -1.
     */
    private int maxChars;
    /**
     * setBounds sets this true, which makes the wrap cover the whole text.
     */
    private boolean needsRelayout;
    public Image arrowImage;
    public boolean showArrows;
    private Vector lines;
    public int alignment;
    private int x;
    private int y;
    private int viewWidth;
    private int viewHeight;
    /**
     * Number of lines times the font's line height, in pixels.
     */
    private int totalHeight;
    /**
     * Pixels scrolled from the top, kept within 0 and totalHeight - viewHeight by vertical
     * scrolling.
     */
    private int scrollPosition;
    private boolean barEnabled;
    private int scrollState;
    private int barWidth;
    private int barHeight;
    private int barOffsetX;
    private int barOffsetY;
    private int barColorLight;
    private int barColorShadow;
    public  int upArrowX;
    public  int upArrowY;
    public  int downArrowX;
    public  int downArrowY;
    /**
     * In sixteenths of a pixel per call: 256 moves 16 pixels.
     */
    private int scrollVelocity;
    /**
     * 2 pages sideways with the left and right keys; any other value scrolls vertically.
     */
    public int scrollDirection;

    /** Full constructor - style + text + bounds */
    public ScrollText(BitmapFont font, char[] text, int x, int y, int width, int height, int type) {
        this.font = font;
        this.maxChars = -1;
        this.needsRelayout = true;
        // The bar starts hidden, 4 pixels wide, 3 pixels right of the view.
        this.setScrollBarStyle(false, 4, 3, 65535, 255);
        // The style-only constructor leaves alignment at 0.
        this.alignment = 4;
        this.text = text;
        // setBounds wraps whatever text holds, so text is assigned just before it.
        this.setBounds(x, y, width, height);
    }

    /** Style-only constructor - call setBounds + text setter after */
    public ScrollText(BitmapFont font) {
        // lines stays null here, so paint draws nothing until setBounds runs; text must be set
        // before that call, since setBounds wraps the current text.
        this.setScrollBarStyle(false, 4, 3, 65535, 255);
        this.font = font;
        this.maxChars = -1;
        this.needsRelayout = true;
    }

    private void resetScroll() {
        this.scrollPosition = 0;
        this.scrollVelocity = 0;
    }

    /** Recalculate text layout within bounds - wraps lines and updates total height */
    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.viewWidth = width;
        this.viewHeight = height;
        // Fields are reset before wrapping, so any exception in the wrap leaves an empty line list
        // instead of the old lines.
        char[] oldText = this.text;
        this.text = null;
        this.lines = null;
        this.maxChars = -1;
        this.needsRelayout = true;
        this.resetScroll();
        int linePixelWidth = width;
        char[] textData = oldText;
        try {
            this.text = textData;
            // Each line is stored as (start << 16) + length
            this.lines = new Vector(10);
            int lastBreak = -1;
            int lineStart = 0;
            int lineWidth = 0;
            int end = this.maxChars;
            int forceBreak = 0;
            // needsRelayout was just set, so end is always the full text length; with null text
            // this length read throws, is swallowed, and lines stays empty.
            if(end < 0 || end > textData.length || this.needsRelayout) {
                end = textData.length;
            }

            int position;
            for(position = 0; position < end; ++position) {
                char ch;
                // A 0 char records the last place a line may be broken; a 1 char forces a break.
                if((ch = textData[position]) == 0) {
                    lastBreak = position;
                }

                if(ch == 1) {
                    forceBreak = 1;
                }

                if(forceBreak != 0) {
                    // The width is set to the full line so the test below wraps at this character.
                    lineWidth = linePixelWidth;
                    lastBreak = -1;
                }

                int glyphWidth;
                if((glyphWidth = this.font.glyphAdvance(ch)) < 0) {
                    glyphWidth = 0;
                }

                // The test leaves room for about two more glyphs: with a 100-pixel line and
                // 6-pixel glyphs it wraps once the width including this glyph reaches 87.
                if((lineWidth += glyphWidth) + glyphWidth >= linePixelWidth - glyphWidth - 1) {

                    // Wrap: break after the last break character if there was one, else hard-wrap at current position
                    if(lastBreak != -1) {

                        // Commit line up to the break character, resume after it
                        this.lines.addElement(new Integer((lineStart << 16) + (lastBreak - lineStart)));
                        // The loop's increment moves on to lineStart, so the new line is measured
                        // from its first character.
                        lineStart = lastBreak + 1;
                        position = lastBreak;
                        lastBreak = -1;
                    } else if(forceBreak != 0) {

                        // Forced line break: commit up to the current character and continue after it
                        this.lines.addElement(new Integer((lineStart << 16) + (position - lineStart)));
                        // Clearing forceBreak lets later lines wrap by width again; the forcing
                        // char ends one line and the next starts after it, so it is never drawn.
                        forceBreak = 0;
                        lineStart = position + 1;
                    } else {

                        // Hard wrap at current position, continue from there
                        this.lines.addElement(new Integer((lineStart << 16) + (position - lineStart)));
                        // The current char begins the next line.
                        lineStart = position;
                    }

                    lineWidth = 0;
                }
            }

            // Flush remaining text as final line
            if(lineStart < position) {
                // position equals end here, so the last line runs to the end of the text.
                this.lines.addElement(new Integer((lineStart << 16) + (position - lineStart)));
            }

            this.resetScroll();
            // Drops the spare slots left from the initial capacity of 10.
            this.lines.trimToSize();
            this.totalHeight = this.font.getLineHeight() * this.lines.size();
            this.font.getLineHeight();
            this.scrollPosition = 0;
            // A fresh layout starts at the top, where state 2 shows only the forward arrow, or
            // state 0 when all lines fit.
            this.scrollState = 2;
            if(this.totalHeight - this.viewHeight <= 0) {
                this.scrollState = 0;
            }
        }
        catch (Exception e) {
        }
    }

    /** Apply scroll input and return scroll state. Handles both paragraph and vertical modes */
    public final int updateScroll(int keyCode) {
        // How far down the last line can be brought; zero or less means the text fits.
        int maxScroll = this.totalHeight - this.viewHeight;
        if(this.scrollDirection == 2) {
            // Paging steps by the whole lines that fit the view: viewHeight 50 with 12-pixel lines
            // steps 48 pixels, and a step is taken only while short of maxScroll.
            if(keyCode == -4) {
                if(this.scrollPosition < this.totalHeight - this.viewHeight) {
                    int pageLines = this.viewHeight / this.font.getLineHeight();
                    this.scrollPosition += pageLines * this.font.getLineHeight();
                }
            } else if(keyCode == -3) {
                if(this.scrollPosition > 0) {
                    int pageLines = this.viewHeight / this.font.getLineHeight();
                    this.scrollPosition -= pageLines * this.font.getLineHeight();
                }

                if(this.scrollPosition < 0) {
                    this.scrollPosition = 0;
                }
            }
        } else {
            if(maxScroll > 0) {
                // The velocity is raised only while below 256 (or above -256 for up), so a held
                // key keeps the speed under 512 either way.
                if(keyCode == -2) {
                    if(this.scrollVelocity < 256) {
                        this.scrollVelocity += 256;
                    }
                } else if(keyCode == -1 && this.scrollVelocity > -256) {
                    this.scrollVelocity -= 256;
                }
            } else {
                // Text that fits never scrolls.
                this.scrollVelocity = 0;
                this.scrollPosition = 0;
            }

            if(maxScroll > 0) {
                // One press moves 16 pixels at once; later calls without a key lower the velocity
                // by 64 each, moving 12, 8 and 4 more, 40 pixels in all.
                this.scrollPosition += this.scrollVelocity >> 4;
                if(this.scrollVelocity > 0) {
                    this.scrollVelocity -= 64;
                } else if(this.scrollVelocity < 0) {
                    this.scrollVelocity += 64;
                } else {
                    this.scrollVelocity = 0;
                }

                // Reaching either end zeroes the velocity so it stops pushing.
                if(this.scrollPosition < 0) {
                    this.scrollPosition = 0;
                    this.scrollVelocity = 0;
                } else if(this.scrollPosition > maxScroll) {
                    this.scrollPosition = maxScroll;
                    this.scrollVelocity = 0;
                }
            }
        }

        // State 2 at the top, 3 in between, 1 at or past maxScroll, 0 when the text fits; with
        // maxScroll 100, position 40 gives 3.
        int state = 1;
        if(this.scrollPosition <= 0) {
            state = 2;
        } else if(this.scrollPosition > 0 && this.scrollPosition < maxScroll) {
            state = 3;
        }

        if(this.totalHeight - this.viewHeight <= 0) {
            state = 0;
        }

        this.scrollState = state;
        return state;
    }

    /** Render scrolled text with optional scroll bar and directional arrows */
    public final void paint(Graphics g) {
        // lines is null until setBounds runs.
        if(this.lines == null) {
            return;
        }

        int drawY = this.y;
        if(this.totalHeight - this.viewHeight < 0) {
            // Text shorter than the view is centred: viewHeight 100 and totalHeight 36 start it 32
            // pixels lower.
            drawY += (this.viewHeight - this.totalHeight) / 2;
        }
        // The clip is saved and restored around the text so the bar and arrows can draw outside
        // the view.
        GfxUtil.pushClip(g);
        GfxUtil.setClipRect(g, this.x, drawY, this.viewWidth, this.viewHeight);
        int visibleHeight = this.viewHeight;
        if(this.scrollDirection == 2) {
            if(this.totalHeight > this.scrollPosition) {
                // When paging, a line whose bottom would fall more than a pixel below the view is
                // hidden and left for the next page: with viewHeight 50 and 12-pixel lines, lines
                // at 0 to 36 show and the one at 48 starts the next page.
                visibleHeight -= this.font.getLineHeight() - 2;
            }
        }

        for(int i = 0; i < this.lines.size(); ++i) {
            int lineY = i * this.font.getLineHeight() - this.scrollPosition;
            // A line is drawn if any part is above visibleHeight, including one partly scrolled
            // off the top.
            if(-this.font.getLineHeight() < lineY && lineY < visibleHeight) {
                int packed;
                // Unpacks the start from the high 16 bits and the length from the low 16.
                int lineStart = (packed = ((Integer)this.lines.elementAt(i)).intValue()) >> 16;
                int length = packed & '\uffff';
                if(this.maxChars != -1 && lineStart + length > this.maxChars) {
                    length = this.maxChars - lineStart;
                }

                if(length > 0) {
                    char[] chars = new char[length];
                    System.arraycopy(this.text, lineStart, chars, 0, length);
                    this.font.drawAligned(g, chars, this.x, drawY + lineY, this.viewWidth, this.viewHeight, this.alignment, false);
                }
            }
        }

        GfxUtil.popClip(g);
        if(this.scrollDirection == 2) {
            if(this.barEnabled && this.scrollState != 0) {
                // The bar splits the view width by the page count. Example: totalHeight 120 with
                // 48-pixel pages gives 3 pages, so scale is a third in 16.16 fixed point; a
                // 90-pixel view gets a 29-pixel bar, which at scrollPosition 48 starts 29 pixels
                // in.
                int pageCount = 0;
                int pageStep = this.viewHeight / this.font.getLineHeight() * this.font.getLineHeight();
                for(int offset = 0; offset < this.totalHeight; offset += pageStep) {
                    ++pageCount;
                }

                int scale = (this.viewHeight << 16) / (pageCount * this.viewHeight);
                int barSize = this.viewWidth * scale >> 16;
                int barX = (this.scrollPosition * this.viewWidth / pageStep * scale >> 16) + this.x;
                // The shadow outline sits one pixel lower and the light fill is drawn over it.
                GfxUtil.drawRectColor(g, barX, this.y + this.barOffsetY + this.viewHeight + 1, barSize, this.barHeight - 1, this.barColorShadow);
                GfxUtil.fillRectColor(g, barX, this.y + this.barOffsetY + this.viewHeight, barSize, this.barHeight, this.barColorLight);
            }
        } else if(this.barEnabled && this.scrollState != 0) {
            // scale is viewHeight / totalHeight in 16.16 fixed point: 100 over 400 gives a
            // 25-pixel bar, placed 75 pixels down at scrollPosition 300.
            int scale = (this.viewHeight << 16) / this.totalHeight;
            int barSize = this.viewHeight * scale >> 16;
            int barY = (this.scrollPosition * scale >> 16) + this.y;
            GfxUtil.drawRectColor(g, this.x + this.barOffsetX + this.viewWidth + 1, barY, this.barWidth - 1, barSize, this.barColorShadow);
            GfxUtil.fillRectColor(g, this.x + this.barOffsetX + this.viewWidth, barY, this.barWidth, barSize, this.barColorLight);
        }

        // Arrows blink, showing for 4 of every 8 frames, and each appears only while its bit of
        // scrollState is set.
        if((GameController.frameCount & 7) <= 3 && this.showArrows && this.arrowImage != null) {
            if(this.scrollDirection == 2) {
                int leftX = this.x;
                int rightX = this.x + this.viewWidth;
                int arrowY = this.y + (this.viewHeight >> 1);
                if((this.scrollState & 1) == 1) {
                    // The anchor puts the arrow just outside the view, its right edge on the left
                    // border.
                    GfxUtil.drawImageTransformed(g, this.arrowImage, leftX, arrowY, Graphics.RIGHT | Graphics.VCENTER, Sprite.TRANS_ROT270);
                }

                if((this.scrollState & 2) == 2) {
                    GfxUtil.drawImageTransformed(g, this.arrowImage, rightX, arrowY, Graphics.LEFT | Graphics.VCENTER, Sprite.TRANS_ROT90);
                }
            } else {
                int centerX = this.x + (this.viewWidth >> 1);
                int topY = this.y;
                int bottomY = this.y + this.viewHeight;
                if((this.scrollState & 1) == 1) {
                    // The up arrow's bottom sits on the top edge, shifted by upArrowX and
                    // upArrowY.
                    GfxUtil.drawImageTransformed(g, this.arrowImage, centerX + this.upArrowX, topY + this.upArrowY, Graphics.BOTTOM | Graphics.HCENTER, Sprite.TRANS_NONE);
                }

                if((this.scrollState & 2) == 2) {
                    GfxUtil.drawImageTransformed(g, this.arrowImage, centerX + this.downArrowX, bottomY + this.downArrowY, Graphics.TOP | Graphics.HCENTER, Sprite.TRANS_ROT180);
                }
            }
        }
    }

    /** Configure scroll bar appearance (visibility, width, horizontal offset, colors) */
    public final void setScrollBarStyle(boolean barEnabled, int barWidth, int barOffsetX, int colorLight, int colorShadow) {
        this.barEnabled = barEnabled;
        this.barWidth = barWidth;
        this.barOffsetX = barOffsetX;
        this.barColorLight = colorLight;
        this.barColorShadow = colorShadow;
    }

    /** Set scroll bar offsets and size relative to text viewport */
    public final void setScrollBarLayout(int barWidth, int barOffsetX, int barHeight, int barOffsetY) {
        // barWidth is the width of the vertical bar, barHeight the height of the horizontal one.
        this.barHeight = barHeight;
        // barOffsetY moves the horizontal bar below the view's bottom, barOffsetX moves the
        // vertical bar right of its right edge.
        this.barOffsetY = barOffsetY;
        this.barWidth = barWidth;
        this.barOffsetX = barOffsetX;
    }
}
