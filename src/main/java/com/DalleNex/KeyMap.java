package com.DalleNex;

import javax.microedition.lcdui.Canvas;

public final class KeyMap {
   /**
    * The first entry of each row is the code the row maps to. mapKey in GameController and
    * GameCanvas2 translates each of the remaining key codes into it.
    */
   public static final int[][] keyAliases = new int[][]{{-1, Canvas.KEY_NUM2}, {-2, Canvas.KEY_NUM8},
         {-3, Canvas.KEY_NUM4}, {-4, Canvas.KEY_NUM6}, {-5, Canvas.KEY_NUM5}};
   public static final int[] languageNameIds = new int[]{0, 1, 2, 3, 4};
}
