/*
 * Runs one Sudoku game screen in one of two modes, 22 or 100, which differ in assets, tip texts,
 * save slots and the result returned when the game ends. A host calls load repeatedly until it
 * returns 3, then calls tick each frame and paint to draw. Key and pointer callbacks only record
 * input in fields; tick consumes that input once per call and records a nextState that takes
 * effect only when applyNextState is called. The board itself lives in static Sudoku fields, which
 * tick edits, drawBoard reads and the state read and write methods copy to and from a stream.
 * Static helpers at the end create, test, read and write single-record RMS stores.
 */
package com.DalleNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * One instance serves a single mode for its whole life, because mode is fixed by the constructor
 * and load, tick and paint all branch on it.
 */
public class SudokuScreen2 implements Screen {
    // Screen coordinates of the 81 board cells, stored as x, y pairs row by row
    private int[] cellCoords;
    /**
     * Captured from GameData.currentProfile on the first call of a load sequence, then used to
     * mark the saved-game slot and as the profile argument when saving in release.
     */
    private int profile;
    /**
     * Key code of the most recent press, which tick acts on. keyReleased clears it and tick zeroes
     * it on every call, so each press is acted on at most once.
     */
    private int pendingKey;
    /**
     * Key code of the most recent release. keyPressed clears it, so a press arriving before the
     * next tick hides an earlier release.
     */
    private int pendingAction;
    private int screenWidth;
    private int screenHeight;
    /**
     * Difficulty 0, 1 or 2, copied from Sudoku.selectedDifficulty in load. It picks the reward,
     * the digit frame band in drawBoard and the solved-slot offset difficulty*75.
     */
    private int difficulty;
    private int levelIndex;
    /**
     * Only 22 and 100 are tested anywhere. Any other value selects no tips, sprites or background
     * and makes getSaveKind return -1.
     */
    private int mode;
    /**
     * Set by input, layout and state changes. drawBoard clears it at the end of each frame.
     */
    private boolean dirty;
    private int[] tipTextIds;
    private boolean loaded;
    /**
     * Static, so the loading tip keeps rotating across instances and loads. The mode 22 load path
     * advances it once per load sequence.
     */
    public static int gameATipIndex = 0;
    public static int gameBTipIndex = 0;
    private int tipIndex;
    /**
     * Selects the behaviour of tick and paint: 0 is play, 1, 6 and 7 are overlays run by Sudoku, 4
     * reveals two cells after a delay, 5 reveals the cell the cursor picks, and 9 is the finish
     * screen.
     */
    private int gameState;
    /**
     * Height of the strip at the top that holds the ten palette slots. layoutBoard sets it to 18
     * percent of the screen height, so a 320-pixel-high screen gives 57.
     */
    private int paletteHeight;
    private int boardX;
    private int boardY;
    private Image cursorImage;
    private TileSet cellSprites;
    private TileSet digitSprites;
    private TileSet paletteSprites;
    private TileSet highlightSprites;
    private Image bgImage;
    /**
     * drawBoard reduces bgScrollX modulo this width, so load phase 20 must set it to a nonzero
     * value before the first paint.
     */
    private int bgTileWidth;
    private int bgTileHeight;
    private int bgScrollX;
    private int bgScrollY;
    private Image digitButtonImage;
    private int digitButtonWidth;
    private int digitButtonHeight;
    /**
     * Centre of the digit button, not its corner. The touch test and the centred
     * drawImageTransformed call both rely on this.
     */
    private int digitButtonX;
    private int digitButtonY;
    /**
     * Cursor column, clamped to 0..8 by the arrow handling. cursorY is the row, with the same
     * range. Sudoku calls take the row first.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Copied from paletteSprites in load phase 14. Until then it is 0, so any layout done earlier
     * places every slot at one point.
     */
    private int paletteCellWidth;
    private int paletteCellHeight;
    private int highlightWidth;
    private int highlightHeight;
    private int paletteX;
    private int paletteY;
    /**
     * True while the palette is open for the cursor cell. Each digit change is written to the
     * board at once through storeCellValue, not when the palette closes.
     */
    private boolean selecting;
    /**
     * Zero-based palette index 0..8. The board value written for it is selectedDigit + 1.
     */
    private int selectedDigit;
    /**
     * Counts painted frames with the cursor visible. The cursor shows while the low three bits are
     * below 5, so it is shown 5 frames in every 8. Moves reset it so the cursor appears at once.
     */
    private int cursorBlink;
    /**
     * Painted frames since the last whole second. drawBoard adds a second to elapsedSeconds every
     * 15 frames in play state.
     */
    private int timerTicks;
    /**
     * Play time in seconds, capped at 3599, which is one hour less one second. It is saved with
     * the game and shown by Sudoku.drawTimer.
     */
    private int elapsedSeconds;
    private int solveTime;
    /**
     * Load phase counter, advanced by one on each load call that returns 2. Start mode 1 sets it
     * straight to 40, so that call completes the load.
     */
    private int loadStep;
    /**
     * Digit frame for each of the 81 cells in row-major order, or -1 for an empty cell. The first
     * pass of drawBoard fills it and the second pass draws it, so digits lie over every cell tile.
     */
    private int[] digitTiles;
    private int[] cellX;
    private int[] cellY;
    /**
     * Board value of the cursor cell when the palette was opened. KEY_NUM0 writes it back to undo
     * the edit.
     */
    private int cachedValue;
    private int bgColor;
    private boolean paused;
    private BitmapFont texts;
    /**
     * Coins granted on solving: 1, 2 or 3 for difficulty 0, 1 or 2. load sets it.
     */
    private int reward;
    /**
     * Stage picked for a new game, from 0 to 5. load passes it to Sudoku.setStage in phases 0 to
     * 7, and it is saved with the game.
     */
    private int stageIndex;
    private int animStep;
    /**
     * Set by a pointer press and cleared by tick in play state after the touch is handled, so one
     * press triggers one hit test.
     */
    private boolean touchDown;
    private int touchX;
    private int touchY;
    /**
     * Written by tick and copied into gameState by applyNextState.
     */
    private int nextState;
    /**
     * Reset at the top of every load call and set again by start mode 1. It stops the first-call
     * setup from generating a new puzzle or resetting the timer.
     */
    private boolean restarting;
    private boolean resumed;
    /**
     * Latched once Sudoku.isSolved reports true. Coins, the solved slot and the score are recorded
     * only on the tick that first sets it.
     */
    private boolean solved;
    private boolean spareFlag;

