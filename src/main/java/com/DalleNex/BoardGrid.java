/*
 * Keeps a grid of cells, each with a stack of tile ids and a label, fits as many whole cells as an
 * area holds, and moves a cursor over them with direction keys. layout works out the cell fit and
 * board offset, then calls setCursor to turn cursorIndex into cursorRow and cursorColumn.
 * moveCursor edits those two, shifts the visible window (pageOffset, pageRow) and rebuilds
 * cursorIndex from them. paint reads the same window to draw only the cells that fit. In gridMode
 * 1 cursorColumn holds the page's first index plus the column, so cursorRow * cellsPerRow +
 * cursorColumn gives cursorIndex back.
 */
package com.DalleNex;

import javax.microedition.lcdui.Graphics;

/** Grid of cells with a key-driven cursor; gridMode 0 scrolls cell by cell, gridMode 1 moves page by page. */
public final class BoardGrid {
    public    int labelAlign;
    /**
     * 0 keeps a window that slides one column or row at a time over a columns by rows grid; 1
     * splits the cells into pages of cellsPerRow * cellRowsPerPage. moveCursor handles 2 like 1
     * for up, down and the index.
     */
    int gridMode;
    /**
     * When false, moveCursor skips all movement and only rebuilds cursorIndex.
     */
    boolean navigable;
    public TileSet tiles;
    int cellHeight;
    int cellWidth;
    int columns;
    int rows;
    int boardWidth;
    int boardHeight;
    private int layoutMode;
    public BitmapFont font;
    public  String[] labels;
    /**
     * One array of tile ids per cell index, painted in order so later entries draw over earlier
     * ones.
     */
    public int[][] grid;
    /**
     * Only element 0 is read: moveCursor returns it after a move, or 0 when this is null.
     */
    public short[] navigateKeys;
    private int lastIndex;
    private int cellCount;
    /**
     * Whole cells that fit across the board, set by layout.
     */
    int cellsPerRow;
    /**
     * Whole cells that fit down the board, set by layout.
     */
    int cellRowsPerPage;
    int offsetX;
    int offsetY;
    /**
     * In gridMode 1 the index of the first cell on the shown page, a multiple of the page size; in
     * gridMode 0 the first shown column.
     */
    int pageOffset;
    /**
     * First shown grid row in gridMode 0; gridMode 1 only resets it to zero.
     */
    int pageRow;
    int cursorRow;
    int cursorColumn;
    public int cursorIndex;
    public int colorNormal;
    public int colorSelected;
    public int colorFocus;
    public int colorText;

    /**
     * The board starts in gridMode 1 and is laid out in a 50 by 50 area at the origin, so layout
     * must be called again to fit it to the real area.
     */
    public BoardGrid(int id, int columns, int rows, int x, int y, int width, int height, int cellWidth, int cellHeight) {
        this.colorNormal = 6710886;
        this.colorSelected = 6710886;
        this.colorFocus = 6710886;
        this.colorText = 6710886;
        this.gridMode = 1;
        this.cellHeight = cellHeight;
        this.cellWidth = cellWidth;
        this.columns = columns;
        this.rows = rows;
        this.cursorIndex = 0;
        this.cursorColumn = 0;
        this.cursorRow = 0;
        this.navigable = true;
        this.layoutMode = 0;
        // cellCount fixes the range of indexes setCursor accepts.
        this.cellCount = columns * rows;
        this.lastIndex = 0;
        this.layout(0, 0, 50, 50);
    }

    public final void layout(int x, int y, int width, int height) {
        // layoutMode 1 reads cellWidth and cellHeight as percentages of the board size, e.g.
        // height 200 with cellHeight 10 gives 20-pixel cells; the result replaces the stored
        // value.
        if(this.layoutMode == 1) {
            this.boardWidth = width;
            this.boardHeight = height;
            this.offsetX = x;
            this.offsetY = y;
            this.cellHeight = this.boardHeight * this.cellHeight / 100;
            this.cellWidth = this.boardWidth * this.cellWidth / 100;
        } else {
            // Without this check a zero cell size would divide by zero just below.
            if(this.cellWidth == 0 || this.cellHeight == 0) {
                return;
            }

            // The board shrinks to whole cells and is centred: width 50 with 12-pixel cells gives
            // boardWidth 48 and offsetX x + 1.
            this.boardWidth = width / this.cellWidth * this.cellWidth;
            this.boardHeight = height / this.cellHeight * this.cellHeight;
            this.offsetX = x + (width - this.boardWidth) / 2;
            this.offsetY = y + (height - this.boardHeight) / 2;
        }

        this.cellsPerRow = this.boardWidth / this.cellWidth;
        this.cellRowsPerPage = this.boardHeight / this.cellHeight;
        // With no whole cell across or down, the cursor can't be placed, so positioning is skipped.
        if(this.cellsPerRow == 0 || this.cellRowsPerPage == 0) {
            return;
        }

        // Re-running setCursor recomputes row, column and pageOffset for the new cells per row, so
        // the same cell stays selected after a resize.
        this.setCursor(this.cursorIndex);
    }

