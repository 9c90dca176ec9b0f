/*
 * Tracks a selection cursor over a grid of cells that is shown one viewport-sized page at a time,
 * and turns pointer and key input into a selected cell index. setViewport works out how many whole
 * cells fit the view, then calls select to place the cursor and page origin for the current index.
 * handleInput runs once per frame: it hit-tests each visible cell against the shared
 * GameController pointer state, moves the cursor on key codes, clamps or pages the cursor
 * according to layoutType, and recomputes selected. Layout 0 numbers cells by the full grid's
 * columns, while layouts 1 and 2 number them by pageColumns. The page size must be nonzero before
 * handleInput runs, because handleInput divides by pageColumns * pageRows.
 */
package com.DalleNex;

public final class GridNavigator {
    /**
     * When false, handleInput ignores the pointer and keys and only refreshes selected from the
     * cursor.
     */
    boolean active;
    int originX;
    int originY;
    int viewWidth;
    int viewHeight;
    int cellWidth;
    int cellHeight;
    int columns;
    int rows;
    /**
     * Fixed at columns * rows by the constructor; select rejects any index outside 0 to cellCount
     * - 1.
     */
    private int cellCount;
    public int selected;
    /**
     * Index that was hit or chosen on the previous frame, compared with the new hit to count how
     * long the pointer stays on one cell.
     */
    private int lastSelected;
    private int cursorCol;
    private int cursorRow;
    /**
     * When 1, setViewport treats cellWidth and cellHeight as percentages of the viewport size
     * instead of pixel sizes.
     */
    private int fixedLayout;
    int layoutType;
    public int mode;
    public String[] labels;
    public int[][] gridValues;
    public short[] cellData;
    /**
     * Number of whole cells that fit across and down the view, set by setViewport; together they
     * give the page size pageColumns * pageRows.
     */
    int pageColumns;
    int pageRows;
    public int colorBase;
    public int colorSelected;
    public int colorGiven;
    public int colorHighlight;
    public TileSet palette;
    private int anchor;
    public BitmapFont font;
    /**
     * In layout 0 this is the first visible grid column. In layout 1 it is the index of the first
     * cell on the current page, a multiple of the page size.
     */
    int pageOriginCol;
    int pageOriginRow;
    /**
     * Number of consecutive frames the pointer has hit the same cell; reaching 10 fires a select.
     */
    private int repeatCount;
    private int framesSinceRelease;

    /**
     * The layout starts as type 1, and the viewport starts as a 50 by 50 area at the origin, so
     * pageColumns and pageRows come from that area until setViewport is called again.
     */
    public GridNavigator(int id, int columns, int rows, int x, int y, int width, int height, int cellWidth, int cellHeight) {
        // Starting at 2 keeps the first frame without a press from being treated as the frame
        // right after a release.
        this.framesSinceRelease = 2;
        this.cellHeight = cellHeight;
        this.cellWidth = cellWidth;
        this.columns = columns;
        this.rows = rows;
        this.selected = 0;
        this.cursorCol = 0;
        this.cursorRow = 0;
        this.active = true;
        this.fixedLayout = 0;
        this.cellCount = this.columns * this.rows;
        this.anchor = 0;
        this.colorBase = 6710886;
        this.colorSelected = 6710886;
        this.colorGiven = 6710886;
        this.colorHighlight = 6710886;
        this.layoutType = 1;
        setViewport(0, 0, 50, 50);
    }

    /**
     * Moves cursorCol to the first column of the next block of pageColumns, or to the last column
     * of the previous block. With pageColumns 4 and cursorCol 5, forward gives 5 + (4 - 1) = 8 and
     * backward gives 5 - (1 + 1) = 3. selected is not changed here.
     */
    public final void shiftPage(boolean forward) {
        if (forward) {
            this.cursorCol += this.pageColumns - (this.cursorCol % this.pageColumns);
        } else {
            this.cursorCol -= (this.cursorCol % this.pageColumns) + 1;
        }
    }

