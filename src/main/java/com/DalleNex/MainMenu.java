/*
 * Shows a vertical, optionally scrolling list of items with a cursor, confirmation and scroll
 * arrows. Items are drawn either from dictionary ids through drawText or from the labels array
 * through drawString. init sets up the per-item arrays and reset state. setBounds and layout work
 * out the list strip, row height and how many rows fit. handleKey moves the cursor, runs a short
 * flash before reporting a confirmation, and keeps the visible window and arrow state in step.
 * paint draws the visible rows, any item icons and blinking arrows inside the menu's clip.
 */
package com.DalleNex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MainMenu {
    private int visibleRows;
    /**
     * Bit 1 shows the top arrow, meaning rows are hidden above; bit 2 shows the bottom arrow,
     * meaning rows are hidden below.
     */
    private int scrollState;
    private int fontHeight;
    private int startY;
    private int rowHeight;
    private boolean highlightEnabled;
    private boolean circular;
    /**
     * -1 when idle; after a confirm key it counts up each handleKey call until it reaches 5.
     */
    private int flashTimer;
    private int textAlign;
    private int count;
    private int capacity;
    /**
     * 1 divides listHeight evenly among the items; 2 uses the font height plus one pixel.
     */
    private int layoutMode;
    /**
     * Index of the first visible row; layout and handleKey keep it inside 0..count-visibleRows.
     */
    private int scrollTop;
    private int listHeight;
    private BitmapFont renderer;
    private int[] itemIds;
    private int[] itemTypes;
    private TileSet[] itemIcons;
    public boolean usingLabels;
    public String[] labels;
    public boolean showArrows;
    public Image scrollArrow;
    public int[] iconTiles;
    /**
     * A value of 1 draws the row with a separator and turns off its blinking.
     */
    public int[] itemMarked;
    public int cursor;
    public int areaX = 0;
    public int areaY = 0;
    public int areaW = 0;
    public int areaH = 0;
    private int minRowHeight;
    private int maxRowHeight;

    /**
     * Only renderer, ids and the bounds are used; the item count is ids.length. The menu always
     * gets textAlign 4, layout mode 1, highlighting on and no wrap. usingLabels false makes paint
     * draw each row by id.
     */
    public final void initWithIds(BitmapFont renderer, int[] ids, int x, int y, int width, int height, int reserved1, int reserved2, boolean reserved3, boolean reserved4) {
        this.itemIds = ids;
        this.usingLabels = false;
        this.init(renderer, ids.length, x, y, width, height, 4, 1, true, false, 0);
    }

    /**
     * The last argument is ignored. Every item starts as a plain text item (type 1) and unmarked,
     * with the cursor, scroll and flash reset.
     */
    public void init(BitmapFont renderer, int count, int x, int y, int width, int height, int textAlign, int layoutMode, boolean highlightEnabled, boolean circular, int reserved) {
        this.setBounds(x, y, width, height);
        this.renderer = renderer;
        this.fontHeight = renderer.getLineHeight();
        this.cursor = 0;
        this.layoutMode = layoutMode;
        this.count = count;
        this.itemTypes = new int[count];
        this.itemIcons = new TileSet[count];
        this.iconTiles = new int[count];
        this.itemMarked = new int[count];
        this.textAlign = textAlign;
        this.highlightEnabled = highlightEnabled;
        this.circular = circular;
        this.scrollState = 0;
        this.scrollTop = 0;
        this.capacity = count;
        this.flashTimer = -1;

        for(int idx = 0; idx < count; ++idx) {
            this.itemTypes[idx] = 1;
            this.itemMarked[idx] = 0;
        }

        // Clears the row-height limits to minimum 0 and no maximum before layout.
        this.setMinRowHeight(0, -1);
        this.capacity = this.count > count ? count : this.count;

        this.layout();
    }

    /**
     * layout raises rowHeight to minRowHeight; a maxRowHeight of -1 means layout applies no upper
     * limit.
     */
    public final void setMinRowHeight(int minRowHeight, int maxRowHeight) {
        this.minRowHeight = minRowHeight;
        this.maxRowHeight = -1;
    }

    /**
     * Type 2 makes paint draw tile iconTiles[index] of this icon at the row's right edge, centred
     * vertically.
     */
    public final void setItemIcon(int index, TileSet icon) {
        this.itemTypes[index] = 2;
        this.iconTiles[index] = 0;
        this.itemIcons[index] = icon;
    }

    /**
     * With arrows shown, an arrow's height is reserved above and below the list. Example: areaH
     * 160 with a 6-pixel arrow gives startY = areaY + 6 and listHeight 148. Without arrows the
     * list uses the whole area.
     */
    public final void setBounds(int areaX, int areaY, int areaW, int areaH) {
        this.areaX = areaX;
        this.areaY = areaY;
        this.areaW = areaW;
        this.areaH = areaH;
        if (this.scrollArrow != null && this.showArrows) {
            this.startY = this.areaY + GfxUtil.getImageHeight(this.scrollArrow);
            this.listHeight = areaH - 2 * GfxUtil.getImageHeight(this.scrollArrow);
        } else {
            this.startY = this.areaY;
            this.listHeight = this.areaH;
        }

        this.layout();
    }

    /**
     * Example: listHeight 148 with 5 items in mode 1 gives rowHeight 29, and all 5 fit. Mode 2
     * uses fontHeight + 1, and visibleRows shrinks to what fits.
     */
    private void layout() {
        this.visibleRows = this.capacity;
        if (this.visibleRows > 0) {
            switch(this.layoutMode) {
            case 1:
                this.rowHeight = this.listHeight / this.visibleRows;
                break;
            case 2:
                this.rowHeight = this.fontHeight + 1;
            }

            if (this.rowHeight < this.minRowHeight) {
                this.rowHeight = this.minRowHeight;
            }

            if (this.rowHeight > this.maxRowHeight && this.maxRowHeight != -1) {
                this.rowHeight = this.maxRowHeight;
            }
        }

        if (this.rowHeight != 0) {
            // Example: mode 2 with fontHeight 15 gives rowHeight 16, and 148 / 16 fits 9 rows, so
            // a 12-item list shows 9.
            int fittingRows = this.listHeight / this.rowHeight;
            if (fittingRows < this.visibleRows) {
                this.visibleRows = fittingRows;
            }
        }

        // Pulls the window back so it ends on the last item; with 12 items and 9 rows, scrollTop
        // is at most 3.
        if (this.scrollTop + this.visibleRows > this.count) {
            this.scrollTop = this.count - this.visibleRows;
        }

    }

    /**
     * Returns 1 once a confirmation completes, otherwise -1. Keys are ignored while a flash is
     * running. -7 and -5 confirm, -2 moves down and -1 moves up. The confirming call already
     * leaves flashTimer at 1, so the fourth call after it returns 1.
     */
    public final int handleKey(int key) {
        if (this.highlightEnabled && this.flashTimer == -1) {
            switch(key) {
                case -7:
                case -5:
                    if (this.flashTimer == -1) {
                        this.flashTimer = 0;
                    }
                    break;
                case -2:
                    if (!this.circular) {
                        if (this.cursor < this.count - 1) {
                            ++this.cursor;
                        }
                    } else {
                        ++this.cursor;
                        // Example: with 5 items and wrap on, moving down from 4 goes to 0.
                        if (this.cursor > this.count - 1) {
                            this.cursor = 0;
                        }
                    }
                    break;
                case -1:
                    if (!this.circular) {
                        if (this.cursor > 0) {
                            --this.cursor;
                        }
                    } else {
                        --this.cursor;
                        if (this.cursor < 0) {
                            this.cursor = this.count - 1;
                        }
                    }
            }
        }

        // the selected item flashes for a few frames before it is confirmed
        if (this.flashTimer != -1) {
            ++this.flashTimer;
            if (this.flashTimer == 5) {
                this.flashTimer = -1;
                return 1;
            }
        }

        this.scrollState = 0;
        // Scrolls just enough to keep the cursor visible. Example: with 3 visible rows, scrollTop
        // 0 and cursor moving to 3, scrollTop becomes 1.
        if (this.scrollTop > this.cursor) {
            this.scrollTop = this.cursor;
        } else if (this.cursor > this.scrollTop + this.visibleRows - 1) {
            this.scrollTop = this.cursor - this.visibleRows + 1;
        }

        // Arrows are needed only when some items are hidden.
        if (this.visibleRows != this.count) {
            if (this.scrollTop == 0) {
                this.scrollState = 2;
            } else if (this.scrollTop == this.count - this.visibleRows) {
                this.scrollState = 1;
            } else {
                this.scrollState = 3;
            }
        }

        return -1;
    }

    /**
     * Row text is centred in its row. Example: rowHeight 29 and fontHeight 15 put the text 7
     * pixels below the row top. The cursor row is drawn highlighted only when highlighting is
     * enabled.
     */
    public final void paint(Graphics g) {
        GfxUtil.pushClip(g);
        GfxUtil.setClipRect(g, this.areaX, this.areaY, this.areaW, this.areaH);
        int end = this.visibleRows + this.scrollTop;
        int y = this.startY;

        for(int row = this.scrollTop; row < end; y += this.rowHeight) {
            if (this.usingLabels) {
                // The cursor row blinks during the confirmation flash, unless the row is marked.
                if (this.flashTimer != -1 && row == this.cursor) {
                    this.renderer.setBlinking(true);
                }

                if (this.itemMarked[row] == 1) {
                    this.renderer.setHasSeparator(true);
                    this.renderer.setBlinking(false);
                }

                this.renderer.drawString(g, this.labels[row], this.areaX, y + (this.rowHeight - this.fontHeight >> 1), this.areaW, this.listHeight, this.textAlign, this.highlightEnabled ? (row == this.cursor) : false);
                this.renderer.setBlinking(false);
                this.renderer.setHasSeparator(false);
            } else {
                if (this.flashTimer != -1 && row == this.cursor) {
                    this.renderer.setBlinking(true);
                }

                if (this.itemMarked[row] == 1) {
                    this.renderer.setHasSeparator(true);
                    this.renderer.setBlinking(false);
                }

                this.renderer.drawText(g, this.itemIds[row], this.areaX, y + (this.rowHeight - this.fontHeight >> 1), this.areaW, this.listHeight, this.textAlign, this.highlightEnabled ? (row == this.cursor) : false);
                this.renderer.setBlinking(false);
                this.renderer.setHasSeparator(false);
            }

            if (this.itemTypes[row] == 2) {
                this.itemIcons[row].paintTile(g, this.iconTiles[row], this.areaX + this.areaW - this.itemIcons[row].tileWidth, y + (this.rowHeight - this.itemIcons[row].tileHeight >> 1));
            }

            ++row;
        }

        // scroll arrows blink every four frames
        if ((GameController.frameCount & 7) <= 3 && this.showArrows && this.scrollArrow != null) {
            int centerX = this.areaX + (this.areaW >> 1);
            int topY = this.areaY;
            // The bottom arrow sits in the strip reserved below the list and is drawn rotated 180
            // degrees.
            int bottomY = this.startY + this.listHeight;
            if ((this.scrollState & 1) == 1) {
                GfxUtil.drawImageTransformed(g, this.scrollArrow, centerX, topY, Graphics.TOP | Graphics.HCENTER, Sprite.TRANS_NONE);
            }

            if ((this.scrollState & 2) == 2) {
                GfxUtil.drawImageTransformed(g, this.scrollArrow, centerX, bottomY, Graphics.TOP | Graphics.HCENTER, Sprite.TRANS_ROT180);
            }
        }

        // Restores the clip pushed at the start of paint.
        GfxUtil.popClip(g);
    }
}
