package com.DalleNex;

public final class KeyMap {
   /**
    * The first entry of each row is the code the row maps to. mapScene translates each of the
    * remaining key codes into it.
    */
   public static final int[][] menuKeys = new int[][]{{-1, 50}, {-2, 56}, {-3, 52}, {-4, 54}, {-5, 53}};
   public static final int[] menuIndexes = new int[]{0, 1, 2, 3, 4};
}
