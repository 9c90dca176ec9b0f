package com.DalleNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;

 public final class GameData {

    public static void reset() {
    }

    public static void apply(int i) {
        clearCounters();
        Sudoku.clearBoard(i);
    }

    public static void clearCounters() {
        for (int i = 0; i < 3; i++)
            counters[i] = -1;
    }

    public static int getKindValue(int i) {
        switch (i) {
            default:
                break;

            case 2:
                if (screen != null)
                    return screen.getCount();
                break;
        }
        return 0;
    }

    /**
     * Section 0 is the game data, 1 the counters, 2 the current screen's state; other numbers
     * fail. load must read them in the same order and layout.
     */
    public static boolean save(DataOutputStream dataoutputstream, int i) {
        if (i == 0)
            return writeGame(dataoutputstream);
        if (i == 1)
            return writeCounters(dataoutputstream);
        if (i == 2) {
            if (screen != null)
                return screen.writeState(dataoutputstream);
            return false;
        } else {
            return false;
        }
    }

    /**
     * Layout: version, 3 names, then per slot 3x10 ints and 3 boards of 225 bytes, then four saved
     * indexes.
     */
    private static boolean writeGame(DataOutputStream dataoutputstream) {
        try {
            dataoutputstream.writeInt(version);
            for (int i = 0; i < 3; i++)
                dataoutputstream.writeUTF(names[i]);

            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    for (int l = 0; l < 10; l++)
                        dataoutputstream.writeInt(values[j][k][l]);

                }

                for (int i1 = 0; i1 < 3; i1++) {
                    for (int j1 = 0; j1 < 225; j1++) {
                        dataoutputstream.writeByte(Sudoku.savedBoards[j][i1][j1]);
                    }
                }
            }
            dataoutputstream.writeInt(SudokuScreen.easyPuzzleIndex);
            dataoutputstream.writeInt(SudokuScreen.hardPuzzleIndex);
            dataoutputstream.writeInt(InfoScreen.colorIndex);
            dataoutputstream.writeInt(MenuScene.rotationCounter);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    private static boolean writeCounters(DataOutputStream dataoutputstream) {
        try {
            // With no version loaded the counters section is written empty, and readCounters skips
            // it the same way.
            if (version != -1) {
                for (int i = 0; i < 3; i++)
                    dataoutputstream.writeInt(counters[i]);

                dataoutputstream.writeInt(Sudoku.coins);
                dataoutputstream.writeInt(Sudoku.turnCounter);
            }
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public static boolean load(DataInputStream datainputstream, int i) {
        if (i == 0)
            return readGame(datainputstream);
        if (i == 1)
            return readCounters(datainputstream);
        if (i == 2) {
            if (screen != null)
                return screen.readState(datainputstream);
            return false;
        } else {
            return false;
        }
    }

    private static boolean readGame(DataInputStream datainputstream) {
        try {
            // Loaded first so readCounters knows whether the counters section is present.
            version = datainputstream.readInt();
            for (int i = 0; i < 3; i++)
                names[i] = datainputstream.readUTF();

            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    for (int l = 0; l < 10; l++)
                        values[j][k][l] = datainputstream.readInt();

                }

                for (int i1 = 0; i1 < 3; i1++) {
                    for (int j1 = 0; j1 < 225; j1++) {
                        Sudoku.savedBoards[j][i1][j1] = datainputstream.readByte();
                    }
                }
            }
            SudokuScreen.easyPuzzleIndex = datainputstream.readInt();
            SudokuScreen.hardPuzzleIndex = datainputstream.readInt();
            InfoScreen.colorIndex = datainputstream.readInt();
            MenuScene.rotationCounter = datainputstream.readInt();
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    private static boolean readCounters(DataInputStream datainputstream) {
        try {
            if (version != -1) {
                for (int i = 0; i < 3; i++)
                    counters[i] = datainputstream.readInt();

                Sudoku.coins = datainputstream.readInt();
                Sudoku.turnCounter = datainputstream.readInt();
            }
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public static void dispose() {
    }


    public static Component screen = null;
    public static String names[] = {
            "", "", ""
    };
    public static int values[][][] = new int[3][3][10];
    public static int counters[] = new int[3];
    public static int version = -1;
    public static boolean loaded = false;

}
