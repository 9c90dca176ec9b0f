package com.DalleNex;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Scrollable text viewer - supports paragraph and vertical scrolling with customizable scroll bar */
public final class ScrollText {
    private BitmapFont font;
    public char[] text;
    private int maxChars;
    private boolean needsRelayout;
    public Image arrowImage;
    public boolean showArrows;
    private Vector lines;
    public int alignment;
    private int x;
    private int y;
    private int viewWidth;
    private int viewHeight;
    private int totalHeight;
    private int scrollPosition;
    private boolean scrollable;
    private int scrollState;
    private int barLength;
    private int barThickness;
    private int barOffsetX;
    private int barOffsetY;
    private int barColorLight;
    private int barColorShadow;
    public  int upArrowX;
    public  int upArrowY;
    public  int downArrowX;
    public  int downArrowY;
    private int scrollVelocity;
    public int scrollDirection;

    /** Full constructor - style + text + bounds */
    public ScrollText(BitmapFont font, char[] text, int x, int y, int width, int height, int type) {
        this.font = font;
        this.maxChars = -1;
        this.needsRelayout = true;
        // Scroll bar starts hidden, 4 wide, 3 pixels right of the text.
        this.setScrollBarStyle(false, 4, 3, 65535, 255);
        int defaultAlignment = 4;
        this.alignment = defaultAlignment;
        this.text = text;
        // Lays out the text at once; the text must be set before this call.
        this.setBounds(x, y, width, height);
    }

    /** Style-only constructor - call setBounds + text setter after */
    public ScrollText(BitmapFont font) {
        this.setScrollBarStyle(false, 4, 3, 65535, 255);
        this.font = font;
        this.maxChars = -1;
        // lines stays null until setBounds runs, so paint draws nothing before then.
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
        char[] oldText = this.text;
        ScrollText self = this;
        // The text is cleared and then restored from oldText, so a relayout always restarts from
        // the top with no scroll.
        this.text = null;
        self.lines = null;
        self.maxChars = -1;
        self.needsRelayout = true;
        self.resetScroll();
        int alignment = this.alignment;
        int linePixelWidth = width;
        char[] textData = oldText;
        ScrollText self1 = this;
        try {
            self1.alignment = alignment;
            self1.text = textData;
            // Each line is stored as (start << 16) + length
            self1.lines = new Vector(10);
            // lastBreak is the last break character (code 0) on the current line, or -1 when there
            // is none.
            int lastBreak = -1;
            int lineStart = 0;
            int lineWidth = 0;
            int end = self1.maxChars;
            int scanPos = 0;
            // needsRelayout is never cleared here, so the whole text is always laid out, whatever
            // maxChars holds.
            if(end < 0 || end > textData.length || self1.needsRelayout) {
                end = textData.length;
            }

            int position;
            for(position = 0; position < end; ++position) {
                char ch;
                if((ch = textData[position]) == 0) {
                    lastBreak = position;
                }

                // Character 1 forces a line break: it fills the line width so the next wrap test
                // fails and ends the line at this point.
                if(ch == 1) {
                    scanPos = 1;
                }

                if(scanPos != 0) {
                    lineWidth = linePixelWidth;
                    lastBreak = -1;
                }

                int glyphWidth;
                // Negative glyph widths count as zero.
                if((glyphWidth = self1.font.glyphAdvance(ch)) < 0) {
                    glyphWidth = 0;
                }

                // The glyph is counted twice more plus one pixel of margin, so lines wrap early,
                // leaving room for about two more characters.
                if((lineWidth += glyphWidth) + glyphWidth >= linePixelWidth - glyphWidth - 1) {

                    // Wrap: break after the last break character if there was one, else hard-wrap at current position
                    if(lastBreak != -1) {

                        // Commit line up to the break character, resume after it
                        self1.lines.addElement(new Integer((lineStart << 16) + (lastBreak - lineStart)));
                        // The loop's increment moves on to lineStart, so the new line is measured
                        // from its first character.
                        lineStart = lastBreak + 1;
                        position = lastBreak;
                        lastBreak = -1;
                    } else if(scanPos != 0) {

                        // Forced line break: commit up to the current character and continue after it
                        self1.lines.addElement(new Integer((lineStart << 16) + (position - lineStart)));
                        scanPos = 0;
                        lineStart = position + 1;
                    } else {

                        // Hard wrap at current position, continue from there
                        self1.lines.addElement(new Integer((lineStart << 16) + (position - lineStart)));
                        // The character at the wrap point starts the next line, but it was already
                        // counted in the line just committed.
                        lineStart = position;
                    }

                    lineWidth = 0;
                }
            }

            // Flush remaining text as final line
            if(lineStart < position) {
                // Flushes the tail; empty text gives no lines and a total height of zero.
                self1.lines.addElement(new Integer((lineStart << 16) + (position - lineStart)));
            }

            self1.resetScroll();
            self1.lines.trimToSize();
            // Total height is line count times line height; scrolling and the bar both use it.
            self1.totalHeight = self1.font.getLineHeight() * self1.lines.size();
            self1.font.getLineHeight();
            self1.scrollPosition = 0;
            // State 2 means more content below; 0 means everything fits and nothing scrolls.
            self1.scrollState = 2;
            if(self1.totalHeight - self1.viewHeight <= 0) {
                self1.scrollState = 0;
            }
        }
        catch (Exception e) {
        }
    }

