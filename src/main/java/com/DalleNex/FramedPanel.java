package com.DalleNex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Panel with an optional tiled frame around an inner area that hosts at most one active child for
 * input (menu, then label, then grid) while every attached child is painted.
 */
public final class FramedPanel {

    /** Absolute x of the top-left decorative corner. */
    private int originX = 0;

    /** Absolute y of the top-left decorative corner. */
    private int originY = 0;

    /** Total width including both decorative corners.  Set by layout() and setGrid(). */
    private int totalWidth = 0;

    /** Total height including both decorative corners.  Set by layout() and setGrid(). */
    private int totalHeight = 0;

    /** Absolute x where the inner content starts (after the left corner). */
    private int innerX;

    /** Absolute y where the inner content starts (after the top corner). */
    private int innerY;

    /** Inner width, excluding both decorative corners. */
    private int innerWidth;

    /** Inner height, excluding both decorative corners. */
    private int innerHeight;

    private boolean hasOutline;

    private int paddingLeft;

    private int paddingTop;

    private int paddingRight;

    private Image background;

    /** Color painted over the inner area; used only when {@link #hasBackgroundColor} is true. */
    private int backgroundColor;

    /** True when a background color has been set and should be painted. */
    private boolean hasBackgroundColor;

    /** Optional decorative frame drawn around the inner area. */
    private TileSet frame = null;

    private int outlineColor;

    private boolean selected = false;

    /**
     * When non-null, {@link #paint} delegates to {@code menu.paint} and
     * {@link #handleKey} delegates to {@code menu.handleKey}.
     */
    private MainMenu menu;

    /**
     * Optional scrolling text widget; set via {@link #setLabel(ScrollText)}.
     */
    private ScrollText label;

    /**
     * When non-null, {@link #paint} draws the grid and {@link #handleKey} passes
     * input to it.  Set via {@link #setGrid(BoardGrid)}.
     */
    private BoardGrid grid;

    /** When false, {@link #paint} and {@link #handleKey} are both no-ops. */
    public boolean visible;

    public FramedPanel() {
        this.outlineColor = 0xFF00FF;
        this.hasOutline = false;
        this.paddingLeft = 0;
        this.paddingTop  = 0;
        this.paddingRight = 0;
        this.background = null;
        this.hasBackgroundColor = false;
        // Background painting stays off until setBackgroundColor is called with a value other than
        // 0x666666.
        this.backgroundColor = 0xFF0000;
        this.visible = true;
    }

    /**
     * Positions this panel in screen coordinates and updates the inner area and
     * all attached child components.
     *
     * <p>{@code x} and {@code y} are the top-left corner of the decorative frame
     * (or the intended drawing origin when no frame is set).  {@code totalWidth}
     * and {@code totalHeight} include both corner tiles when a frame is active.
     *
     * @param x           left edge, in screen pixels.
     * @param y           top edge, in screen pixels.
     * @param totalWidth  outer width, honoring frame corners when a frame is set.
     * @param totalHeight outer height, honoring frame corners when a frame is set.
     */
    public final void layout(int x, int y, int totalWidth, int totalHeight) {
        this.originX     = x;
        this.originY     = y;
        this.totalWidth  = totalWidth;
        this.totalHeight = totalHeight;

        // Without a frame a 1-pixel margin is reserved on each side, e.g. a 100x50 panel at
        // (10,10) gives inner (11,11) 98x48.
        if (frame == null) {
            this.innerX      = x + 1;
            this.innerY      = y + 1;
            this.innerWidth  = totalWidth  - 2;
            this.innerHeight = totalHeight - 2;
        } else {
            // Left and top insets use tile 1's width and height; right and bottom use tile 2, so
            // asymmetric corner tiles are supported.
            this.innerX      = x + frame.getTileWidth(1);
            this.innerY      = y + frame.getTileHeight(1);
            this.innerWidth  = totalWidth  - frame.getTileWidth(1) - frame.getTileWidth(2);
            this.innerHeight = totalHeight - frame.getTileHeight(1) - frame.getTileHeight(2);
        }
        // Children are re-fitted after every layout; setGrid comes last because it may overwrite
        // the inner area and totals.
        setLabel(label);
        setMenu(menu);
        setGrid(grid);
    }