    public final void setViewport(int x, int y, int width, int height) {
        if (this.fixedLayout == 1) {
            this.viewWidth = width;
            this.viewHeight = height;
            this.originX = x;
            this.originY = y;
            // Percentage sizing, for example viewHeight 200 with cellHeight 10 gives 20-pixel
            // cells. Each call rescales the stored size again.
            this.cellHeight = (this.viewHeight * this.cellHeight) / 100;
            this.cellWidth = (this.viewWidth * this.cellWidth) / 100;
        } else if (this.cellWidth == 0 || this.cellHeight == 0) {
            // A zero cell size returns before any division and leaves the viewport unchanged.
            return;
        } else {
            // The view shrinks to a whole number of cells and is centred in the given area: width
            // 50 with cellWidth 12 gives viewWidth 48 and originX = x + 1.
            this.viewWidth = (width / this.cellWidth) * this.cellWidth;
            this.viewHeight = (height / this.cellHeight) * this.cellHeight;
            this.originX = x + ((width - this.viewWidth) / 2);
            this.originY = y + ((height - this.viewHeight) / 2);
        }
        this.pageColumns = this.viewWidth / this.cellWidth;
        this.pageRows = this.viewHeight / this.cellHeight;
        // Stops before select, which divides by pageColumns and, in layout 1, by the page size.
        if (this.pageColumns == 0 || this.pageRows == 0) {
            return;
        }
        // Re-running select fits the cursor and page origin to the new page size.
        select(this.selected);
    }

    /**
     * Out-of-range indices are ignored, so the cursor is left unchanged.
     */
    public final void select(int index) {
        if (index < 0 || index >= this.cellCount) {
            return;
        }
        this.selected = index;
        if (this.pageColumns != 0) {
            this.cursorCol = this.selected % this.pageColumns;
            this.cursorRow = this.selected / this.pageColumns;
            // Layout 0 counts indices by the full grid's columns, as handleInput does.
            if (this.layoutType == 0) {
                this.cursorCol = this.selected % this.columns;
                this.cursorRow = this.selected / this.columns;
            }
            if (this.layoutType == 1) {
                // With pageColumns 3 and pageRows 2 the page size is 6. Index 10 gives
                // pageOriginCol 6, cursorCol (4 % 3) + 6 = 7 and cursorRow 1. So in layout 1,
                // cursorCol carries the page's first index and cursorRow is the row within the
                // page; layout 2 keeps the split from the lines above.
                this.pageOriginCol = (this.selected / (this.pageColumns * this.pageRows)) * (this.pageColumns * this.pageRows);
                this.cursorCol = ((this.selected - this.pageOriginCol) % this.pageColumns) + this.pageOriginCol;
                this.cursorRow = (this.selected - this.pageOriginCol) / this.pageColumns;
            }
        }
    }