    /** Apply scroll input and return scroll state. Handles both paragraph and vertical modes */
    public final int updateScroll(int keyCode) {
        int maxScroll = this.totalHeight - this.viewHeight;
        // Direction 2 pages sideways: right and left keys move by whole visible lines, e.g. an
        // 80-pixel view with 12-pixel lines moves 72.
        if(this.scrollDirection == 2) {
            if(keyCode == -4) {
                if(this.scrollPosition < this.totalHeight - this.viewHeight) {
                    int pageLines = this.viewHeight / this.font.getLineHeight();
                    // Only the starting position is checked, so a page can overshoot the last full
                    // page.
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
                if(keyCode == -2) {
                    // Vertical mode uses velocity in 1/16 pixel: each press adds 256, so 16 pixels
                    // per frame, and it is capped near ±512.
                    if(this.scrollVelocity < 256) {
                        this.scrollVelocity += 256;
                    }
                } else if(keyCode == -1 && this.scrollVelocity > -256) {
                    this.scrollVelocity -= 256;
                }
            } else {
                this.scrollVelocity = 0;
                this.scrollPosition = 0;
            }

            if(maxScroll > 0) {
                // Friction of 64 per frame brings a single press to rest in four frames, moving
                // 16+12+8+4 = 40 pixels.
                this.scrollPosition += this.scrollVelocity >> 4;
                if(this.scrollVelocity > 0) {
                    this.scrollVelocity -= 64;
                } else if(this.scrollVelocity < 0) {
                    this.scrollVelocity += 64;
                } else {
                    this.scrollVelocity = 0;
                }

                // Hitting either end stops movement at once, so no bounce past the limits.
                if(this.scrollPosition < 0) {
                    this.scrollPosition = 0;
                    this.scrollVelocity = 0;
                } else if(this.scrollPosition > maxScroll) {
                    this.scrollPosition = maxScroll;
                    this.scrollVelocity = 0;
                }
            }
        }

        // States: 0 nothing to scroll, 2 at the top, 3 in between, 1 at the bottom. Bit 1 means an
        // up arrow and bit 2 a down arrow.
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
        if(this.lines == null) {
            return;
        }

        int drawY = this.y;
        // Text shorter than the view is centred vertically.
        if(this.totalHeight - this.viewHeight < 0) {
            drawY += (this.viewHeight - this.totalHeight) / 2;
        }
        GfxUtil2.pushClip(g);
        GfxUtil2.setClipRect(g, this.x, drawY, this.viewWidth, this.viewHeight);
        int visibleHeight = this.viewHeight;
        if(this.scrollDirection == 2) {
            if(this.totalHeight > this.scrollPosition) {
                // In paged mode the view loses almost a line so a partly visible line isn't drawn.
                visibleHeight -= this.font.getLineHeight() - 2;
            }
        }

        for(int i = 0; i < this.lines.size(); ++i) {
            int lineY = i * this.font.getLineHeight() - this.scrollPosition;
            // Only lines that fall in the view are copied and drawn.
            if(-this.font.getLineHeight() < lineY && lineY < visibleHeight) {
                int packed;
                // Unpacks start and length stored as (start << 16) + length.
                int lineStart = (packed = ((Integer)this.lines.elementAt(i)).intValue()) >> 16;
                int length = packed & '\uffff';
                // A maxChars other than -1 cuts the text off at that many characters, across
                // lines.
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

        GfxUtil2.popClip(g);
        Graphics gfx = g;
        ScrollText self = this;
        if(self.scrollDirection == 2) {
            if(self.scrollable && self.scrollState != 0) {
                int pageCount = 0;
                int pageStep = self.viewHeight / self.font.getLineHeight() * self.font.getLineHeight();
                for(int offset = 0; offset < self.totalHeight; offset += pageStep) {
                    ++pageCount;
                }

                // The horizontal bar is the view width divided by the page count in 16.16 fixed
                // point, e.g. 3 pages give a bar one third wide.
                int scale = (self.viewHeight << 16) / (pageCount * self.viewHeight);
                int barSize = self.viewWidth * scale >> 16;
                int barX = (self.scrollPosition * self.viewWidth / pageStep * scale >> 16) + self.x;
                GfxUtil2.drawRectColor(gfx, barX, self.y + self.barOffsetY + self.viewHeight + 1, barSize, self.barThickness - 1, self.barColorShadow);
                GfxUtil2.fillRectColor(gfx, barX, self.y + self.barOffsetY + self.viewHeight, barSize, self.barThickness, self.barColorLight);
            }
        } else if(self.scrollable && self.scrollState != 0) {
            // The vertical bar has the view-to-content ratio in 16.16 fixed point, e.g. a
            // 100-pixel view on 400 pixels of text gives a 25-pixel bar.
            int scale = (self.viewHeight << 16) / self.totalHeight;
            int barSize = self.viewHeight * scale >> 16;
            int barY = (self.scrollPosition * scale >> 16) + self.y;
            GfxUtil2.drawRectColor(gfx, self.x + self.barOffsetX + self.viewWidth + 1, barY, self.barLength - 1, barSize, self.barColorShadow);
            GfxUtil2.fillRectColor(gfx, self.x + self.barOffsetX + self.viewWidth, barY, self.barLength, barSize, self.barColorLight);
        }

        Graphics gfx2 = g;
        ScrollText self1 = this;
        // Arrows blink: they show for four frames out of every eight.
        if((GameController.frameCount & 7) <= 3 && self1.showArrows && self1.arrowImage != null) {
            if(self1.scrollDirection == 2) {
                int leftX = self1.x;
                int rightX = self1.x + self1.viewWidth;
                int arrowY = self1.y + (self1.viewHeight >> 1);
                if((self1.scrollState & 1) == 1) {
                    GfxUtil2.drawImageTransformed(gfx2, self1.arrowImage, leftX, arrowY, 10, 6);
                }

                if((self1.scrollState & 2) == 2) {
                    GfxUtil2.drawImageTransformed(gfx2, self1.arrowImage, rightX, arrowY, 6, 5);
                }
            } else {
                int centerX = self1.x + (self1.viewWidth >> 1);
                int topY = self1.y;
                int bottomY = self1.y + self1.viewHeight;
                if((self1.scrollState & 1) == 1) {
                    GfxUtil2.drawImageTransformed(gfx2, self1.arrowImage, centerX + self1.upArrowX, topY + self1.upArrowY, 33, 0);
                }

                if((self1.scrollState & 2) == 2) {
                    GfxUtil2.drawImageTransformed(gfx2, self1.arrowImage, centerX + self1.downArrowX, bottomY + self1.downArrowY, 17, 3);
                }
            }
        }
    }

    /** Configure scroll bar appearance (visibility, width, horizontal offset, colors) */
    public final void setScrollBarStyle(boolean scrollable, int barLength, int barOffsetX, int colorLight, int colorShadow) {
        this.scrollable = scrollable;
        this.barLength = barLength;
        this.barOffsetX = barOffsetX;
        this.barColorLight = colorLight;
        this.barColorShadow = colorShadow;
    }

    /** Set scroll bar offsets and size relative to text viewport */
    public final void setScrollBarLayout(int barLength, int barOffsetX, int barThickness, int barOffsetY) {
        // barLength sets the vertical bar width; barThickness sets the horizontal bar height.
        this.barThickness = barThickness;
        this.barOffsetY = barOffsetY;
        this.barLength = barLength;
        this.barOffsetX = barOffsetX;
    }
}