    public final void setCursor(int index) {
        // Out-of-range indexes keep the current row and column. Mode 0 counts whole rows of
        // columns, the other modes rows of cellsPerRow.
        if(index >= 0 && index < this.cellCount) {
            this.cursorIndex = index;
            // Skips the modulo while no cell fits across, which would divide by zero.
            if(this.cellsPerRow != 0) {
                this.cursorColumn = this.cursorIndex % (this.gridMode == 0 ? this.columns : this.cellsPerRow);
                this.cursorRow = this.cursorIndex / (this.gridMode == 0 ? this.columns : this.cellsPerRow);
                if(this.gridMode == 1) {
                    // The index is rounded down to its page start: 4 cells a row and 3 rows a page
                    // make pages of 12, so index 17 gives pageOffset 12, cursorColumn (17 - 12) %
                    // 4 + 12 = 13 and cursorRow 5 / 4 = 1.
                    this.pageOffset = this.cursorIndex / (this.cellsPerRow * this.cellRowsPerPage) * (this.cellsPerRow * this.cellRowsPerPage);
                    this.cursorColumn = (this.cursorIndex - this.pageOffset) % this.cellsPerRow + this.pageOffset;
                    this.cursorRow = (this.cursorIndex - this.pageOffset) / this.cellsPerRow;
                }

            }
        }
    }

    /** Puts the cursor column on the first cell of the next page, or on the last cell of the page before. */
    public final void shiftPage(boolean forward) {
        // Forward rounds the column up to the next multiple of cellsPerRow, e.g. 13 with 4 per row
        // becomes 16; backward drops to one before the row start, 13 becomes 11. These are the
        // values the gridMode 1 branches of moveCursor treat as crossing a page edge; pageOffset
        // is not changed here.
        if(forward) {
            this.cursorColumn += this.cellsPerRow - (this.cursorColumn % this.cellsPerRow);
        } else {
            this.cursorColumn -= (this.cursorColumn % this.cellsPerRow) + 1;
        }
    }

