package com.DalleNex;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

 public final class GfxUtil {

    static {
        new TextRenderer(Font.getDefaultFont());
    }

    /**
     * Negative source offsets shrink the region rather than shift it, and the region is then cut
     * to the image bounds so drawRegion never gets coordinates outside the image.
     */
    public static void drawClipped(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int destX, int destY, int anchor) {
        if (srcX < 0) {
            width -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            height -= srcY;
            srcY = 0;
        }

        if (srcX + width > image.getWidth())
            width = image.getWidth() - srcX;

        if (srcY + height > image.getHeight())
            height = image.getHeight() - srcY;

        graphics.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, anchor);
    }

    public static void setRgb(Graphics graphics, int red, int green, int blue) {
        graphics.setColor(red, green, blue);
    }
}