    /**
     * Returns -5 when a select is triggered, either by key -7 or -5 or by holding the pointer on
     * one cell; otherwise it returns cellData[0], or 0 when cellData is null. Key -4 raises
     * cursorCol, -3 lowers it, -2 raises cursorRow and -1 lowers it.
     */
    public final int handleInput(int key) {
        if (!this.active) {
            // While inactive, only selected is recomputed from the cursor (layout 0 keeps its
            // index counted by columns); input is ignored.
            if (this.layoutType == 1 || this.layoutType == 2) {
                this.selected = this.cursorRow * this.pageColumns + this.cursorCol;
            }
            if (this.cellData != null) {
                return this.cellData[0];
            }
            return 0;
        }
        // framesSinceRelease is 0 while pressed and becomes 1 on the first frame after release.
        if (GameController.pointerDown) {
            this.framesSinceRelease = 0;
        } else {
            this.framesSinceRelease++;
        }
        // cellX and cellY step through the visible cells from the view origin, moving one cell
        // width per column and one cell height per row.
        int cellX = this.originX;
        int cellY = this.originY;
        int height = this.cellHeight;
        int width = this.cellWidth;
        int index = 0;
        // The index test reads the index of the previous cell, so the scan ends right after it
        // tests the cell numbered columns * rows - 1.
        for (int row = this.pageOriginRow; row < this.pageRows + this.pageOriginRow && index < (this.columns * this.rows) - 1; row++) {
            for (int col = this.pageOriginCol; col < this.pageColumns + this.pageOriginCol && index < (this.columns * this.rows) - 1; col++) {
                if (this.layoutType == 0) {
                    index = (this.columns * row) + col;
                }
                if (this.layoutType == 1 || this.layoutType == 2) {
                    // In layout 1, col starts at the page's first index. With pageColumns 3 and
                    // page origin 6, row 1 and col 7 give index 3 + 7 = 10, which matches what
                    // select produces for 10.
                    index = (this.pageColumns * row) + col;
                }
                boolean hit = false;
                // the pointer is tested while pressed and once right after release
                if (GameController.pointerDown || this.framesSinceRelease == 1) {
                    hit = GfxUtil.hitTest(GameController.pointerX, GameController.pointerY, cellX, cellY, width, height);
                }
                if (hit) {
                    this.selected = index;
                    this.cursorCol = col;
                    this.cursorRow = row;
                    // Any frame that hits a different cell restarts the count from zero.
                    if (this.lastSelected == this.selected) {
                        this.repeatCount++;
                    } else {
                        this.repeatCount = 0;
                    }
                    this.lastSelected = this.selected;
                    // holding the pointer on the same cell acts as the select key
                    if (this.repeatCount == 10) {
                        this.repeatCount = 0;
                        return -5;
                    }
                }
                cellX += width;
            }
            cellX = this.originX;
            cellY += height;
        }
        // The frame after a release clears the count, so the next press counts from zero.
        if (this.framesSinceRelease == 1) {
            this.repeatCount = 0;
        }
        switch (key) {
            case -7:
            case -5:
                return -5;
            case -4:
                this.cursorCol++;
                this.selected = (this.cursorRow * this.pageColumns) + this.cursorCol;
                if (this.cursorCol < this.pageOriginCol + this.pageColumns && this.selected >= this.columns * this.rows) {
                    this.cursorCol = this.pageColumns * this.columns * this.rows;
                }
                break;
            case -3:
                this.cursorCol--;
                break;
            case -2:
                this.cursorRow++;
                if (this.layoutType == 1 || this.layoutType == 2) {
                    this.selected = (this.cursorRow * this.pageColumns) + this.cursorCol;
                    // Down is undone in layouts 1 and 2 when it would land past the last cell. For
                    // example, with 10 cells, pageColumns 3 and cursorCol 0, moving from row 3 to
                    // row 4 gives 12, so the row goes back to 3.
                    if (this.selected >= this.columns * this.rows) {
                        this.cursorRow--;
                        break;
                    }
                }
                break;
            case -1:
                this.cursorRow--;
                if (this.layoutType == 1 || this.layoutType == 2) {
                    this.selected = (this.cursorRow * this.pageColumns) + this.cursorCol;
                    if (this.selected >= this.columns * this.rows) {
                        this.cursorRow++;
                        break;
                    }
                }
                break;
        }
        this.lastSelected = this.selected;
        // lastPageCells is not read; its division still throws when no whole cell fits the view.
        int lastPageCells = (this.columns * this.rows) % (this.pageColumns * this.pageRows);
        // Layout 0 clamps the cursor to the full grid.
        if (this.layoutType == 0) {
            if (this.cursorCol < 0) {
                this.cursorCol = 0;
            } else if (this.cursorCol >= this.columns) {
                this.cursorCol = this.columns - 1;
            }
            if (this.cursorRow < 0) {
                this.cursorRow = 0;
            } else if (this.cursorRow >= this.rows) {
                this.cursorRow = this.rows - 1;
            }
        } else if (this.layoutType == 1) {
            if (this.cursorCol < 0) {
                // wrap left onto the last page
                this.cursorCol = (this.cellCount / (this.pageColumns * this.pageRows)) * (this.pageColumns * this.pageRows);
                if (this.cellCount % (this.pageColumns * this.pageRows) == 0) {
                    this.cursorCol -= this.pageColumns * this.pageRows;
                }
                this.pageOriginCol = this.cursorCol;
                this.pageOriginRow = 0;
                this.cursorCol += this.pageColumns - 1;
                this.selected = (this.cursorRow * this.pageColumns) + this.cursorCol;
                if (this.selected >= this.columns * this.rows) {
                    this.selected = (this.columns * this.rows) - 1;
                    this.cursorRow = (this.selected - this.cursorCol) / this.pageColumns;
                    if ((this.cursorRow * this.pageColumns) + this.cursorCol >= this.columns * this.rows) {
                        this.cursorCol -= (((this.cursorRow * this.pageColumns) + this.cursorCol) - (this.columns * this.rows)) + 1;
                    }
                    this.selected = (this.cursorRow * this.pageColumns) + this.cursorCol;
                }
            } else if (this.cursorCol % this.pageColumns == 0 && this.cursorCol != 0) {
                int pageSkip = (this.pageColumns * this.pageRows) - this.pageColumns;
                if (this.cursorCol + pageSkip >= this.pageOriginCol + (this.pageColumns * this.pageRows)) {
                    this.cursorCol += pageSkip;
                    if (this.cursorCol >= this.columns * this.rows) {
                        this.cursorCol = 0;
                        this.pageOriginCol = 0;
                        this.pageOriginRow = 0;
                    }
                }
                this.selected = (this.cursorRow * this.pageColumns) + this.cursorCol;
                if (this.selected >= this.columns * this.rows) {
                    this.selected = (this.columns * this.rows) - 1;
                    this.cursorRow = (this.selected - this.cursorCol) / this.pageColumns;
                }
            } else if ((this.cursorCol + 1) % this.pageColumns == 0 && this.cursorCol != 0) {
                int pageSkip = (this.pageColumns * this.pageRows) - this.pageColumns;
                if (this.cursorCol < this.pageOriginCol) {
                    this.cursorCol -= pageSkip;
                }
            }
            this.selected = (this.cursorRow * this.pageColumns) + this.cursorCol;
            // cursorRow is a row within the page, so it is clamped to pageRows.
            if (this.cursorRow < 0) {
                this.cursorRow = 0;
            } else if (this.cursorRow >= this.pageRows) {
                this.cursorRow = this.pageRows - 1;
            }
            this.selected = (this.cursorRow * this.pageColumns) + this.cursorCol;
        }
        // Layout 0 scrolls the view by one column or row, just enough to keep the cursor visible.
        if (this.layoutType == 0) {
            if (this.cursorCol < this.pageOriginCol) {
                this.pageOriginCol--;
            } else if (this.cursorCol >= this.pageOriginCol + this.pageColumns) {
                this.pageOriginCol++;
            }
            if (this.cursorRow < this.pageOriginRow) {
                this.pageOriginRow--;
            } else if (this.cursorRow >= this.pageOriginRow + this.pageRows) {
                this.pageOriginRow++;
            }
        } else if (this.layoutType == 1) {
            if (this.cursorCol < this.pageOriginCol) {
                this.pageOriginCol -= this.pageColumns * this.pageRows;
            } else if (this.cursorCol >= this.pageOriginCol + (this.pageColumns * this.pageRows)) {
                this.pageOriginCol += this.pageColumns * this.pageRows;
            }
        }
        // The final index uses the full grid's columns in layout 0 and pageColumns in layouts 1
        // and 2, matching how select splits an index.
        this.selected = (this.cursorRow * this.pageColumns) + this.cursorCol;
        if (this.layoutType == 0) {
            this.selected = (this.cursorRow * this.columns) + this.cursorCol;
        }
        if (this.layoutType == 1 || this.layoutType == 2) {
            this.selected = (this.cursorRow * this.pageColumns) + this.cursorCol;
        }
        if (this.cellData != null) {
            return this.cellData[0];
        }
        return 0;
    }
}