    /**
     * Sets the color painted over the inner area before the frame and content
     * are drawn.  Pass {@code 0x666666} to disable it.
     */
    public final void setBackgroundColor(int color) {
        // 0x666666 is the "off" sentinel, so that exact color can never be painted as a background.
        this.hasBackgroundColor = (color != 0x666666);
        this.backgroundColor    = color;
    }

    /**
     * Sets a decorative tile-set frame drawn around the panel on each {@link #paint}
     * call.  Triggers {@link #layout} so that inner area and all child components
     * are recalculated for the new frame dimensions.
     *
     * @param frame tile set with 8 tiles indexed 0..7.
     */
    public final void setFrame(TileSet frame) {
        this.frame = frame;
        // Re-lays out with the stored totals, so the outer box stays fixed and the inner area
        // shrinks or grows to fit the new frame.
        layout(originX, originY, totalWidth, totalHeight);

        // Scroll bar insets are derived from tile 7's width, tile 5's height and frameData[7][4],
        // which must exist when frameData is non-null.
        if (label != null && frame != null) {
            label.setScrollBarLayout(
                frame.getTileWidth(7) - 3,
                (frame.frameData != null ? frame.frameData[7][4] : 0) + 1,
                frame.getTileHeight(5) - 3,
                (frame.frameData != null ? frame.frameData[7][4] : 0) + 1
                );
        }
    }

    /**
     * Sets an {@link MainMenu} for this panel and fits it to the inner area.
     * {@link #paint} delegates to {@code menu.paint} and {@link #handleKey}
     * delegates to {@code menu.handleKey}.
     */
    public final void setMenu(MainMenu menu) {
        this.menu = menu;
        if (this.menu != null) {
            // The menu gets the full inner area with no padding.
            this.menu.setBounds(innerX + 0, innerY + 0, innerWidth, innerHeight);
        }
    }

    /**
     * Attaches a {@link ScrollText} widget to this panel and fits it to the inner area.
     * {@link #paint} delegates to {@link ScrollText#paint(Graphics)}.
     * Passing {@code null} detaches the component.
     */
    public final void setLabel(ScrollText label) {
        this.label = label;
        if (this.label != null) {
            this.label.setBounds(innerX, innerY, innerWidth, innerHeight);
        }
        // Without a frame the scroll bar uses fixed insets of 4 and 3 pixels.
        if (label != null && frame != null) {
            label.setScrollBarLayout(
                frame.getTileWidth(7) - 3,
                (frame.frameData != null ? frame.frameData[7][4] : 0) + 1,
                frame.getTileHeight(5) - 3,
                (frame.frameData != null ? frame.frameData[7][4] : 0) + 1
                );
        } else if (label != null) {
            label.setScrollBarLayout(4,3,4,3);
        }
    }

    /**
     * Attaches a {@link BoardGrid} to this panel.
     * The grid is laid out in the current inner area, and the panel then takes
     * over the area the grid reports.  Passing {@code null} detaches the grid.
     */
    public final void setGrid(BoardGrid grid) {
        this.grid = grid;
        if (this.grid != null) {
            // The grid may size itself smaller than the space offered; the panel then shrinks or
            // moves to wrap it exactly.
            this.grid.layout(innerX, innerY, innerWidth, innerHeight);
        	//Re-inialize the area the panel will overlay with the area the grid is suppose to be with regards to the frame borders.
        	innerX 		= grid.offsetX;
        	innerY 		= grid.offsetY;
        	innerWidth 	= grid.boardWidth;
        	innerHeight = grid.boardHeight;
        	//Update the total dimensions of the panel to accomodate for the changes to the inner width and height.
        	if(frame == null) {        		
        		// Reverses the 1-pixel margin from layout so the outer box hugs the grid.
        		originX 	= innerX - 1;
        		originY 	= innerY - 1;
        		totalWidth  = innerWidth + 2;
        		totalHeight = innerHeight + 2;
        	}else {        		
        		// Same inverse as layout: the frame corner sizes are added back around the grid
        		// area.
        		originX 	= innerX - frame.getTileWidth(1);
        		originY 	= innerY - frame.getTileHeight(1);
        		totalWidth  = innerWidth + frame.getTileWidth(1) + frame.getTileWidth(2);
        		totalHeight = innerHeight + frame.getTileHeight(1) + frame.getTileHeight(2);
        	}
        }
    }


