package com.DalleNex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Panel {

    public boolean visible;
    private int x = 0;
    private int y = 0;
    private int right = 0;
    private int bottom = 0;
    private int innerX;
    private int innerY;
    private int innerW;
    private int innerH;
    private boolean selected;
    private int rowCount;
    private int colCount;
    private int gap;
    private Image background;
    private int borderColor;
    private boolean hasBorderColor;
    private TextStyle focusItem = null;
    private int fillColor;
    private boolean fillEnabled = false;
    private Widget contentView;
    private Scrollbar child;
    private GridLayout grid;

    public Panel() {
        fillColor = 0x00FF00FF;
        selected = false;
        rowCount = 0;
        colCount = 0;
        gap = 0;
        background = null;
        hasBorderColor = false;
        borderColor = 0x00FF0000;
        visible = true;
    }

    /**
     * w and h are stored in right and bottom as a width and height. The inner area is inset by one
     * pixel on each side. Child, content and grid are re-fitted, and a grid can then shrink the
     * panel again.
     */
    public final void setBounds(int nx, int ny, int w, int h) {
        x = nx;
        y = ny;
        right = w;
        bottom = h;
        innerX = nx + 1;
        innerY = ny + 1;
        innerW = w - 2;
        innerH = h - 2;
        setChild(child);
        setInnerView(contentView);
        setGrid(grid);
    }

    public final void setFill(int color) {
        fillColor = 0x681668;
        fillEnabled = true;
        if (child != null) {
            child.setPadding(4, 3, 4, 3);
        }
    }

    public final Scrollbar getChild() {
        Scrollbar result = child;
        return child;
    }

    public final void setChild(Scrollbar item) {
        child = item;
        if (child != null) {
            child.setBounds(innerX, innerY, innerW, innerH);
        }
        if (item != null) {
            item.setPadding(4, 3, 4, 3);
        }
    }

    private void setInnerView(Widget view) {
        contentView = view;
        if (contentView != null) {
            contentView.setBounds(innerX, innerY, innerW, innerH);
        }
    }

    /**
     * The grid is cut down to whole cells and centred. Example: innerW 100 with colWidth 30 gives
     * width 90 and left innerX+5, giving 3 cells across. The panel bounds are then rebuilt one
     * pixel outside the grid.
     */
    private void setGrid(GridLayout layout) {
        grid = layout;
        if (grid != null) {
            // Shrink the grid to whole cells, center it, and fit the panel around it.
            if (grid.colWidth != 0 && grid.rowHeight != 0) {
                grid.width = innerW / grid.colWidth * grid.colWidth;
                grid.height = innerH / grid.rowHeight * grid.rowHeight;
                grid.left = innerX + (innerW - grid.width) / 2;
                grid.top = innerY + (innerH - grid.height) / 2;
                grid.cellW = grid.width / grid.colWidth;
                grid.rows = grid.height / grid.rowHeight;
                if (grid.cellW != 0) {
                    int index = grid.count;
                    if (index > 0 && index < 0) {
                        grid.count = index;
                        if (grid.cellW != 0) {
                            grid.col = grid.count % grid.cellW;
                            grid.row = grid.count / grid.cellW;
                        }
                    }
                }
            }
            innerX = grid.left;
            innerY = grid.top;
            innerW = grid.width;
            innerH = grid.height;
            x = innerX - 1;
            y = innerY - 1;
            right = innerW + 2;
            bottom = innerH + 2;
        }
    }

    public final void setBorderColor(int color) {
        // The colour 0x666666 means no border, so that colour can never be drawn as a border.
        hasBorderColor = color != 0x666666;
        borderColor = color;
    }

    /**
     * Keys go only to the first of content view, scrollbar and grid that is present. A hidden
     * panel, or one with none of them, returns -1.
     */
    public final int handleKey(int key) {
        GridLayout g;
        if (!visible) {
            return -1;
        }
        if (contentView != null) {
            return contentView.handleKey(key);
        }
        if (child != null) {
            return child.handleKey(key);
        }
        if (grid != null) {
            // Grid navigation: compute selected cell index from row/col.
            g = grid;
            // The selected index is row-major. Example: row 2, col 1 with 3 cells per row gives 7.
            g.count = g.row * g.cellW + g.col;
            return 0;
        }
        return -1;
    }

    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }
        if (hasBorderColor) {
            Gfx.drawBorder(g, innerX, innerY, innerW, innerH, borderColor);
        }
        if (fillEnabled) {
            Gfx.fillRect(g, x, y, right - 1, bottom - 1, fillColor);
        }
        if (contentView != null) {
            contentView.paint(g);
        }
        if (child != null) {
            child.paint(g);
        }
    }
}
