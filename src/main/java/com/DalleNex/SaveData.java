package com.DalleNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Saves and restores game data in parts identified by {@code saveId}:
 * 0 = profiles and settings, 1 = cursor values, 2 = the current screen's
 * own state.
 */
public final class SaveData {

    /** Saved state id, or -1 if nothing saved. */
    public static int savedStateId = -1;
    /** The screen whose state is saved/loaded for save id 2. */
    public static Component currentScreen = null;
    /** Three saved profile names. */
    public static String[] names = new String[]{"", "", ""};
    public static boolean dirty = false;
    /**
     * Indexed as [profile][slot][value] for 3 profiles with 3 slots of 10 ints each.
     */
    public static int[][][] candidates = new int[3][3][10];
    public static int[] cursors = new int[3];

    public static void init() {
    }

    /**
     * Resets the cursor values and passes {@code profileId} on to the board.
     */
    public static void select(int profileId) {
        // -1 marks a cursor as unset.
        resetCursors();
        Sudoku.clearBoard(profileId);
    }

    /** Clear all saved cursor values. */
    public static void resetCursors() {
        for (int i = 0; i < 3; i++) {
            cursors[i] = -1;
        }
    }

    /** Returns the current screen's id for part 2, otherwise 0. */
    public static int getLayoutSize(int saveId) {
        if (saveId == 2) {
            if (currentScreen != null) {
                return currentScreen.getCount();
            }
            return 0;
        }
        return 0;
    }

    /** Write part {@code saveId} of the data. */
    public static boolean save(DataOutputStream out, int saveId) {
        if (saveId == 0) {
            return writeAll(out);
        } else if (saveId == 1) {
            return writeCursors(out);
        } else if (saveId == 2) {
            if (currentScreen != null) {
                return currentScreen.writeState(out);
            }
            return false;
        }
        return false;
    }

    /** Write the full save data: state id, names, per-profile data, and screen settings. */
    private static boolean writeAll(DataOutputStream out) {
        try {
            out.writeInt(savedStateId);
            for (int i = 0; i < 3; i++) {
                out.writeUTF(names[i]);
            }
            for (int p = 0; p < 3; p++) {
                for (int s = 0; s < 3; s++) {
                    for (int n = 0; n < 10; n++) {
                        out.writeInt(candidates[p][s][n]);
                    }
                }
                for (int s = 0; s < 3; s++) {
                    for (int c = 0; c < 225; c++) {
                        // writeByte keeps only the low 8 bits of each flag.
                        out.writeByte(Sudoku.savedBoards[p][s][c]);
                    }
                }
            }
            out.writeInt(SudokuScreen.easyPuzzleIndex);
            out.writeInt(SudokuScreen.hardPuzzleIndex);
            out.writeInt(InfoScreen.colorIndex);
            out.writeInt(MenuScene.rotationCounter);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /** Write just the cursor state, or an empty record if nothing is saved. */
    private static boolean writeCursors(DataOutputStream out) {
        try {
            // When nothing is saved, no bytes are written but the call still reports success.
            // readCursors reads nothing under the same condition, so the two stay aligned.
            if (savedStateId != -1) {
                for (int c = 0; c < 3; c++) {
                    out.writeInt(cursors[c]);
                }
                // The record is the three cursors, then coins, then tick, as five ints (20 bytes).
                out.writeInt(Sudoku.coins);
                out.writeInt(Sudoku.turnCounter);
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /** Read part {@code saveId} of the data. */
    public static boolean load(DataInputStream in, int saveId) {
        if (saveId == 0) {
            return readAll(in);
        } else if (saveId == 1) {
            return readCursors(in);
        } else if (saveId == 2) {
            if (currentScreen != null) {
                return currentScreen.readState(in);
            }
            return false;
        }
        return false;
    }

    /** Read the full save data. */
    private static boolean readAll(DataInputStream in) {
        // Any read failure returns false. Fields read before the failure keep their new values.
        try {
            savedStateId = in.readInt();
            for (int i = 0; i < 3; i++) {
                names[i] = in.readUTF();
            }
            for (int p = 0; p < 3; p++) {
                for (int s = 0; s < 3; s++) {
                    for (int n = 0; n < 10; n++) {
                        candidates[p][s][n] = in.readInt();
                    }
                }
                for (int s = 0; s < 3; s++) {
                    for (int c = 0; c < 225; c++) {
                        Sudoku.savedBoards[p][s][c] = in.readByte();
                    }
                }
            }
            SudokuScreen.easyPuzzleIndex = in.readInt();
            SudokuScreen.hardPuzzleIndex = in.readInt();
            InfoScreen.colorIndex = in.readInt();
            MenuScene.rotationCounter = in.readInt();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /** Read just the cursor state if the record is valid. */
    private static boolean readCursors(DataInputStream in) {
        try {
            if (savedStateId != -1) {
                for (int c = 0; c < 3; c++) {
                    cursors[c] = in.readInt();
                }
                // Order must match writeCursors: three cursors, then coins, then tick.
                Sudoku.coins = in.readInt();
                Sudoku.turnCounter = in.readInt();
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static void flush() {
    }
}