    /**
     * Allocates the per-cell buffers and records the mode. Images, sprites and the puzzle are
     * loaded later by load.
     */
    public SudokuScreen2(int mode) {
        int[][] clues = {
            {2, 8}, {1, 3, 4, 6}, {5}, {7, 1, 4},
            {0}, {0}
        };

        this.cellCoords = new int[]{180, 10, 195, 18, 210, 26, 230, 42, 245, 50, 260, 58, 280, 74, 295, 82, 310, 90, 167, 23, 182,
                31, 197, 39, 217, 55, 232, 63, 247, 71, 267, 87, 282, 95, 297, 103, 154, 36, 169, 44, 184, 52, 204, 68,
                219, 76, 234, 84, 254, 100, 269, 108, 284, 116, 141, 57, 156, 65, 171, 73, 191, 89, 206, 97, 221, 105,
                241, 121, 256, 129, 271, 137, 128, 70, 143, 78, 158, 86, 178, 102, 193, 110, 208, 118, 228, 134, 243,
                142, 258, 150, 115, 83, 130, 91, 145, 99, 165, 115, 180, 123, 195, 131, 215, 147, 230, 155, 245, 163,
                102, 104, 117, 112, 132, 120, 152, 136, 167, 144, 182, 152, 202, 168, 217, 176, 232, 184, 89, 117, 104,
                125, 119, 133, 139, 149, 154, 157, 169, 165, 189, 181, 204, 189, 219, 197, 76, 130, 91, 138, 106, 146,
                126, 162, 141, 170, 156, 178, 176, 194, 191, 202, 206, 210};
        // Three parallel 81-entry buffers, indexed in the order drawBoard visits cells (row*9 +
        // col).
        this.digitTiles = new int[81];
        this.cellX = new int[81];
        this.cellY = new int[81];
        this.loaded = false;
        this.tipIndex = 0;
        this.mode = mode;
    }

    /**
     * Only stores the code. tick decides what it does according to gameState.
     */
    public final void keyPressed(int keyCode) {
        this.pendingKey = keyCode;
        this.pendingAction = 0;
    }

    /**
     * Moves the code from the press field to the release field. tick reads some keys as presses,
     * such as -5 and -7 in play, and others as releases, such as -6 and -7.
     */
    public final void keyReleased(int keyCode) {
        this.pendingKey = 0;
        this.pendingAction = keyCode;
    }

    /**
     * Stores the new size, then recomputes every position from it.
     */
    public final void setPosition(int width, int height, int layoutMode) {
        this.screenWidth = width;
        this.screenHeight = height;
        this.layoutBoard();
        this.dirty = true;
    }

    /**
     * Command 1 (sent when the game is paused) pauses the screen. Any command also re-lays out the
     * screen and forces a redraw.
     */
    public final void onSessionChange(int command) {
        if (command == 1) {
            this.paused = true;
        }

        this.layoutBoard();
        this.dirty = true;
    }

    /**
     * Recomputes palette, board and button positions from the screen size and the sprite and image
     * sizes set during load.
     */
    private void layoutBoard() {
        // paletteY centres the slots vertically in the strip. With a height of 320 and a slot
        // height of 20, paletteHeight is 57 and paletteY is (57 - 20) / 2 = 18.
        this.paletteHeight = this.screenHeight * 18 / 100;
        this.paletteY = (this.paletteHeight - this.paletteCellHeight) / 2;
        // paletteX is the centre of the first slot. The clamp keeps that slot's left edge on
        // screen. For example, width 240 with paletteCellWidth 20 gives 30.
        this.paletteX = (this.screenWidth - this.paletteCellWidth * 9) / 2;
        if (this.paletteX < this.paletteCellWidth / 2) {
            this.paletteX = this.paletteCellWidth / 2;
        }

        // The board is centred horizontally and centred vertically in the area below the strip.
        // With height 320, strip 57 and sprite height 200, boardY is (320 - 57 - 200) / 2 + 57 =
        // 88. The clamp keeps boardY + slotY at or below the strip bottom.
        this.boardX = (this.screenWidth - Sudoku.spriteWidth) / 2;
        this.boardY = (this.screenHeight - this.paletteHeight - Sudoku.spriteHeight) / 2 + this.paletteHeight;
        if (this.boardY < this.paletteHeight - Sudoku.slotY) {
            this.boardY = this.paletteHeight - Sudoku.slotY;
        }

        // The button's centre sits half its width from the right edge, so its right edge touches
        // the screen edge. Vertically it is lifted above the top inset and the cell spacing.
        this.digitButtonX = this.screenWidth - this.digitButtonWidth / 2 - 0;
        this.digitButtonY = this.screenHeight - this.digitButtonHeight / 2 - GfxUtil.getTopInset() - GfxUtil.getCellSpacing();
        // The height is passed before the width.
        Sudoku.layoutPanels(this.screenHeight, this.screenWidth);
    }

    /**
     * Pointer callbacks only record the position and request a redraw. tick consumes the press in
     * play state.
     */
    public final void onPointerPressed(int x, int y) {
        this.touchDown = true;
        this.touchX = x;
        this.touchY = y;
        this.dirty = true;
    }

    public final void onPointerDragged(int x, int y) {
        this.touchX = x;
        this.touchY = y;
        this.dirty = true;
    }

    public final void onPointerReleased(int x, int y) {
        this.touchDown = false;
        this.touchX = x;
        this.touchY = y;
        this.dirty = true;
    }

    /**
     * Maps mode 22 to 12 and mode 100 to 13. Any other mode gives -1.
     */
    public final int getSaveKind() {
        if (this.mode == 22) {
            return 12;
        } else {
            return this.mode == 100 ? 13 : -1;
        }
    }

    /**
     * Returns false if the stream ends early or fails. See readStateData for the field order.
     */
    public final boolean readState(DataInputStream in) {
        return this.readStateData(in);
    }

    public final boolean writeState(DataOutputStream out) {
        // In states 8 and 9 nothing is written but true is returned, so a game on its finish
        // screen is not saved.
        return this.gameState != 8 && this.gameState != 9 ? this.writeStateData(out) : true;
    }