    /**
     * Passes {@code keyCode} to the first attached component (menu, label, grid)
     * and returns its result, or {@code -1} when hidden or no component is set.
     */
    public final int handleKey(int keyCode) {
        // Only one child receives input: menu wins over label, and label over grid.
        if (!visible) return -1;
        if (menu    != null) return menu.handleKey(keyCode);
        if (label   != null) return label.updateScroll(keyCode);
        if (grid    != null) return grid.moveCursor(keyCode);
        return -1;
    }

    /**
     * Draws this panel to {@code graphics} when {@link #visible} is true.
     * The frame (if set) is drawn first, then the menu, label, and grid.
     */
    public final void paint(Graphics graphics) {
        if (!visible) return;

        // Painted first so the frame and content draw over it.
        if (hasBackgroundColor)
            GfxUtil.fillRectColor(graphics, innerX, innerY, innerWidth, innerHeight, backgroundColor);

        if (frame != null) {
            // The top and bottom edges are clipped between the two top corner widths so the
            // repeated edge tiles never draw under a corner.
            int clipWidth	= this.totalWidth - ((this.frame.getTileWidth(0))<<1);
            int clipHeight	= this.totalHeight;
            int clipX		= this.originX + this.frame.getTileWidth(0);
            int clipY		= this.originY;
            int tileX;
            int tileY;
            
            GfxUtil.pushClip(graphics);
            
            GfxUtil.setClipRect(graphics,clipX,clipY,clipWidth,clipHeight);
            // Loops one tile past the clip width so a partial last tile still covers the end; the
            // clip trims the overflow.
            for(tileX = this.frame.getTileWidth(0); tileX<= clipWidth + this.frame.getTileWidth(0); tileX+=this.frame.getTileWidth(4)) {
                this.frame.paintTile(graphics, 4, this.originX + tileX, this.originY);
                this.frame.paintTile(graphics, 5, this.originX + tileX, (this.originY+this.totalHeight) - this.frame.getTileHeight(2));
            }
                      
            clipWidth 	= this.totalWidth;
            // The side edges are clipped between the top and bottom corner heights, stepping by
            // tile 7's height.
            clipHeight 	= this.totalHeight - ((this.frame.getTileHeight(0))<<1);
            clipX		= this.originX;
            clipY		= this.originY+this.frame.getTileHeight(0);
            GfxUtil.setClipRect(graphics,clipX,clipY,clipWidth,clipHeight);
            for(tileY = this.frame.getTileHeight(0); tileY<= clipHeight + this.frame.getTileHeight(0); tileY+=this.frame.getTileHeight(7)) {
                this.frame.paintTile(graphics, 6, this.originX, this.originY + tileY);
                this.frame.paintTile(graphics, 7, (this.originX+this.totalWidth) - this.frame.getTileWidth(1),this.originY + tileY);
            }
            // Corners are drawn last so they cover the edge tile ends.
            GfxUtil.setClipRect(graphics,this.originX,this.originY,this.totalWidth,this.totalHeight);
            int rightCornerX = (this.originX+this.totalWidth) - this.frame.getTileWidth(1);
            int bottomCornerY = (this.originY+this.totalHeight) - this.frame.getTileHeight(2);
            this.frame.paintTile(graphics, 1, rightCornerX,this.originY);
            this.frame.paintTile(graphics, 0, this.originX, this.originY);
            this.frame.paintTile(graphics, 3, rightCornerX, bottomCornerY);
            this.frame.paintTile(graphics, 2, this.originX, bottomCornerY);                        
            
            // The clip is restored before children paint, so they are not confined to the frame.
            GfxUtil.popClip(graphics);

        }

        // setOutlineColor's one-pixel outline round the whole panel.
        if (hasOutline)
            GfxUtil.drawRectColor(graphics, originX, originY, totalWidth - 1, totalHeight - 1, outlineColor);

        if (menu != null) {
            menu.paint(graphics);
        }

        if (label != null) {
            label.paint(graphics);
        }

        if (grid != null) {
            grid.paint(graphics);
        }
    }

    /**
     * Outlines the panel in one colour instead of a tile frame; an attached label gets the fixed
     * scroll bar insets it has without a frame.
     */
    public final void setOutlineColor(int color) {
        this.outlineColor = color;
        this.hasOutline = true;
        if (label != null)
            label.setScrollBarLayout(4, 3, 4, 3);
    }

    public final ScrollText getLabel() {
        return this.label;
    }

}
