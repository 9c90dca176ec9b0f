/*
 * Keeps saved game state in static fields and writes or reads it as three numbered sections.
 * Section 0 holds the current profile, names, high scores, solved-puzzle bytes and tip indexes;
 * section 1 holds the saved-game profile slots, coins and turn counter; section 2 is handed to the
 * Component in screen. save and load pick the writer or reader by section number, and each reader
 * consumes fields in exactly the order its writer produced them, so both sides must change
 * together. Section 1 is gated on currentProfile, which section 0 restores, so section 0 must be
 * loaded first for the counters to be read.
 */
package com.DalleNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;

 public final class GameData {

    public static void reset() {
    }

    public static void resetProfile(int profile) {
        clearCounters();
        Sudoku.clearBoard(profile);
    }

    public static void clearCounters() {
        // Sets all three saved-game profile entries to -1.
        for (int i = 0; i < 3; i++)
            savedGameProfiles[i] = -1;
    }

    /**
     * Only id 2 asks the current screen for a kind. GfxUtil builds record names from this value,
     * so a screen with a different kind reads and writes a different record.
     */
    public static int getRecordKind(int id) {
        switch (id) {
            default:
                break;

            case 2:
                if (screen != null)
                    return screen.getSaveKind();
                break;
        }
        return 0;
    }

    public static boolean save(DataOutputStream out, int section) {
        if (section == 0)
            return writeGame(out);
        if (section == 1)
            return writeCounters(out);
        if (section == 2) {
            if (screen != null)
                return screen.writeState(out);
            return false;
        } else {
            return false;
        }
    }

    /**
     * Layout: currentProfile, 3 names, then per game 3x10 ints and 3 boards of 225 bytes, then four saved
     * indexes.
     */
    private static boolean writeGame(DataOutputStream out) {
        // The section is 4 bytes, then the three UTF names, then 3 × (90 × 4 + 675) = 3105 bytes
        // of scores and puzzle bytes, then 16 bytes of indexes.
        try {
            out.writeInt(currentProfile);
            for (int i = 0; i < 3; i++)
                out.writeUTF(names[i]);

            for (int game = 0; game < 3; game++) {
                for (int difficulty = 0; difficulty < 3; difficulty++) {
                    for (int entry = 0; entry < 10; entry++)
                        out.writeInt(highScores[game][difficulty][entry]);

                }

                for (int profile = 0; profile < 3; profile++) {
                    for (int puzzle = 0; puzzle < 225; puzzle++) {
                        out.writeByte(Sudoku.solvedPuzzles[game][profile][puzzle]);
                    }
                }
            }
            out.writeInt(SudokuScreen.gameATipIndex);
            out.writeInt(SudokuScreen.gameBTipIndex);
            out.writeInt(InfoScreen.gameCTipIndex);
            out.writeInt(MenuScene.gameCPuzzle);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    private static boolean writeCounters(DataOutputStream out) {
        try {
            // With no profile chosen the counters section is written empty, and readCounters skips
            // it the same way.
            if (currentProfile != -1) {
                for (int i = 0; i < 3; i++)
                    out.writeInt(savedGameProfiles[i]);

                out.writeInt(Sudoku.coins);
                out.writeInt(Sudoku.turnCounter);
            }
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public static boolean load(DataInputStream in, int section) {
        if (section == 0)
            return readGame(in);
        if (section == 1)
            return readCounters(in);
        if (section == 2) {
            if (screen != null)
                return screen.readState(in);
            return false;
        } else {
            return false;
        }
    }

    private static boolean readGame(DataInputStream in) {
        try {
            currentProfile = in.readInt();
            for (int i = 0; i < 3; i++)
                names[i] = in.readUTF();

            for (int game = 0; game < 3; game++) {
                for (int difficulty = 0; difficulty < 3; difficulty++) {
                    for (int entry = 0; entry < 10; entry++)
                        highScores[game][difficulty][entry] = in.readInt();

                }

                for (int profile = 0; profile < 3; profile++) {
                    for (int puzzle = 0; puzzle < 225; puzzle++) {
                        Sudoku.solvedPuzzles[game][profile][puzzle] = in.readByte();
                    }
                }
            }
            SudokuScreen.gameATipIndex = in.readInt();
            SudokuScreen.gameBTipIndex = in.readInt();
            InfoScreen.gameCTipIndex = in.readInt();
            MenuScene.gameCPuzzle = in.readInt();
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    private static boolean readCounters(DataInputStream in) {
        try {
            // Relies on the currentProfile that readGame restored; while it is -1 nothing is read
            // and true is returned.
            if (currentProfile != -1) {
                for (int i = 0; i < 3; i++)
                    savedGameProfiles[i] = in.readInt();

                Sudoku.coins = in.readInt();
                Sudoku.turnCounter = in.readInt();
            }
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public static void dispose() {
    }


    /**
     * Supplies section 2 and the record kind for id 2; while it is null, section 2 saves and loads
     * return false.
     */
    public static Component screen = null;
    public static String names[] = {
            "", "", ""
    };
    /**
     * Indexed [game][difficulty][entry] with ten entries per difficulty, matching the loops in
     * writeGame and readGame.
     */
    public static int highScores[][][] = new int[3][3][10];
    public static int savedGameProfiles[] = new int[3];
    /**
     * -1 means no profile is chosen, which also leaves the counters section empty.
     */
    public static int currentProfile = -1;
    public static boolean loaded = false;

}