    /**
     * Called repeatedly while loading. Each call below phase 40 does one step, advances
     * loadStep and returns 2. The call that reaches phase 40 lays out the screen and returns
     * 3. Odd phases and unlisted ones simply advance.
     */
    public final int load(int startMode) {
        // Everything down to the start mode switch runs on every call of the load sequence, not
        // just the first.
        this.texts = GfxUtil.getGameFont();
        this.difficulty = Sudoku.selectedDifficulty;
        this.levelIndex = Sudoku.selectedPuzzle;
        this.restarting = false;
        this.resumed = false;
        Sudoku.hintLabel1 = 96;
        Sudoku.hintLabel2 = 97;
        this.bgScrollX = 0;
        this.bgScrollY = 0;
        this.paused = false;
        GfxUtil.setSoftKeys(-1, -1);
        GfxUtil.resetLayout(0);
        // Tip text ids and the background colour depend on mode. The tip index advances only on
        // the first call of a load sequence.
        if (this.mode == 22) {
            this.tipTextIds = new int[]{84, 85, 86, 87};
            this.bgColor = 0x167CFF;
            if (!this.loaded) {
                // Each entry moves to the next of the four loading tips for this mode, wrapping 3
                // back to 0.
                gameATipIndex = (gameATipIndex + 1) % this.tipTextIds.length;
                this.tipIndex = gameATipIndex;
            }
        }

        if (this.mode == 100) {
            this.tipTextIds = new int[]{88, 89, 90, 91};
            this.bgColor = 0x167CFF;
            if (!this.loaded) {
                gameBTipIndex = (gameBTipIndex + 1) % this.tipTextIds.length;
                this.tipIndex = gameBTipIndex;
            }
        }

        // startMode is examined on every call. 0 starts a game, showing the chosen tip. 1 restarts
        // without a new puzzle and jumps loadStep to 40. 3 resumes a saved game and also shows a
        // tip. Other values only keep the current gameState.
        switch (startMode) {
            case 0:
                GameScreen.showMessage(1, 40, BitmapFont.getGlyphChars(this.tipTextIds[this.tipIndex]));
                this.gameState = 0;
                break;
            case 1:
                this.paused = false;
                this.restarting = true;
                this.loadStep = 40;
                break;
            case 3:
                GameScreen.showMessage(1, 40, BitmapFont.getGlyphChars(this.tipTextIds[this.tipIndex]));
                this.resumed = true;
                this.paused = false;
                this.gameState = 0;
        }

        // loaded is false only on the first call of a load sequence, so this setup and the
        // tipIndex rotation run once per load. It is set false again when loading completes.
        if (!this.loaded) {
            // The size read here is a base size. The final layout uses the layout size passed to
            // setPosition in phase 40.
            this.profile = GameData.currentProfile;
            this.screenWidth = GfxUtil.getBaseWidth(0);
            this.screenHeight = GfxUtil.getBaseHeight(0);
            // Registers this instance as the current screen in GameData.
            GameData.screen = this;
            if (this.mode == 22) {
                // Marks the profile as having a game in progress in this mode's slot. Solving
                // resets the slot to -1.
                GameData.savedGameProfiles[0] = this.profile;
            }

            if (this.mode == 100) {
                GameData.savedGameProfiles[1] = this.profile;
            }

            this.paused = false;
            this.pendingKey = 0;
            this.pendingAction = 0;
            this.cursorBlink = 0;
            GfxUtil.setFlag(true);
            this.touchDown = false;
            // A restart keeps the current board, cursor, timer and state. Any other start
            // generates a fresh puzzle and resets them.
            if (!this.restarting) {
                Sudoku.generatePuzzle(this.levelIndex, this.difficulty);
                GfxUtil.getImageWidth(this.cursorImage);
                GfxUtil.getImageHeight(this.cursorImage);
                this.cursorX = 0;
                this.cursorY = 0;
                this.selecting = false;
                this.selectedDigit = 0;
                this.solveTime = 0;
                this.solved = false;
                this.spareFlag = false;
                this.timerTicks = 0;
                this.elapsedSeconds = 0;
                this.dirty = true;
                this.gameState = 0;
            }

            // A resumed game loads save slot 2 for the profile and reloads the givens. A new or
            // restarted game picks a new stage instead.
            if (this.resumed) {
                GfxUtil.loadGame(2, this.profile);
                Sudoku.loadGivens(this.levelIndex, this.difficulty);
            } else {
                Sudoku.turnCounter = (Sudoku.turnCounter + 1) % 3;
                // turnCounter cycles 0, 1, 2, and the shift leaves the low bit for the random term.
                // For example, turnCounter 2 with a random 1 gives stageIndex 5.
                this.stageIndex = (Sudoku.turnCounter << 1) + GfxUtil.nextRandom(0, 1);
            }

            this.loaded = true;
        }

        // Phases 0 to 7 build the stage. Phase 8 loads the cursor, and the even phases 10 to 26
        // load sprites and images. Phases 28 to 38 call initResources with 0 to 10, so phase 31
        // passes 3. Phases such as 9 or 39 do no work.
        switch (this.loadStep) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                Sudoku.setStage(this.stageIndex, this.loadStep);
                break;
            case 8:
                this.cursorImage = GfxUtil.loadImage(39, 15);
                break;
            case 10:
                if (this.mode == 22) {
                    // Each asset comes in two sets, picked by mode. The two numeric arguments
                    // follow the same per-mode pattern in every phase.
                    this.cellSprites = new TileSet(40, 15, 3, 1);
                }

                if (this.mode == 100) {
                    this.cellSprites = new TileSet(47, 20, 4, 1);
                }
                break;
            case 12:
                if (this.mode == 22) {
                    this.digitSprites = new TileSet(41, 15, 9, 3);
                }

                if (this.mode == 100) {
                    this.digitSprites = new TileSet(48, 20, 9, 3);
                }
                break;
            case 14:
                if (this.mode == 22) {
                    this.paletteSprites = new TileSet(42, 15, 10, 1);
                }

                if (this.mode == 100) {
                    this.paletteSprites = new TileSet(49, 20, 10, 1);
                }

                // Palette sizes are copied here because layoutBoard and the touch hit test read
                // them.
                this.paletteCellWidth = this.paletteSprites.tileWidth;
                this.paletteCellHeight = this.paletteSprites.tileHeight;
                break;
            case 16:
                if (this.mode == 22) {
                    this.highlightSprites = new TileSet(43, 15, 9, 1);
                }

                if (this.mode == 100) {
                    this.highlightSprites = new TileSet(50, 20, 9, 1);
                }

                // The highlight frame can differ in size from a palette slot. drawBoard centres it
                // over the slot using both sizes.
                this.highlightWidth = this.highlightSprites.tileWidth;
                this.highlightHeight = this.highlightSprites.tileHeight;
                break;
            case 20:
                if (this.mode == 22) {
                    this.bgImage = GfxUtil.loadImage(45, 15);
                }

                if (this.mode == 100) {
                    this.bgImage = GfxUtil.loadImage(51, 20);
                }

                this.bgTileWidth = GfxUtil.getImageWidth(this.bgImage);
                this.bgTileHeight = GfxUtil.getImageHeight(this.bgImage);
                break;
            case 26:
                this.digitButtonImage = GfxUtil.loadImage(44, 15);
                this.digitButtonWidth = GfxUtil.getImageWidth(this.digitButtonImage);
                this.digitButtonHeight = GfxUtil.getImageHeight(this.digitButtonImage);
                break;
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
                Sudoku.initResources(this.loadStep - 28);
        }