    /** Moves the cursor for a key code (-1 up, -2 down, -3 left, -4 right); -5 and -7 return -5. */
    public final int moveCursor(int key) {
        if(this.navigable) {
            switch(key) {
            // These keys return before the index rebuild at the end, leaving the cursor untouched.
            case -7:
            case -5:
                return -5;
            case -4:
                ++this.cursorColumn;
                this.cursorIndex = this.cursorRow * this.cellsPerRow + this.cursorColumn;
                // Stepping right past the last cell while still inside the row pushes the column
                // to cellsPerRow * columns * rows, a multiple of cellsPerRow beyond every cell,
                // which the gridMode 1 branch below wraps to cell 0. Example: 14 cells, 4 per row,
                // pages of 12; at index 13 (column 13) right gives 14, then 56, then 0.
                if(this.cursorColumn >= this.pageOffset + this.cellsPerRow || this.cursorIndex < this.columns * this.rows) {
                    break;
                }

                this.cursorColumn = this.cellsPerRow * this.columns * this.rows;
                break;
            case -3:
                --this.cursorColumn;
                break;
            case -2:
                // In gridMode 1 or 2 a step down onto a row with no cell is taken back at once;
                // gridMode 0 is clamped further on.
                ++this.cursorRow;
                if(this.gridMode != 1 && this.gridMode != 2) {
                    break;
                }

                this.cursorIndex = this.cursorRow * this.cellsPerRow + this.cursorColumn;
                if(this.cursorIndex >= this.columns * this.rows) {
                    --this.cursorRow;
                }
                break;
            case -1:
                --this.cursorRow;
                if(this.gridMode != 1 && this.gridMode != 2) {
                    break;
                }

                this.cursorIndex = this.cursorRow * this.cellsPerRow + this.cursorColumn;
                if(this.cursorIndex >= this.columns * this.rows) {
                    ++this.cursorRow;
                }
            }

            if(this.columns * this.rows % (this.cellsPerRow * this.cellRowsPerPage) > this.cellsPerRow) {
            }

            // gridMode 0 keeps row and column inside the whole grid.
            if(this.gridMode == 0) {
                if(this.cursorColumn < 0) {
                    this.cursorColumn = 0;
                } else if(this.cursorColumn >= this.columns) {
                    this.cursorColumn = this.columns - 1;
                }

                if(this.cursorRow < 0) {
                    this.cursorRow = 0;
                } else if(this.cursorRow >= this.rows) {
                    this.cursorRow = this.rows - 1;
                }
            } else if(this.gridMode == 1) {
                // In paged mode the column counts on from the first cell of the current page
                if(this.cursorColumn < 0) {
                    // Left past column 0 goes to the last page: its start is cellCount rounded
                    // down to a page, less a page when the cells fill pages exactly, and the
                    // column becomes that page's last column. Example: 14 cells, pages of 12, row
                    // 0: start 12, column 15, index 15 is past the end, so the index drops to 13,
                    // the row (13 - 15) / 4 truncates to 0 and the column becomes 13.
                    this.cursorColumn = this.cellCount / (this.cellsPerRow * this.cellRowsPerPage) * (this.cellsPerRow * this.cellRowsPerPage);
                    if(this.cellCount % (this.cellsPerRow * this.cellRowsPerPage) == 0) {
                        this.cursorColumn -= this.cellsPerRow * this.cellRowsPerPage;
                    }

                    this.pageOffset = this.cursorColumn;
                    this.pageRow = 0;
                    this.cursorColumn += this.cellsPerRow - 1;
                    this.cursorIndex = this.cursorRow * this.cellsPerRow + this.cursorColumn;
                    if(this.cursorIndex >= this.columns * this.rows) {
                        this.cursorIndex = this.columns * this.rows - 1;
                        this.cursorRow = (this.cursorIndex - this.cursorColumn) / this.cellsPerRow;
                        if(this.cursorRow * this.cellsPerRow + this.cursorColumn >= this.columns * this.rows) {
                            this.cursorColumn -= this.cursorRow * this.cellsPerRow + this.cursorColumn - this.columns * this.rows + 1;
                        }

                        this.cursorIndex = this.cursorRow * this.cellsPerRow + this.cursorColumn;
                    }
                } else if(this.cursorColumn % this.cellsPerRow == 0 && this.cursorColumn != 0) {
                    // A column on a multiple of cellsPerRow is one step right of a row's last
                    // cell; adding pageStep, a page less one row, lands on the same row of the
                    // next page, e.g. column 16 with pages of 12 becomes 24. Past the last cell it
                    // wraps to the first page.
                    int pageStep = this.cellsPerRow * this.cellRowsPerPage - this.cellsPerRow;
                    if(this.cursorColumn + pageStep >= this.pageOffset + this.cellsPerRow * this.cellRowsPerPage) {
                        this.cursorColumn += pageStep;
                        if(this.cursorColumn >= this.columns * this.rows) {
                            this.cursorColumn = 0;
                            this.pageOffset = 0;
                            this.pageRow = 0;
                        }
                    }

                    this.cursorIndex = this.cursorRow * this.cellsPerRow + this.cursorColumn;
                    // If that row of the new page has no cell, the cursor goes to the last cell
                    // and the row is worked back from the column.
                    if(this.cursorIndex >= this.columns * this.rows) {
                        this.cursorIndex = this.columns * this.rows - 1;
                        this.cursorRow = (this.cursorIndex - this.cursorColumn) / this.cellsPerRow;
                    }
                } else if((this.cursorColumn + 1) % this.cellsPerRow == 0 && this.cursorColumn != 0) {
                    int pageStep = this.cellsPerRow * this.cellRowsPerPage - this.cellsPerRow;
                    // A column one short of a row start and below pageOffset came from stepping
                    // left off a page; subtracting pageStep puts it on the last column of the same
                    // row of the page before, e.g. 11 with pages of 12 becomes 3.
                    if(this.cursorColumn < this.pageOffset) {
                        this.cursorColumn -= pageStep;
                    }
                }

                this.cursorIndex = this.cursorRow * this.cellsPerRow + this.cursorColumn;
                // In gridMode 1 the row counts within a page, so it stays inside the page's rows.
                if(this.cursorRow < 0) {
                    this.cursorRow = 0;
                } else if(this.cursorRow >= this.cellRowsPerPage) {
                    this.cursorRow = this.cellRowsPerPage - 1;
                }

                this.cursorIndex = this.cursorRow * this.cellsPerRow + this.cursorColumn;
            }

            // The gridMode 0 window slides one column or row once the cursor leaves it, enough
            // since each key moves the cursor one step.
            if(this.gridMode == 0) {
                if(this.cursorColumn < this.pageOffset) {
                    --this.pageOffset;
                } else if(this.cursorColumn >= this.pageOffset + this.cellsPerRow) {
                    ++this.pageOffset;
                }

                if(this.cursorRow < this.pageRow) {
                    --this.pageRow;
                } else if(this.cursorRow >= this.pageRow + this.cellRowsPerPage) {
                    ++this.pageRow;
                }
            } else if(this.gridMode == 1) {
                // gridMode 1 moves pageOffset by a whole page once the column has crossed a page
                // edge, e.g. column 24 with pageOffset 12 and pages of 12 sets it to 24.
                if(this.cursorColumn < this.pageOffset) {
                    this.pageOffset -= this.cellsPerRow * this.cellRowsPerPage;
                } else if(this.cursorColumn >= this.pageOffset + this.cellsPerRow * this.cellRowsPerPage) {
                    this.pageOffset += this.cellsPerRow * this.cellRowsPerPage;
                }
            }

            this.cursorIndex = this.cursorRow * this.cellsPerRow + this.cursorColumn;
            if(this.gridMode == 0) {
                this.cursorIndex = this.cursorRow * this.columns + this.cursorColumn;
            }

            if(this.gridMode == 1 || this.gridMode == 2) {
                this.cursorIndex = this.cursorRow * this.cellsPerRow + this.cursorColumn;
            }
        }

        // The final index counts rows of columns in mode 0, as above, and of cellsPerRow otherwise.
        this.cursorIndex = this.cursorRow * (this.gridMode == 0 ? this.columns : this.cellsPerRow) + this.cursorColumn;
        // Any handled key other than -5 and -7 gives navigateKeys[0], or 0 when there is none.
        return this.navigateKeys != null?this.navigateKeys[0]:0;
    }

