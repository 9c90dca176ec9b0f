package com.DalleNex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Tile atlas - loads and renders individual sprites from a packed texture grid */
public final class TileSet {
    public Image[] frames;
    private Image image;
    public int tileCount;
    private int tilesPerRow;
    private int anchor;
    private int frameIndex;
    public int tileWidth;
    public int tileHeight;
    public short[][] frameData;
    private byte[] extraData;
    private int extraLength;
    private int[] imageIds;
    private int dataPack;

    /** Uniform tile atlas - single resource + uniform tile size */
    public TileSet(int imageId, int pack, int columns, int rows) {
        try {
            this.image = GfxUtil.loadImage(imageId, pack);
            // The fields tileWidth and tileHeight are pixel sizes, e.g. a 64-pixel image with 4
            // columns gives 16.
            this.tileWidth = GfxUtil.getImageWidth(this.image) / columns;
            this.tileHeight = GfxUtil.getImageHeight(this.image) / rows;
            this.tilesPerRow = GfxUtil.getImageWidth(this.image) / this.tileWidth;
            // tileCount is the product of the two counts passed in, not of the pixel sizes.
            this.tileCount = columns * rows;
            this.anchor = Graphics.TOP | Graphics.LEFT;
            this.frameIndex = 0;
        } catch (Exception e) {
        }
    }

    /** Strip atlas - horizontal strip of uniform tiles from a single image */
    public TileSet(Image image, int columns, int rows) {
        try {
            this.image = image;
            this.tileWidth = GfxUtil.getImageWidth(image) / columns;
            this.tileHeight = GfxUtil.getImageHeight(image);
            this.tilesPerRow = GfxUtil.getImageWidth(image) / this.tileWidth;
            // In a strip the argument is the number of tiles and each tile takes the full image
            // height.
            this.tileCount = columns;
            this.anchor = Graphics.TOP | Graphics.LEFT;
            this.frameIndex = 0;
        } catch (Exception e) {
        }
    }

    /** Packed tile atlas - per-tile source rectangles and offsets read from a data resource */
    public TileSet(int dataId, int imageId, int pack) {
        try {
            this.image = GfxUtil.loadImage(imageId, pack);
            byte[] data = ResourceReader.loadBytes(dataId, pack);
            // Data layout: tile count byte, extra-length byte, extra bytes, then big-endian 16-bit
            // tile width and height, then six 16-bit values per tile.
            this.tileCount = data[0] & 255;
            this.extraLength = data[1] & 255;
            this.extraData = new byte[this.extraLength];
            System.arraycopy(data, 2, this.extraData, 0, this.extraLength);
            int offset = 2 + this.extraLength;
            this.tileWidth = (short) (((data[offset++] & 255) << 8) + (data[offset++] & 255));
            this.tileHeight = (short) (((data[offset++] & 255) << 8) + (data[offset++] & 255));
            this.frameData = new short[this.tileCount][6];
            for (int j = 0; j < this.tileCount; ++j) {
                // Each tile record is stored as x, y, width, height, offset x, offset y; x goes into
                // slot 1 and y into slot 0, where paintTile reads them.
                this.frameData[j][1] = (short) (((data[offset++] & 255) << 8) + (data[offset++] & 255));
                this.frameData[j][0] = (short) (((data[offset++] & 255) << 8) + (data[offset++] & 255));
                this.frameData[j][2] = (short) (((data[offset++] & 255) << 8) + (data[offset++] & 255));
                this.frameData[j][3] = (short) (((data[offset++] & 255) << 8) + (data[offset++] & 255));
                this.frameData[j][4] = (short) (((data[offset++] & 255) << 8) + (data[offset++] & 255));
                this.frameData[j][5] = (short) (((data[offset++] & 255) << 8) + (data[offset++] & 255));
            }
            this.anchor = Graphics.TOP | Graphics.LEFT;
            this.frameIndex = 0;
        } catch (Exception e) {
        }
    }

    /** Tile set without an atlas image - reads tile size and per-tile offsets from a data resource.
     * If imageIds is given, a frame slot is created for each entry. */
    public TileSet(int dataId, int imageIds[], int pack, boolean lazyLoad) {
        try {
            byte[] data = ResourceReader.loadBytes(dataId, pack);
            this.tileCount = data[0] & 255;
            this.extraLength = data[1] & 255;
            this.extraData = new byte[this.extraLength];
            System.arraycopy(data, 2, this.extraData, 0, this.extraLength);
            int offset = 2 + this.extraLength;
            this.tileWidth = (short) (((data[offset++] & 255) << 8) + (data[offset++] & 255));
            this.tileHeight = (short) (((data[offset++] & 255) << 8) + (data[offset++] & 255));
            this.frameData = new short[this.tileCount][6];
            for (int i = 0; i < this.tileCount; ++i) {
                // Only the draw offsets are stored per tile here, at two 16-bit values each, so
                // slots 0 and 1 stay zero and every tile takes the shared size.
                this.frameData[i][2] = (short) this.tileWidth;
                this.frameData[i][3] = (short) this.tileHeight;
                this.frameData[i][4] = (short) (((data[offset++] & 255) << 8) + (data[offset++] & 255));
                this.frameData[i][5] = (short) (((data[offset++] & 255) << 8) + (data[offset++] & 255));
            }
            this.anchor = Graphics.TOP | Graphics.LEFT;
            this.frameIndex = 0;
        } catch (Exception e) {
        }
        // These are set outside the try so they apply even if reading the data fails.
        this.dataPack = pack;
        if (imageIds != null) {
            this.imageIds = imageIds;
            this.frames = new Image[imageIds.length];
        }
    }

    public final int getTileWidth(int index) {
        // Packed sets give each tile its own size; uniform sets return the shared size.
        return this.frameData != null?this.frameData[index][2]:this.tileWidth;
    }

    public final int getTileHeight(int index) {
        return this.frameData != null?this.frameData[index][3]:this.tileHeight;
    }

    /** Draws one tile at the given screen position */
    public final void paintTile(Graphics g, int index, int x, int y) {
        try {
            if(this.frameData == null) {
                // Uniform tiles are found by row-major position, e.g. index 5 with 4 per row is
                // column 1, row 1.
                int srcX = index % this.tilesPerRow * this.tileWidth;
                int srcY = index / this.tilesPerRow * this.tileHeight;
                GfxUtil.drawImageRegionTransformed(g, this.image, x, y, srcX, srcY, this.tileWidth, this.tileHeight, this.anchor, Sprite.TRANS_NONE);
                return;
            }

            short srcX = this.frameData[index][1];
            short srcY = this.frameData[index][0];
            short width = this.frameData[index][2];
            short height = this.frameData[index][3];
            short offsetX = this.frameData[index][4];
            short offsetY = this.frameData[index][5];
            // Without separate frame images the region is cut from the atlas, moved by the tile's
            // draw offset.
            if(this.frames == null) {
                GfxUtil.drawImageRegionTransformed(g, this.image, x + offsetX, y + offsetY, srcX, srcY, width, height, this.anchor, Sprite.TRANS_NONE);
                return;
            }

            // With separate frames each tile is drawn from its own image, which may still be null
            // if it was never loaded.
            GfxUtil.drawImage(g, this.frames[index], x + offsetX, y + offsetY);
        } catch (Exception e) {
        }
    }
}