        // This runs only after phases 14, 16 and 26 have set the palette, highlight and digit
        // button sizes, because layoutBoard reads all of them.
        if (this.loadStep >= 40) {
            // Calls layoutBoard with the final layout size.
            this.setPosition(GfxUtil.getLayoutWidth(), GfxUtil.getLayoutHeight(), GfxUtil.getLandscape());
            // reward follows difficulty 0→1, 1→2, 2→3. Any other difficulty keeps the previous
            // value.
            if (this.difficulty == 2) {
                this.reward = 3;
            }

            if (this.difficulty == 1) {
                this.reward = 2;
            }

            if (this.difficulty == 0) {
                this.reward = 1;
            }

            this.dirty = true;
            // Sets up the two hint texts. The costs 1 and 2 are formatted into text 109, and that
            // result is substituted into texts 98 and 99.
            Sudoku.selectedValue = Sudoku.selectedPuzzle;
            Sudoku.hintCost1 = 1;
            Sudoku.hintCost2 = 2;
            Sudoku.hintText1 = BitmapFont.getGlyphChars(98);
            char[] costText1 = Sudoku.formatText(this.texts, BitmapFont.getGlyphChars(109), null, Sudoku.hintCost1, null, null);
            Sudoku.hintText1 = Sudoku.formatText(this.texts, Sudoku.hintText1, null, 0, null, this.texts.toStr(costText1));
            Sudoku.hintText2 = BitmapFont.getGlyphChars(99);
            char[] costText2 = Sudoku.formatText(this.texts, BitmapFont.getGlyphChars(109), null, Sudoku.hintCost2, null, null);
            Sudoku.hintText2 = Sudoku.formatText(this.texts, Sudoku.hintText2, null, 0, null, this.texts.toStr(costText2));
            // Track 1 starts only if it is not already playing, so a restart or resume does not
            // restart the music.
            if (!ResourceLoader.isPlaying(1)) {
                ResourceLoader.playTrack(1, -1);
            }

            // Clearing loaded makes the next load sequence run the first-call setup again and move
            // to the next tip. Returning 3 tells the caller loading is finished.
            this.loaded = false;
            return 3;
        } else {
            ++this.loadStep;
            return 2;
        }
    }

    /**
     * Prepares the screen for the state now in gameState by setting soft keys, panel visibility or
     * the animation counter. It returns 5 in every state.
     */
    public final int enterState() {
        this.dirty = true;
        switch (this.gameState) {
            case 0:
                this.selecting = false;
                Sudoku.gamePanel.visible = false;
                GfxUtil.setSoftKeys(4, 6);
                break;
            case 1:
            case 6:
            case 7:
                // Overlay states hand their setup to Sudoku, passing the state number.
                Sudoku.setState(this.gameState);
                break;
            case 4:
                Sudoku.gamePanel.visible = false;
                this.animStep = 0;
                GfxUtil.setSoftKeys(-1, -1);
                break;
            case 5:
                Sudoku.gamePanel.visible = false;
                this.animStep = 0;
                GfxUtil.setSoftKeys(-1, 0);
                break;
            case 9:
                // The finish screen gets its own soft key pair.
                GfxUtil.setSoftKeys(2, 0);
        }

        return 5;
    }

    /**
     * Advances one frame of game logic and returns a result code: 0 for none, 1 when nextState is
     * ready, 25 when paused, 24 or 102 when the finish screen is confirmed, or whatever
     * Sudoku.handleKey returns in overlay states.
     */
    public final int tick() {
        int result = 0;
        // A paused screen drops input before any state handling, so nothing below acts on it.
        if (this.paused) {
            this.pendingKey = 0;
            this.pendingAction = 0;
        }

        switch (this.gameState) {
            case 0:
                if (!this.solved) {
                    // Cells with note 2 or 4 are locked. Every path in the file that clears a cell
                    // or opens the palette checks this first.
                    if (this.pendingKey == -7) {
                        if (Sudoku.getNote(this.cursorY, this.cursorX) != 2 && 4 != Sudoku.getNote(this.cursorY, this.cursorX)) {
                            Sudoku.setCell(this.cursorY, this.cursorX, (byte) 0);
                        }

                        this.selecting = false;
                        this.dirty = true;
                    }

                    // Touch handling comes before the key switch, so a tap that opens the palette
                    // in this tick also lets the palette code below test the same tap.
                    if (this.touchDown) {
                        // digitButtonX and digitButtonY are the digit button's centre, so half the
                        // size is subtracted to get its top-left corner.
                        int buttonLeft = this.digitButtonX - (this.digitButtonWidth >> 1);
                        int buttonTop = this.digitButtonY - (this.digitButtonHeight >> 1);
                        if (GfxUtil.hitTest(this.touchX, this.touchY, buttonLeft, buttonTop, this.digitButtonWidth, this.digitButtonHeight)) {
                            // The button toggles the palette. Opening it turns an empty cell into
                            // a 1 at once. For a cell holding 7, selectedDigit becomes 6 and 7 is
                            // written back unchanged.
                            if (this.selecting) {
                                this.selecting = false;
                                this.storeCellValue();
                                this.dirty = true;
                            } else if (Sudoku.getNote(this.cursorY, this.cursorX) != 2 && 4 != Sudoku.getNote(this.cursorY, this.cursorX)) {
                                this.selecting = true;
                                this.loadCellValue();
                                this.cacheCellValue(this.cursorX, this.cursorY);
                                if (this.getCellValue() != -1) {
                                    if (this.cachedValue != 0) {
                                        this.selectedDigit = this.cachedValue - 1;
                                    } else {
                                        this.selectedDigit = 0;
                                    }

                                    this.storeCellValue();
                                    this.dirty = true;
                                }
                            }

                            this.dirty = true;
                        }

                        // A tap on slots 0 to 8 picks that digit and writes it. Slot 9 closes the
                        // palette but keeps the value on the board.
                        if (this.selecting) {
                            int left = this.paletteX;
                            int prevX = this.paletteX;

                            // Hit-test for the ten strip slots, which mirrors the layout drawn at
                            // the end of drawBoard. Slot 9 is twice as wide and shifted right into
                            // the leftover space. For example, with width 240 and paletteCellWidth
                            // 20, paletteX is 30 and slot 9's centre moves from 210 to 220. It is
                            // never placed left of the previous slot.
                            for (int i = 0; i < 10; ++i) {
                                int slotWidth = this.paletteCellWidth;
                                int slotHeight = this.paletteCellHeight;
                                if (i == 9) {
                                    slotWidth = this.paletteCellWidth << 1;
                                    slotHeight = this.paletteCellHeight;
                                    left += (this.screenWidth - (left + (this.paletteCellWidth >> 1))) / 2;
                                    if (left < prevX) {
                                        left = prevX;
                                    }
                                }

                                if (GfxUtil.hitTest(this.touchX, this.touchY, left - (slotWidth >> 1), this.paletteY, slotWidth, slotHeight)) {
                                    if (i != 9) {
                                        this.selectedDigit = i;
                                        this.storeCellValue();
                                        this.dirty = true;
                                        break;
                                    }

                                    this.selecting = false;
                                    this.storeCellValue();
                                    this.dirty = true;
                                }

                                prevX = left += this.paletteCellWidth;
                            }
                        }

                        // The press is consumed even if it hit nothing.
                        this.touchDown = false;
                    }

                    // With the palette closed, key -4 moves right, -3 left, -2 down and -1 up,
                    // each stopping at the board edge.
                    if (!this.selecting) {
                        switch (this.pendingKey) {
                            case -5:
                                if (Sudoku.getNote(this.cursorY, this.cursorX) != 2 && 4 != Sudoku.getNote(this.cursorY, this.cursorX)) {
                                    this.selecting = true;
                                    this.loadCellValue();
                                    this.cacheCellValue(this.cursorX, this.cursorY);
                                    if (this.getCellValue() != -1) {
                                        if (this.cachedValue != 0) {
                                            this.selectedDigit = this.cachedValue - 1;
                                        } else {
                                            this.selectedDigit = 0;
                                        }

                                        this.storeCellValue();
                                    }

                                    this.pendingKey = 0;
                                    this.dirty = true;
                                }
                                break;
                            case -4:
                                this.cursorBlink = 0;
                                if (this.cursorX < 8) {
                                    ++this.cursorX;
                                }

                                this.dirty = true;
                                break;
                            case -3:
                                if (this.cursorX > 0) {
                                    --this.cursorX;
                                }

                                this.cursorBlink = 0;
                                this.dirty = true;
                                break;
                            case -2:
                                if (this.cursorY < 8) {
                                    ++this.cursorY;
                                }

                                this.cursorBlink = 0;
                                this.dirty = true;
                                break;
                            case -1:
                                if (this.cursorY > 0) {
                                    --this.cursorY;
                                }

                                this.cursorBlink = 0;
                                this.dirty = true;
                                break;
                            default:
                                break;
                        }

                        // The solved check runs on every tick while the palette is closed. Only
                        // the first success pays and records, because solved stays true
                        // afterwards.
                        if (Sudoku.isSolved()) {
                            if (!this.solved) {
                                Sudoku.addCoins(this.reward);
                                this.solveTime = this.elapsedSeconds;
                                int currentProfile = GameData.currentProfile;
                                // Each difficulty owns a block of 75 slots. For example,
                                // difficulty 2 and level 10 give slot 160. Level indices must stay
                                // below 75 for the blocks not to overlap.
                                int slot = this.difficulty * 75 + this.levelIndex;
                                Sudoku.solvedPuzzles[Sudoku.currentGame][currentProfile][slot] = 1;
                                Sudoku.levelDone[Sudoku.currentGame] = true;
                                if (this.mode == 22) {
                                    // Clears this mode's in-progress marker, since the game is
                                    // finished.
                                    GameData.savedGameProfiles[0] = -1;
                                }

                                if (this.mode == 100) {
                                    GameData.savedGameProfiles[1] = -1;
                                }

                                // The score recorded is the solve time in seconds, not the reward.
                                Sudoku.insertScore(Sudoku.currentGame, this.solveTime, this.difficulty);
                            }

                            this.solved = true;
                            this.pendingKey = 0;
                            GfxUtil.setSoftKeys(-1, 0);
                        }
                    } else if (this.pendingKey == -3) {
                        if (this.selectedDigit > 0) {
                            --this.selectedDigit;
                        } else {
                            this.selectedDigit = 8;
                        }

                        this.storeCellValue();
                        this.dirty = true;
                    } else if (this.pendingKey == -4) {
                        if (this.selectedDigit < 8) {
                            ++this.selectedDigit;
                        } else {
                            this.selectedDigit = 0;
                        }

                        this.storeCellValue();
                        this.dirty = true;
                    } else if (this.pendingKey == -5) {
                        // Key -5 closes the palette and keeps the digit shown.
                        this.selecting = false;
                        this.storeCellValue();
                        this.pendingKey = 0;
                        this.dirty = true;
                    } else if (this.pendingKey == Canvas.KEY_NUM0) {
                        int col = this.cursorX;
                        int row = this.cursorY;
                        if (Sudoku.getNote(row, col) != 2 && Sudoku.getNote(row, col) != 4) {
                            Sudoku.setCell(row, col, (byte) this.cachedValue);
                        }

                        this.selecting = false;
                        this.dirty = true;
                    }
                }

                // This is read even when the board is solved. The solved check after it overrides
                // nextState with 9.
                if (this.pendingAction == -6) {
                    this.nextState = 1;
                    result = 1;
                }

                if (this.solved) {
                    this.nextState = 9;
                    result = 1;
                }
                break;
            case 1:
            case 6:
            case 7:
                // While an overlay state is active, Sudoku handles input and supplies the next
                // state. A result of 25 pauses the screen.
                result = Sudoku.handleKey(this.pendingAction, this.pendingKey);
                this.nextState = Sudoku.message;
                if (result == 25) {
                    this.paused = true;
                }
                break;
            case 4:
                // The reveal happens on the 15th tick in this state, once animStep exceeds 14.
                ++this.animStep;
                if (this.animStep > 14) {
                    int tries = 0;
                    int revealed = 0;

                    // Up to 100 random picks look for empty cells. Each one found takes its value
                    // from Sudoku.givens and gets note 4, which locks it from later edits.
                    for (; tries < 100 && revealed < 2; ++tries) {
                        int col = GfxUtil.nextRandom(0, 8);
                        int row = GfxUtil.nextRandom(0, 8);

                        if (0 == Sudoku.getCell(row, col)) {
                            ++revealed;
                            Sudoku.setCell(row, col, Sudoku.givens[row][col]);
                            Sudoku.setNote(row, col, (byte) 4);
                        }
                    }

                    // If the random picks ran out, a row-major scan fills whatever reveals are
                    // still owed. With fewer than two empty cells, fewer are revealed.
                    if (tries >= 100) {
                        for (int row = 0; row < 9 && revealed < 2; ++row) {
                            for (int col = 0; col < 9 && revealed < 2; ++col) {
                                if (0 == Sudoku.getCell(row, col)) {
                                    Sudoku.setCell(row, col, Sudoku.givens[row][col]);
                                    Sudoku.setNote(row, col, (byte) 4);
                                    ++revealed;
                                }
                            }
                        }
                    }

                    this.nextState = 0;
                    result = 1;
                }
                break;
            case 5:
                // Here the cursor chooses a cell to reveal. The palette is forced closed and arrow
                // keys move the cursor as in play.
                this.selecting = false;
                switch (this.pendingKey) {
                    case -4:
                        this.cursorBlink = 0;
                        if (this.cursorX < 8) {
                            ++this.cursorX;
                        }

                        this.dirty = true;
                        break;
                    case -3:
                        if (this.cursorX > 0) {
                            --this.cursorX;
                        }

                        this.cursorBlink = 0;
                        this.dirty = true;
                        break;
                    case -2:
                        if (this.cursorY < 8) {
                            ++this.cursorY;
                        }

                        this.cursorBlink = 0;
                        this.dirty = true;
                        break;
                    case -1:
                        if (this.cursorY > 0) {
                            --this.cursorY;
                        }

                        this.cursorBlink = 0;
                        this.dirty = true;
                }

                // A release of -7 or -5 reveals the cursor cell. On a locked cell nothing happens
                // and the state stays 5, so the user must move on.
                if (this.pendingAction == -7 || this.pendingAction == -5) {
                    int col = this.cursorX;
                    int row = this.cursorY;
                    boolean revealed = false;
                    if (2 != Sudoku.getNote(row, col) && 4 != Sudoku.getNote(row, col)) {
                        Sudoku.setCell(row, col, Sudoku.givens[row][col]);
                        Sudoku.setNote(row, col, (byte) 4);
                        revealed = true;
                    }

                    if (revealed) {
                        this.nextState = 0;
                        result = 1;
                    }
                }
                break;
            case 9:
                // Confirming on the finish screen leaves with 24 or 102 depending on mode. It also
                // builds the summary text from reward and elapsedSeconds.
                if (this.pendingKey == -5 || this.pendingAction == -7) {
                    this.pendingKey = 0;
                    this.pendingAction = 0;
                    if (this.mode == 22) {
                        result = 24;
                    }

                    if (this.mode == 100) {
                        result = 102;
                    }

                    this.dirty = true;
                    ResourceLoader.unload();
                    // The summary text takes the reward and the seconds as numbers, text 72 and a
                    // mode-specific text as strings, and a mode-specific template.
                    int[] values = new int[]{this.reward, this.elapsedSeconds};
                    String[] substitutions = new String[2];
                    substitutions[0] = this.texts.stringOf(72);
                    if (this.mode == 22) {
                        Sudoku.pendingText = BitmapFont.getGlyphChars(43);
                        substitutions[1] = this.texts.stringOf(34);
                    }

                    if (this.mode == 100) {
                        Sudoku.pendingText = BitmapFont.getGlyphChars(44);
                        substitutions[1] = this.texts.stringOf(35);
                    }

                    Sudoku.pendingText = Sudoku.formatText(this.texts, Sudoku.pendingText, values, 0, substitutions, null);
                }

                // Release -6 on the finish screen pauses, which the shared block below turns into
                // result 25.
                if (this.pendingAction == -6) {
                    this.paused = true;
                }
        }

        // Whatever a state returned, a pause overrides it with 25 after unloading resources and
        // dropping input.
        if (this.paused) {
            ResourceLoader.unload();
            this.paused = true;
            this.pendingKey = 0;
            this.pendingAction = 0;
            result = 25;
        }

        // Every pending input is consumed once per tick call, whatever the state did with it.
        this.pendingKey = 0;
        this.pendingAction = 0;
        return result;
    }

    public final void paintLoading(Graphics g) {
    }

    /**
     * Every state draws the board first. Other states then draw their overlay on top.
     */
    public final void paint(Graphics g) {
        switch (this.gameState) {
            case 0:
                this.drawBoard(g);
                break;
            case 1:
            case 6:
            case 7:
                this.drawBoard(g);
                Sudoku.paint(g);
                break;
            case 4:
                this.drawBoard(g);
                Sudoku.drawMessage(g, false, this.texts.stringOf(96), false);
                break;
            case 5:
                this.drawBoard(g);
                Sudoku.drawMessage(g, true, this.texts.stringOf(97), false);
                break;
            case 9:
                this.drawBoard(g);
                this.texts.setBlinking(true);
                // The finish prompt, text 71, blinks just above the bottom margin, and blinking is
                // switched off again so other text stays steady.
                int textY = this.screenHeight - this.texts.getBackgroundHeight() - GfxUtil.getCellSpacing();
                this.texts.drawText(g, 71, 0, textY, this.screenWidth, this.screenHeight, 4, true);
                this.texts.setBlinking(false);
        }
    }

    /**
     * Draws the scrolling background, the stage, the cells and digits, and in play state the
     * button, palette, highlight and timer. It also advances the cursor blink and the play timer,
     * so both depend on the paint rate.
     */
    private void drawBoard(Graphics g) {
        this.dirty = true;
        if (this.dirty) {
            // The background scrolls one pixel diagonally per frame and wraps at the tile size.
            // With a 32-pixel tile, scroll 31 goes back to 0.
            Sudoku.drawTiled(g, this.bgImage, this.bgTileWidth, this.bgTileHeight,
                this.screenWidth, this.screenHeight, this.bgScrollX, this.bgScrollY);
            ++this.bgScrollX;
            this.bgScrollX %= this.bgTileWidth;
            ++this.bgScrollY;
            this.bgScrollY %= this.bgTileHeight;
            Sudoku.drawStage(g, this.boardX, this.boardY);
            int coordIndex = 0;
            int cursorPixelX = 0;
            int cursorPixelY = 0;
            int cursorCell = 0;
            int cellIndex = 0;

            for (int row = 0; row < 9; ++row) {
                for (int col = 0; col < 9; ++col) {
                    int tileOffset = 0;
                    int cellTile = 0;
                    int note = Sudoku.getNote(row, col);
                    int value = Sudoku.getCell(row, col);
                    // The cursor value is read before the temporary clear below so it can be
                    // written back exactly.
                    int cursorValue = Sudoku.getCell(this.cursorY, this.cursorX);
                    // The selected cell is cleared while checking placement, then restored
                    if (this.mode == 22) {
                        if (this.selecting && this.difficulty == 1) {
                            Sudoku.setCell(this.cursorY, this.cursorX, (byte) 0);
                        }
                    }

                    if (this.mode == 100 && this.selecting && (this.difficulty == 1 || this.difficulty == 2)) {
                        Sudoku.setCell(this.cursorY, this.cursorX, (byte) 0);
                    }

                    // In the cleared modes and difficulties, the check for each cell ignores the
                    // digit currently being chosen.
                    boolean valid = Sudoku.isCellValid(row, col);
                    if (this.mode == 22) {
                        if (this.selecting && this.difficulty == 1) {
                            Sudoku.setCell(this.cursorY, this.cursorX, (byte) cursorValue);
                        }
                    }

                    if (this.mode == 100 && this.selecting && (this.difficulty == 1 || this.difficulty == 2)) {
                        Sudoku.setCell(this.cursorY, this.cursorX, (byte) cursorValue);
                    }

                    // In mode 22 the cell tile follows the note: 2 gives tile 2, 4 gives tile 1,
                    // and anything else gives 0. Difficulty 2 always uses band 18. Difficulty 1
                    // uses 18 except for invalid digits, which use 0. Difficulty 0 uses 9 for
                    // valid digits and 0 for invalid ones.
                    if (this.mode == 22) {
                        if (note == 2) {
                            cellTile = 2;
                        } else if (note == 4) {
                            cellTile = 1;
                        } else {
                            cellTile = 0;
                        }

                        if (this.difficulty == 2) {
                            tileOffset = 18;
                        } else if (this.difficulty == 1) {
                            if (note == 2) {
                                tileOffset = 18;
                            } else if (value != 0) {
                                if (!valid) {
                                    tileOffset = 0;
                                } else {
                                    tileOffset = 18;
                                }
                            }
                        } else if (this.difficulty == 0) {
                            if (note == 2) {
                                tileOffset = 18;
                            } else if (value != 0) {
                                if (!valid) {
                                    tileOffset = 0;
                                } else {
                                    tileOffset = 9;
                                }
                            }
                        }
                    }

                    // In mode 100 a locked cell keeps band 0 and its note tile, even when invalid.
                    // An unlocked digit gets tile 0 and band 9 when valid, or tile 2 and band 18
                    // when invalid. For example, an unlocked invalid 4 draws frame 21.
                    if (this.mode == 100) {
                        if (note == 2) {
                            cellTile = 1;
                            tileOffset = 0;
                        } else if (note == 4) {
                            cellTile = 3;
                            tileOffset = 0;
                        }

                        if (value != 0) {
                            if (!valid) {
                                tileOffset = 18;
                                if (note != 2 && note != 4) {
                                    cellTile = 2;
                                }
                            } else if (note != 2 && note != 4) {
                                cellTile = 0;
                                tileOffset = 9;
                            }
                        }
                    }

                    // Each cell's table point is shifted by the fixed offsets and then by the
                    // board origin and Sudoku's slot offset, so the board moves as one piece when
                    // layout changes.
                    int x = this.cellCoords[coordIndex++] - 62 + this.boardX + Sudoku.slotX;
                    int y = this.cellCoords[coordIndex++] + 1 + this.boardY + Sudoku.slotY;
                    int liftX = 0;
                    int liftY = 0;
                    // The cursor cell is drawn raised by 1 and 4 pixels unless its note is 2.
                    if (col == this.cursorX && row == this.cursorY && note != 2) {
                        liftX = -1;
                        liftY = -4;
                    }

                    this.cellSprites.paintTile(g, cellTile, x + liftX, y + liftY);
                    if (this.cursorX == col && this.cursorY == row) {
                        cursorPixelX = x + liftX;
                        cursorPixelY = y + liftY;
                        cursorCell = cellIndex;
                    }

                    // tileOffset selects a band of nine frames. For example, value 5 with
                    // tileOffset 9 draws frame 13.
                    if (value != 0) {
                        this.digitTiles[cellIndex] = value - 1 + tileOffset;
                    } else {
                        this.digitTiles[cellIndex] = -1;
                    }

                    // Digits are drawn at the lifted cell position plus a per-mode nudge, so a
                    // raised cursor cell carries its digit with it.
                    this.cellX[cellIndex] = x + liftX;
                    this.cellY[cellIndex] = y + liftY;
                    if (this.mode == 22) {
                        this.cellX[cellIndex] += 3;
                        this.cellY[cellIndex] -= 3;
                    }

                    if (this.mode == 100) {
                        this.cellY[cellIndex] -= 7;
                    }

                    ++cellIndex;
                }
            }

            // The second pass draws the cursor image just before the cursor cell's digit. That
            // digit and those of later cells are drawn over the cursor image.
            int drawIndex = 0;

            for (cellIndex = 0; cellIndex < 81; ++cellIndex) {
                if (cellIndex == cursorCell) {
                    if (this.dirty) {
                        // For example, counter values 5, 6 and 7 hide the cursor and 8 shows it
                        // again.
                        if ((this.cursorBlink & 7) < 5) {
                            GfxUtil.drawImage(g, this.cursorImage, cursorPixelX - 7, cursorPixelY - 8);
                        }

                        ++this.cursorBlink;
                    }
                }

                int digitTile = this.digitTiles[drawIndex];
                int tileX = this.cellX[drawIndex];
                int tileY = this.cellY[drawIndex];
                if (digitTile != -1) {
                    this.digitSprites.paintTile(g, digitTile, tileX, tileY);
                }

                ++drawIndex;
            }
        }

        // The play-state extras are drawn after all digits so they are never covered by the board.
        if (this.gameState == 0) {
            if (!this.solved) {
                GfxUtil.drawImageTransformed(g, this.digitButtonImage, this.digitButtonX, this.digitButtonY, Graphics.HCENTER | Graphics.VCENTER, Sprite.TRANS_NONE);
            }

            int slotX = this.paletteX;
            int prevSlotX = this.paletteX;
            int chosen = this.selectedDigit;
            int frameX = 0;
            int frameY = 0;
            int frameTile = 0;
            int slot = 0;

            // Draws the same ten slots as the touch test in tick. Slot 9 is shifted the same
            // way so taps and pictures line up.
            for (slot = 0; slot < 10; ++slot) {
                // The highlight position is taken before slot 9's shift, and only for slots 0 to
                // 8. It is centred on the slot and clamped to the screen's top-left. A
                // 30-pixel-high frame over 20-pixel slots sits 5 pixels above paletteY.
                if (chosen == slot && slot != 9) {
                    frameX = slotX - (this.highlightWidth >> 1);
                    frameY = this.paletteY - (this.highlightHeight - this.paletteCellHeight >> 1);
                    frameTile = slot;
                    if (frameX < 0) {
                        frameX = 0;
                    }

                    if (frameY < 0) {
                        frameY = 0;
                    }
                }

                if (slot == 9) {
                    slotX += (this.screenWidth - (slotX + (this.paletteCellWidth >> 1))) / 2;
                }

                if (slotX < prevSlotX) {
                    slotX = prevSlotX;
                }

                this.paletteSprites.paintTile(g, slot, slotX - (this.paletteCellWidth >> 1), this.paletteY);
                prevSlotX = slotX += this.paletteCellWidth;
            }

            // The highlight is drawn after all slots so it appears on top, and only while the
            // palette is open.
            if (this.selecting) {
                this.highlightSprites.paintTile(g, frameTile, frameX, frameY);
            }

            if (!this.solved) {
                Sudoku.drawTimer(g, this.elapsedSeconds);
            }

            // The timer advances only while play state is painted and unsolved. Overlays and the
            // finish screen therefore stop it, and 15 frames count as one second.
            if (!this.solved) {
                ++this.timerTicks;
                if (this.timerTicks > 14) {
                    if (this.elapsedSeconds < 3599) {
                        ++this.elapsedSeconds;
                    }

                    this.timerTicks = 0;
                }
            }
        }

        // Clearing here means input since the last frame is what sets it again.
        this.dirty = false;
    }

    /**
     * tick only records nextState. The state changes only when the caller invokes this method,
     * so the rest of that tick still runs under the old state.
     */
    public final void applyNextState() {
        // Callers are expected to follow this with enterState so soft keys and panels match the
        // new state.
        this.gameState = this.nextState;
    }

    /**
     * Saves slot 0 with profile 0, slot 1 with the current profile, and slot 2 with this screen's
     * profile, which is the slot a resumed load reads back.
     */
    public final void release() {
        GfxUtil.saveGame(0, 0);
        GfxUtil.saveGame(1, GameData.currentProfile);
        GfxUtil.saveGame(2, this.profile);
    }

    /**
     * Returns the board value under the cursor, 0 when empty.
     */
    private int getCellValue() {
        return Sudoku.getCell(this.cursorY, this.cursorX);
    }

    /**
     * Converts a board value of 1 to 9 into a palette index of 0 to 8, and maps an empty cell to
     * 0. For example, 5 becomes 4.
     */
    private void loadCellValue() {
        this.selectedDigit = Sudoku.getCell(this.cursorY, this.cursorX);
        if (this.selectedDigit != 0) {
            --this.selectedDigit;
        } else {
            this.selectedDigit = 0;
        }
    }

    /**
     * The inverse of loadCellValue, so it always writes a value from 1 to 9, never 0.
     */
    private void storeCellValue() {
        Sudoku.setCell(this.cursorY, this.cursorX, (byte)(this.selectedDigit + 1));
    }

    /**
     * On a locked cell cachedValue is left unchanged from whatever cell it last held.
     */
    private void cacheCellValue(int x, int y) {
        if (Sudoku.getNote(y, x) != 2 && Sudoku.getNote(y, x) != 4) {
            this.cachedValue = Sudoku.getCell(y, x);
        }
    }

    /**
     * Reads fields in the order writeState writes them. On any exception it returns false, but the
     * fields read before the failure stay overwritten. Sudoku.selectedDifficulty and selectedPuzzle are
     * synced only after a full read.
     */
    private boolean readStateData(DataInputStream in) {
        try {
            this.solved = in.readBoolean();
            this.spareFlag = in.readBoolean();
            this.selecting = in.readBoolean();
            this.timerTicks = in.readInt();
            this.elapsedSeconds = in.readInt();
            this.solveTime = in.readInt();
            this.selectedDigit = in.readInt();
            this.difficulty = in.readInt();
            this.levelIndex = in.readInt();
            this.cursorX = in.readInt();
            this.cursorY = in.readInt();
            this.cachedValue = in.readInt();
            this.stageIndex = in.readInt();

            // Each row stores 9 cell and note byte pairs, then 10 digit entries of the row, column
            // and box used tables. Together with 3 booleans and 10 ints, the record is 43 + 9 * 48
            // = 475 bytes.
            for (int y = 0; y < 9; ++y) {
                for (int x = 0; x < 9; ++x) {
                    Sudoku.board[y][x] = in.readByte();
                    Sudoku.notes[y][x] = in.readByte();
                }

                for (int d = 0; d < 10; ++d) {
                    Sudoku.rowUsed[y][d] = in.readByte();
                    Sudoku.colUsed[y][d] = in.readByte();
                    Sudoku.boxUsed[y][d] = in.readByte();
                }
            }

            Sudoku.selectedDifficulty = this.difficulty;
            Sudoku.selectedPuzzle = this.levelIndex;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Must write exactly the fields readStateData reads, in the same order and with the same
     * types. Any change has to be made to both methods.
     */
    private boolean writeStateData(DataOutputStream out) {
        try {
            out.writeBoolean(this.solved);
            out.writeBoolean(this.spareFlag);
            out.writeBoolean(this.selecting);
            out.writeInt(this.timerTicks);
            out.writeInt(this.elapsedSeconds);
            out.writeInt(this.solveTime);
            out.writeInt(this.selectedDigit);
            out.writeInt(this.difficulty);
            out.writeInt(this.levelIndex);
            out.writeInt(this.cursorX);
            out.writeInt(this.cursorY);
            out.writeInt(this.cachedValue);
            out.writeInt(this.stageIndex);

            for (int y = 0; y < 9; ++y) {
                for (int x = 0; x < 9; ++x) {
                    out.writeByte(Sudoku.board[y][x]);
                    out.writeByte(Sudoku.notes[y][x]);
                }

                for (int d = 0; d < 10; ++d) {
                    out.writeByte(Sudoku.rowUsed[y][d]);
                    out.writeByte(Sudoku.colUsed[y][d]);
                    out.writeByte(Sudoku.boxUsed[y][d]);
                }
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Leaves every field at its Java default, with the arrays null and mode 0.
     */
    public SudokuScreen2() {
    }

    /**
     * Returns -1 for a zero size or any failure, 0 when the store already holds a record, and 1
     * after creating the store with one zero-filled record of recordSize bytes. As the first
     * record in a new store, that record gets ID 1, which readRecord and writeRecord use.
     */
    public static int createRecord(String recordName, int recordSize) {
        if (recordSize == 0) {
            return -1;
        } else if (recordExists(recordName)) {
            return 0;
        } else {
            byte[] dummy = new byte[recordSize];
            RecordStore rs = null;

            try {
                rs = RecordStore.openRecordStore(recordName, true);
                rs.addRecord(dummy, 0, recordSize);
                rs.closeRecordStore();
                return 1;
            } catch (Exception e) {
                // Hands the possibly opened store to SudokuScreen.closeStore so a failure partway
                // does not leave it open.
                SudokuScreen.closeStore(rs);
                return -1;
            }
        }
    }

    /**
     * True only when the store opens without being created and holds at least one record. A
     * missing store makes openRecordStore throw, which gives false.
     */
    public static boolean recordExists(String recordName) {
        boolean exists = true;

        try {
            RecordStore rs = RecordStore.openRecordStore(recordName, false);
            if (rs.getNumRecords() == 0) {
                exists = false;
            }

            rs.closeRecordStore();
            return exists;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Replaces record 1 with the whole data array. It returns false when the store has no records
     * or any step throws, including a null array.
     */
    public static boolean writeRecord(String recordName, byte[] data) {
        if (!recordExists(recordName)) {
            return false;
        } else {
            RecordStore rs = null;

            try {
                rs = RecordStore.openRecordStore(recordName, false);
                rs.setRecord(1, data, 0, data.length);
                rs.closeRecordStore();
                return true;
            } catch (Exception e) {
                SudokuScreen.closeStore(rs);
                return false;
            }
        }
    }

    /**
     * Returns a copy of record 1, or null when the store has no records or reading throws.
     */
    public static byte[] readRecord(String recordName) {
        if (!recordExists(recordName)) {
            return null;
        } else {
            byte[] data = null;
            RecordStore rs = null;

            try {
                rs = RecordStore.openRecordStore(recordName, false);
                data = rs.getRecord(1);
                rs.closeRecordStore();
                return data;
            } catch (Exception e) {
                SudokuScreen.closeStore(rs);
                return null;
            }
        }
    }

}