    /**
     * Draws the visible cells: each cell's tiles from grid (tile 0 plain, 1 cursor, 2 solved mark),
     * then its label aligned by labelAlign. gridMode 1 shows the page from pageOffset; gridMode 0
     * the window from column pageOffset and row pageRow.
     */
    public final void paint(Graphics g) {
        // Walks each slot of one screen page; rel gives the slot's column and row on screen.
        for(int rel = 0; rel < this.cellsPerRow * this.cellRowsPerPage; ++rel) {
            int col = rel % this.cellsPerRow;
            int row = rel / this.cellsPerRow;
            int index = this.pageOffset + rel;
            if(this.gridMode == 0) {
                // Slots beyond the grid's right or bottom edge stay empty in gridMode 0.
                if(this.pageOffset + col >= this.columns || this.pageRow + row >= this.rows) {
                    continue;
                }

                index = (this.pageRow + row) * this.columns + this.pageOffset + col;
            }

            // In gridMode 1 the index rises with rel, so the first index past the last cell ends
            // painting of a short last page.
            if(index >= this.columns * this.rows) {
                return;
            }

            int x = this.offsetX + col * this.cellWidth;
            int y = this.offsetY + row * this.cellHeight;
            // Without tiles only labels are drawn; font and labels are used for every shown cell.
            if(this.tiles != null) {
                for(int layer = 0; layer < this.grid[index].length; ++layer) {
                    this.tiles.paintTile(g, this.grid[index][layer], x, y);
                }
            }

            this.font.drawString(g, this.labels[index], x, y, this.cellWidth, this.cellHeight, this.labelAlign, false);
        }
    }
}
