package com.DalleNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Saves and restores game data in parts identified by {@code saveId}:
 * 0 = profiles and settings, 1 = the selected profile's saved games, 2 = the current screen's
 * own state.
 */
public final class SaveData {

    /** Index of the selected profile, or -1 if none is selected. */
    public static int currentProfile = -1;
    /** The screen whose state is saved/loaded for save id 2. */
    public static Component currentScreen = null;
    /** Three saved profile names. */
    public static String[] names = new String[]{"", "", ""};
    public static boolean loaded = false;
    /**
     * Best times, indexed as [game][difficulty][entry]: five (profile, time) pairs for each of the
     * 3 difficulties of the 3 games.
     */
    public static int[][][] records = new int[3][3][10];
    /** Per game, the profile whose game in progress is saved, or -1. */
    public static int[] savedGames = new int[3];

    public static void init() {
    }

    /**
     * Clears the saved games and passes {@code profileId} on to the board, which clears that
     * profile's solved marks.
     */
    public static void resetProfile(int profileId) {
        clearSavedGames();
        Sudoku.clearBoard(profileId);
    }

    /** Marks every game as not saved (-1). */
    public static void clearSavedGames() {
        for (int i = 0; i < 3; i++) {
            savedGames[i] = -1;
        }
    }

    /** Returns the current screen's kind id for part 2, otherwise 0. */
    public static int getScreenKind(int saveId) {
        if (saveId == 2) {
            if (currentScreen != null) {
                return currentScreen.getSaveKind();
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
            return writeProfile(out);
        } else if (saveId == 2) {
            if (currentScreen != null) {
                return currentScreen.writeState(out);
            }
            return false;
        }
        return false;
    }

    /** Write the full save data: profile index, names, records, solved marks, screen settings. */
    private static boolean writeAll(DataOutputStream out) {
        try {
            out.writeInt(currentProfile);
            for (int i = 0; i < 3; i++) {
                out.writeUTF(names[i]);
            }
            for (int game = 0; game < 3; game++) {
                for (int difficulty = 0; difficulty < 3; difficulty++) {
                    for (int entry = 0; entry < 10; entry++) {
                        out.writeInt(records[game][difficulty][entry]);
                    }
                }
                for (int profile = 0; profile < 3; profile++) {
                    for (int c = 0; c < 225; c++) {
                        // writeByte keeps only the low 8 bits of each flag.
                        out.writeByte(Sudoku.solvedPuzzles[game][profile][c]);
                    }
                }
            }
            out.writeInt(SudokuScreen.gameATipIndex);
            out.writeInt(SudokuScreen.gameBTipIndex);
            out.writeInt(InfoScreen.gameCTipIndex);
            out.writeInt(MenuScene.gameCPuzzle);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /** Write just the selected profile's state, or an empty record if no profile is selected. */
    private static boolean writeProfile(DataOutputStream out) {
        try {
            // With no profile selected, no bytes are written but the call still reports success.
            // readProfile reads nothing under the same condition, so the two stay aligned.
            if (currentProfile != -1) {
                for (int c = 0; c < 3; c++) {
                    out.writeInt(savedGames[c]);
                }
                // The record is three saved games, then coins, then tick: five ints (20 bytes).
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
            return readProfile(in);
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
            currentProfile = in.readInt();
            for (int i = 0; i < 3; i++) {
                names[i] = in.readUTF();
            }
            for (int game = 0; game < 3; game++) {
                for (int difficulty = 0; difficulty < 3; difficulty++) {
                    for (int entry = 0; entry < 10; entry++) {
                        records[game][difficulty][entry] = in.readInt();
                    }
                }
                for (int profile = 0; profile < 3; profile++) {
                    for (int c = 0; c < 225; c++) {
                        Sudoku.solvedPuzzles[game][profile][c] = in.readByte();
                    }
                }
            }
            SudokuScreen.gameATipIndex = in.readInt();
            SudokuScreen.gameBTipIndex = in.readInt();
            InfoScreen.gameCTipIndex = in.readInt();
            MenuScene.gameCPuzzle = in.readInt();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /** Read just the selected profile's state if a profile is selected. */
    private static boolean readProfile(DataInputStream in) {
        try {
            if (currentProfile != -1) {
                for (int c = 0; c < 3; c++) {
                    savedGames[c] = in.readInt();
                }
                // Order must match writeProfile: three saved games, then coins, then tick.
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
