/*
 * Holds a rectangle's origin and extent plus a landscape flag, which is 1 when the given screen is
 * wider than tall and otherwise 0.
 */
package com.DalleNex;

public final class Viewport {
   public int originX;
   public int originY;
   public int extentW;
   public int extentH;
   public int landscape;

   public Viewport(AppScreen controller) {
   }

   public final void setBounds(int x, int y, int width, int height, int screenWidth, int screenHeight) {
      this.originX = x;
      this.originY = y;
      this.extentW = width;
      this.extentH = height;
      this.landscape = screenWidth > screenHeight ? 1 : 0;
   }
}
