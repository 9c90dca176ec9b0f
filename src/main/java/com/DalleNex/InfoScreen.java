/*
 * Runs a Sudoku screen where the 9×9 grid is scrambled by quarter turns of its 3×3 blocks and the
 * player turns blocks until Sudoku.isSolved reports a solution. The host calls load repeatedly:
 * each call does one setup or asset step and returns 2, until step 40 lays out the screen and
 * returns 3. After that, enterState, tick, paint and applyNextState run the screen; tick returns
 * an action code and, with action 1, a nextState that applyNextState makes current. Cells, notes
 * and digit-use counts live in static Sudoku arrays, and blockStates holds one background tile per
 * block. Keys arrive through keyPressed and keyReleased, and each tick consumes them.
 */
package com.DalleNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InfoScreen implements Component {

    // ── Game state flags ──────────────────────────────────────────────────────
    private boolean completed;   // Completion flag
    private boolean timedOut;    // Time-expired flag
    /**
     * Incremented each gameplay frame and reset after it passes 14, so timeLeft moves once every
     * 15 frames.
     */
    private int     tickCounter; // Frame counter for timer ticks
    /**
     * Counts down from 600 in hard mode and up from 0 otherwise. It only moves while it is below
     * 3599, so the count-up stops there.
     */
    private int     timeLeft;    // Countdown or elapsed time
    /**
     * In hard mode this is 600 - timeLeft, otherwise timeLeft. Example: a hard game solved with
     * 450 left records 150.
     */
    private int     elapsedTime; // Elapsed time recorded at completion
    /**
     * Copied from Sudoku.selectedDifficulty on every load call. Value 2 brings the countdown,
     * hidden cells and reward 3. Value 0 turns on line marking, and values 0 and 1 colour clashing
     * digits.
     */
    private int     difficulty;  // Difficulty mode (0–2)
    /**
     * Both cursor values stay in 0..2 because every move is clamped. They also name the block that
     * state 10 turns.
     */
    private int     cursorCol;   // Cursor column in 3×3 block grid
    private int     cursorRow;   // Cursor row    in 3×3 block grid
    /**
     * release saves slot 2 under this value even if GameData.currentProfile has changed since
     * setup.
     */
    private int     profile;     // GameData.currentProfile at set-up: the profile whose slot it is saved in

    // ── Shared selection / input ──────────────────────────────────────────────
    public static int gameCTipIndex;  // Loading tip index of the last game C, cycles 0–3
    /**
     * pendingKey holds the last pressed code and pendingAction the last released one. tick reads
     * both and clears them before returning, so each input acts on one frame at most.
     */
    private int pendingKey, pendingAction;
    /**
     * Taken from the GfxUtil base size during setup and replaced through setPosition when loading
     * ends.
     */
    private int width, height;
    /**
     * Once set, tick drops all input on entry and returns 25 on every call. Only load clears it.
     */
    private boolean exitRequested; // Exit-requested flag

    // ── Animation ────────────────────────────────────────────────────────────
    private int     animFrame;    // Current rotation/animation frame (0 = idle)
    private boolean highlightForward; // False while the tour's undo turns play the highlight backwards

    // ── Screen navigation ─────────────────────────────────────────────────────
    private int state, nextState;
    private boolean restarting;   // Skip asset loading and puzzle setup
    private boolean resuming;     // Resume from saved state
    /**
     * Advances by one per load call. Only some values do work, and 40 finishes loading. Start mode
     * 1 jumps straight to 40.
     */
    private int loadStep;

    // ── Graphics assets ───────────────────────────────────────────────────────
    private Image    cursorImage;    // Block-cursor overlay image
    private TileSet  digitSprites;   // Digit tile sheet
    private TileSet  blockSprites;   // Block backgrounds and the digit offsets inside a block
    private TileSet  blockPositions; // Block-position tile sheet
    /**
     * Computed by layout so that the stage sprite is centred on the screen.
     */
    private int      originX, originY; // Puzzle grid screen origin

    // ── Puzzle data ───────────────────────────────────────────────────────────
    private int level;
    private int levelIndex;     // Puzzle index within its difficulty range
    /**
     * paintBoard sets this to true on entry before testing it, so every paint redraws the whole
     * board.
     */
    private boolean dirty;       // Full-redraw flag

    /**
     * Indexed [row][col], and each entry is used directly as the block's background tile. 0 is
     * plain. 30 (0x1E) is a block turned into place, which the player can no longer turn. 31 marks
     * a duplicate-free line or a win. Setup allocates the array, and readStateData relies on that.
     */
    private byte[][] blockStates; // 3×3 block rotation/lock states

    // ── Loading / init ────────────────────────────────────────────────────────
    private boolean initialized    = false;
    /**
     * Text ids of the four loading tips, indexed by tipIndex.
     */
    private int[]   tipTextIds;
    private int     tipIndex      = 0;

    // ── Auto-solver block tour ────────────────────────────────────────────────
    private int  reward;
    /**
     * Passed to Sudoku.setStage in loading steps 0 to 7 and saved with the game.
     */
    private int stageIndex;
    private int pickCol, pickRow; // Primary block under review
    private int pickTries;        // Rotation attempts on primary
    private byte savedPick;       // Primary block state saved before tour
    private boolean pickDone;      // Primary block already marked valid

    private int pairCol, pairRow; // Secondary block under review
    private int pairTries;        // Rotation attempts on secondary
    private byte savedPair;       // Secondary block state saved before tour
    private boolean pairDone;      // Secondary block already marked valid

    /**
     * Reset when tour phase 1 ends. Phase 2 ends once this passes 14, that is after 15 frames.
     */
    private int waitTicks;         // Delay between tour steps
    /**
     * Phase 0 picks and checks the blocks, 1 turns them until they fit, 2 pauses and restores
     * their marks, and 3 turns them back.
     */
    private int tourPhase;         // Tour sub-phase (0–3)

    // ── Background ────────────────────────────────────────────────────────────
    private Image backgroundImage; // Tiled background image
    /**
     * Both offsets move by one per paint and wrap at the image size, so the tiled background
     * scrolls diagonally.
     */
    private int bgOffsetX, bgOffsetY; // Current scroll offsets
    private int bgWidth, bgHeight; // Background image dimensions

    /**
     * Game font, which is also the source of every text looked up by id through getGlyphChars and
     * stringOf.
     */
    private BitmapFont strings;

  /**
   * keyPressed and keyReleased clear each other's value, so at most one kind of input is pending
   * per frame.
   */
  public final void keyPressed(int keyCode) {
        pendingKey         = keyCode;
        this.pendingAction = 0;
    }

  public final void keyReleased(int keyCode) {
        pendingKey         = 0;
        this.pendingAction = keyCode;
    }

    // ── Screen geometry ───────────────────────────────────────────────────────

  public final void setPosition(int screenWidth, int screenHeight, int layoutMode) {
        width  = screenWidth;
        height = screenHeight;
        layout();
        dirty  = true;
    }

  /**
   * Command 1 requests leaving the screen, which tick acts on at its next call. Every command
   * redoes the layout.
   */
  public final void onSessionChange(int command) {
        if (command == 1) this.exitRequested = true;
        layout();
        dirty = true;
    }

    /**
     * Centres the stage sprite on the screen. Example: a width of 240 and a sprite width of 176
     * give originX 32.
     */
    private void layout() {
        originX = (width  - Sudoku.spriteWidth)  / 2;
        originY = (height - Sudoku.spriteHeight) / 2;
        // Keeps originY + slotY at zero or above, so on a short screen the blocks start at their
        // sheet offset instead of above the top edge.
        if (originY < -Sudoku.slotY) originY = -Sudoku.slotY;
        Sudoku.layoutPanels(this.height, this.width);
        // While the intro panel is showing, its current label is set again after the panels are
        // laid out anew.
        if (this.state == 11) Sudoku.gamePanel.setLabel(Sudoku.gamePanel.getLabel());
    }

    // ── Archive I/O ───────────────────────────────────────────────────────────
    public final int getSaveKind() { return 14; }
  /**
   * The result reports whether the whole record was read.
   */
  public final boolean readState(DataInputStream inputStream) { return readStateData(inputStream); }
  public final boolean writeState(DataOutputStream outputStream) {
        // In states 8 and 9 nothing is written, yet the call still reports success.
        if (this.state == 8 || this.state == 9) return true;
        return writeStateData(outputStream);
    }

    // ── Loading ───────────────────────────────────────────────────────────────

  public final int load(int startMode) {
        strings = GfxUtil.getGameFont();
        // Read on every call, so the puzzle chosen in Sudoku at the time of the call is used.
        difficulty = Sudoku.selectedDifficulty;
        level      = Sudoku.selectedPuzzle;
        restarting = false;
        resuming   = false;

        // The same text ids are drawn by paint in states 4 and 5.
        Sudoku.hintLabel1  = 0x68;
        Sudoku.hintLabel2 = 0x69;

        // Highlights run forwards until tour phase 2 reverses them for the undo turns.
        highlightForward = true;
        exitRequested     = false;

        GfxUtil.setSoftKeys(-1, -1);
        GfxUtil.resetLayout(0);

        tipTextIds = new int[]{ 0x5C, 0x5D, 0x5E, 0x5F };
        // Applied on every load call, not just the first. Mode 0 starts a new game, 1 restarts by
        // skipping to step 40, and 3 resumes a saved game. Any other value leaves state and the
        // mode flags as they were.
        switch (startMode) {
            case 0: {
                // tipIndex is only advanced in the setup block below, so the tip shown here is the
                // one picked by the previous setup.
                GameScreen.showMessage(1, 0x28, strings.getGlyphChars(tipTextIds[tipIndex]));
                // In hard mode the intro panel of state 11 is shown before play.
                if (difficulty == 2) {
                    state = 11;
                } else {
                    state = 0;
                }
                tourPhase  = 0;
                restarting = false;
                break;
            }
            case 1: {
                restarting = true;
                // With loadStep at 40, no asset step runs and this call finishes the load.
                loadStep   = 0x28;
                break;
            }
            case 3: {
                GameScreen.showMessage(1, 0x28, strings.getGlyphChars(tipTextIds[tipIndex]));
                // restarting stays false, so setup still builds a fresh puzzle before
                // GfxUtil.loadGame is called for slot 2.
                resuming   = true;
                restarting = false;
                state      = 0;
                tourPhase  = 0;
                break;
            }
            default: break;
        }

        // initialized stays true until step 40, so the other calls of one load sequence go
        // straight to the asset steps.
        if (!initialized) {
            gameCTipIndex = (gameCTipIndex + 1) % tipTextIds.length;
            tipIndex   = gameCTipIndex;
            initialized   = true;

            width  = GfxUtil.getBaseWidth(0);
            height = GfxUtil.getBaseHeight(0);

            // Registers this screen in GameData and records the profile that owns save slot 2.
            // tick resets that slot to -1 when the game ends.
            GameData.screen = this;
            GameData.savedGameProfiles[2] = GameData.currentProfile;
            profile = GameData.currentProfile;

            exitRequested = false;
            pendingKey    = 0;
            pendingAction = 0;

            GfxUtil.placeholder();

            // Generate the puzzle, and run the loading steps again on a screen that has loaded a
            // game before, so the newly chosen stage is set up
            if (!restarting) {
                // Restarts the asset steps from 0, overriding any earlier value.
                loadStep = 0;
                int lvlID = 0, difID = 0;
                // Example: level 45 gives lvlID 15 and difID 1, and level 112 gives 12 and 2. A
                // negative level keeps 0 and 0.
                if      (level >= 0 && level < 30)   { lvlID = level; difID = 0; }
                else if (30 <= level && level < 100) { lvlID = level - 30; difID = 1; }
                else if (100 <= level)               { lvlID = level - 100; difID = 2; }
                levelIndex = lvlID;

                Sudoku.generatePuzzle(lvlID, difID);

                // Reset game state
                cursorCol   = 0; cursorRow  = 0;
                elapsedTime = 0; completed  = false;
                timedOut  = false; tickCounter = 0;
                // Hard mode counts down from 600; the other modes count up from 0.
                if (difficulty == 2) timeLeft = 600; else timeLeft = 0;
                dirty = true;

                // Randomly rotate 3×3 blocks to mix the grid
                blockStates = new byte[3][3];
                // Loads the givens into the board and sets every note to 6. paintBoard hides a
                // digit only when its note is 0, so every cell starts visible.
                for (int r = 0; r < 9; r++) {
                    for (int c = 0; c < 9; c++) {
                        Sudoku.setCell(r, c, Sudoku.givens[r][c]);
                        Sudoku.setNote(r, c, (byte) 6);
                    }
                }
                // Thirty clockwise turns of randomly drawn blocks, which may repeat. Each block
                // then holds its givens turned by whole quarter turns, which blockFits later
                // detects.
                for (int n = 0; n < 30; n++) {
                    rotateBlock(GfxUtil.nextRandom(0, 2), GfxUtil.nextRandom(0, 2), true);
                }

                // Hard mode: reset two cells of every block to 0
                if (difficulty == 2) {
                    // Hides two cells per block by setting their note to 0. The board values stay,
                    // so blockFits and the solve check still see them.
                    for (int block = 0; block < 9; block++) {
                        int cleared = 0, tries = 0;
                        int blkCol = block % 3, blkRow = block / 3;
                        // tries counts rejections in a row and is reset after each cell is hidden.
                        while (cleared < 2) {
                            boolean ok = true;
                            int cellCol = GfxUtil.nextRandom(0, 2);
                            int cellRow = GfxUtil.nextRandom(0, 2);

                            // A candidate is rejected if it is the centre cell, which a turn never
                            // moves, or if it is already hidden.
                            if (cellCol == 1 && cellRow == 1) {
                                ok = false;
                            } else if (Sudoku.getNote(blkCol * 3 + cellCol, blkRow * 3 + cellRow) == 0) {
                                ok = false;
                            }

                            // Rejects a candidate when the grid line through it already holds two
                            // or more hidden cells. The loop below checks the crossing line the
                            // same way by varying the other coordinate.
                            int openInRow = 0;
                            for (int col = 0; col < 9; col++) {
                                if (Sudoku.getNote(col, blkRow * 3 + cellRow) == 0) openInRow++;
                            }
                            if (openInRow > 1) ok = false;

                            int openInCol = 0;
                            for (int row = 0; row < 9; row++) {
                                if (Sudoku.getNote(blkCol * 3 + cellCol, row) == 0) openInCol++;
                            }
                            if (openInCol > 1) ok = false;

                            if (ok) {
                                cleared++;
                                Sudoku.setNote(blkCol * 3 + cellCol, blkRow * 3 + cellRow, (byte) 0);
                                tries = 0;
                            } else {
                                tries++;
                            }

                            // After more than 20 rejections in a row, this hides the first visible
                            // cell of the block in row-major order. It steps past the centre
                            // (index 4) and ignores the line limits. Example: with only cell 0
                            // hidden, the scan stops at i = 1.
                            if (tries > 20) {
                                int i = 0;
                                byte note;
                                do {
                                    note = Sudoku.getNote(blkCol * 3 + i % 3, blkRow * 3 + i / 3);
                                    if (note == 0 && ++i == 4) i++;
                                } while (note == 0);
                                Sudoku.setNote(blkCol * 3 + i % 3, blkRow * 3 + i / 3, (byte) 0);
                                tries = 0;
                                cleared++;
                            }
                        }
                    }
                }

                // Mark the block rows and columns that already hold no duplicate digits
                if (difficulty == 0) markValidLines();
            }

            // Resume: load puzzle and restore progress
            if (resuming) {
                int lvlID = 0, difID = 0;
                if      (level >= 0 && level < 30)   { lvlID = level; difID = 0; }
                else if (30 <= level && level < 100) { lvlID = level - 30; difID = 1; }
                else if (100 <= level)               { lvlID = level - 100; difID = 2; }
                // The saved game for slot 2 is loaded under the profile recorded at setup, and the
                // givens of the decoded puzzle are loaded after it. The stage is not picked again
                // on this path.
                GfxUtil.loadGame(2, profile);
                Sudoku.loadGivens(lvlID, difID);
            } else {
                // Increment puzzle counter
                Sudoku.turnCounter++;
                Sudoku.turnCounter %= 3;
                // stageIndex is turnCounter * 2 plus 0 or 1, so it lies in 0..5. turnCounter cycles
                // 0, 1, 2.
                stageIndex = (Sudoku.turnCounter << 1) + GfxUtil.nextRandom(0, 1);
            }
        }

        // ── Asset loading pipeline ────────────────────────────────────────────
        switch (loadStep) {
            // loadStep 0 to 7 is passed as the step number of the stage setup.
            case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7: Sudoku.setStage(stageIndex, loadStep); break;
            case 8: {
                cursorImage = GfxUtil.loadImage(52, 25);
                GfxUtil.getImageWidth(cursorImage);
                GfxUtil.getImageHeight(cursorImage);
                break;
            }
            case 10: {
                blockSprites = new TileSet(50, 54, 25);
                blockPositions  = new TileSet(49, new int[]{ 0 }, 25, false);
                break;
            }
            // paintBoard uses this sheet as three runs of nine digits, at tile offsets 0, 9 and
            // 18.
            case 12: digitSprites = new TileSet(53, 25, 9, 3); break;
            case 20: {
                backgroundImage = GfxUtil.loadImage(55, 25);
                bgWidth  = GfxUtil.getImageWidth(backgroundImage);
                bgHeight = GfxUtil.getImageHeight(backgroundImage);
                break;
            }
            // initResources receives steps 0 to 10.
            case 28: case 29: case 30: case 31: case 32: case 33: case 34: case 35: case 36: case 37: case 38: Sudoku.initResources(loadStep - 28); break;
            default: break;
        }

        if (loadStep >= 40) {
            // All assets loaded — configure screen
            setPosition(GfxUtil.getLayoutWidth(), GfxUtil.getLayoutHeight(),
                        GfxUtil.getLandscape());
            // Reward by difficulty: 3 for hard, 2 for 1 and 1 for easy.
            if (difficulty == 2) reward = 3;
            if (difficulty == 1) reward = 2;
            if (difficulty == 0) reward = 1;
            dirty = true;

            Sudoku.selectedValue = Sudoku.selectedPuzzle;
            Sudoku.hintCost1     = 2;
            Sudoku.hintCost2     = 3;
            // Each hint text embeds a cost line built from template 0x6D and its cost, 2 for the
            // first hint and 3 for the second.
            Sudoku.hintText1     = strings.getGlyphChars(0x6A);
            char[] costText1 = Sudoku.formatText(strings,
                    strings.getGlyphChars(0x6D), null, Sudoku.hintCost1, null, null);
            Sudoku.hintText1 = Sudoku.formatText(strings,
                    Sudoku.hintText1, null, 0, null, strings.toStr(costText1));

            Sudoku.hintText2 = strings.getGlyphChars(0x6B);
            char[] costText2 = Sudoku.formatText(strings,
                    strings.getGlyphChars(0x6D), null, Sudoku.hintCost2, null, null);
            Sudoku.hintText2 = Sudoku.formatText(strings,
                    Sudoku.hintText2, null, 0, null, strings.toStr(costText2));

            // The music track is started only if it is not already playing, so a restart does not
            // start it over.
            if (!ResourceLoader.isPlaying(1)) {
                ResourceLoader.playTrack(1, -1);
            }
            // Clearing initialized makes the next load sequence run the setup again.
            initialized = false;
            return 3;
        }

        loadStep++;
        return 2;
    }

    /**
     * Prepares the panel and soft keys for the state just made current, and always returns 5.
     */
    public final int enterState() {
        switch (state) {
            case 0: {
                Sudoku.gamePanel.visible      = false;
                GfxUtil.setSoftKeys(4, 5);
                break;
            }
            case 6: case 7: case 1: Sudoku.setState(state); break;
            case 9: {
                // On a win, every block that is not locked is marked 31 so the whole board shows
                // the marked background. After a timeout, the marks stay as they were.
                if (!timedOut) {
                    for (int c = 0; c < 3; c++) {
                        for (int r = 0; r < 3; r++) {
                            if (blockStates[r][c] != 30) blockStates[r][c] = 31;
                        }
                    }
                }
                GfxUtil.setSoftKeys(2, 0);
                break;
            }
            case 4: {
                Sudoku.gamePanel.visible      = false;
                GfxUtil.setSoftKeys(-1, -1);
                break;
            }
            case 5: {
                Sudoku.gamePanel.visible      = false;
                GfxUtil.setSoftKeys(-1, 0);
                break;
            }
            case 11: {
                Sudoku.gamePanel.visible      = true;
                // The intro panel shows text 32 formatted with a number and is attached as the
                // game panel's label. applyNextState detaches it when state 11 ends.
                Sudoku.hintTextBox.text = Sudoku.formatText(strings,
                        strings.getGlyphChars(32), null, 10, null, null);
                Sudoku.gamePanel.setLabel(Sudoku.hintTextBox);
                GfxUtil.setSoftKeys(2, 0);
                break;
            }
        }
        return 5;
    }

    /**
     * Advances the current state by one frame. It returns 0 for nothing, 1 once nextState is set,
     * 202 when the result is dismissed, 25 when leaving the screen, or the code from
     * Sudoku.handleKey in the overlay states. All pending input is cleared before it returns.
     */
    public final int tick() {
        int action = 0;
        // With an exit pending, input is dropped so that no state acts on it.
        if (exitRequested)
            { pendingKey = 0; pendingAction = 0; }

        switch (state) {

            // ── GAMEPLAY ──────────────────────────────────────────────────────
            case 0: {
                // Input and the win check run only while no turn is animating, so keys pressed
                // during a turn are lost.
                if (animFrame == 0) {
                    // Check win condition on every key-idle frame
                    if (Sudoku.isSolved()) {
                        if (!completed) {
                            // This bookkeeping runs only on the first solved frame: coins, the
                            // elapsed time, the solved flag and the score. Example: levelIndex 12
                            // in hard mode marks slot 12 + 2 × 75 = 162.
                            Sudoku.addCoins(reward);

                            if (difficulty == 2) elapsedTime = 600 - timeLeft;
                            else                 elapsedTime = timeLeft;

                            // Per-level slot index: the puzzle's index within its range plus 75 per
                            // difficulty step.
                            Sudoku.solvedPuzzles[Sudoku.currentGame]
                                    [GameData.currentProfile][levelIndex + difficulty * 75] = 1;
                            Sudoku.levelDone[Sudoku.currentGame] = true;
                            // Sets save slot 2 to -1, because load had set it to the current
                            // profile and the game is now over.
                            GameData.savedGameProfiles[2] = -1;
                            Sudoku.insertScore(Sudoku.currentGame, elapsedTime, difficulty);
                        }
                        completed = true;
                        // Clearing pendingKey drops the cursor move of the frame on which the
                        // puzzle is solved.
                        pendingKey = 0;
                        GfxUtil.setSoftKeys(-1, 0);
                    }

                    // Codes -4 and -3 move the column and -2 and -1 the row, each clamped to 0..2.
                    // dirty is set even when the cursor is already at an edge.
                    switch (pendingKey) {
                        case -4: { if (cursorCol < 2) cursorCol++; dirty = true; break; }
                        case -3: { if (cursorCol > 0) cursorCol--; dirty = true; break; }
                        case -2: { if (cursorRow < 2) cursorRow++; dirty = true; break; }
                        case -1: { if (cursorRow > 0) cursorRow--; dirty = true; break; }
                        default: break;
                    }

                    // Rotate the block at the cursor
                    if ((pendingAction == -7 || pendingAction == -5) &&
                            blockStates[cursorRow][cursorCol] != 30) {
                        animFrame = 1;
                    }
                } else {
                    // Example: a turn that starts at 1 reaches 7 six frames later. The block is
                    // turned then and, in easy mode, the line marks are refreshed.
                    animFrame++;
                    if (animFrame >= 7) {
                        animFrame = 0;
                        rotateBlock(cursorCol, cursorRow, true);
                        // Refresh the valid-line marks in easy mode after rotation
                        if (difficulty == 0) markValidLines();
                    }
                }

                // While timeLeft is below 3599, it moves by one every 15th frame. Example: hard
                // mode runs from 600 to -1 in 601 steps, 9015 frames, and then the game ends as
                // timed out.
                if (!completed) {
                    tickCounter++;
                    if (tickCounter > 14) {
                        if (timeLeft < 3599) {
                            if (difficulty == 2) {
                                timeLeft--;
                                if (timeLeft < 0) {
                                    completed = true;
                                    timedOut              = true;
                                    // A timed-out game also releases save slot 2.
                                    GameData.savedGameProfiles[2]  = -1;
                                    GfxUtil.setSoftKeys(-1, 0);
                                }
                            } else {
                                timeLeft++;
                            }
                        }
                        tickCounter = 0;
                    }
                }

                // A release of -6 opens overlay state 1. Completion is checked after it, so state
                // 9 wins when both apply.
                if (this.pendingAction == -6) { nextState = 1; action = 1; }
                if (completed)          { nextState = 9; action = 1; }
                break;
            }

            // ── In-game menu ──────────────────────────────────────────────────
            case 1: case 6: case 7: {
                // Sudoku.handleKey chooses the action and Sudoku.message the next state. Action 25
                // also triggers the exit handling at the end of tick.
                action = Sudoku.handleKey(pendingAction, pendingKey);
                nextState    = Sudoku.message;
                if (action == 25) {
                    exitRequested = true;
                }
                break;
            }

            // ── Demonstration: rotate two blocks and back ─────────────────────
            case 4: {
                switch (tourPhase) {
                    case 0: {
                        // Pick two random blocks for the solver tour
                        int tries = 0;
                        // Draws until an unlocked block comes up.
                        do {
                            pickCol = GfxUtil.nextRandom(0, 2);
                            pickRow = GfxUtil.nextRandom(0, 2);
                        } while (blockStates[pickRow][pickCol] == 30);

                        // Makes up to 40 draws for an unlocked block that shares neither the row
                        // nor the column of the pick.
                        do {
                            pairCol = GfxUtil.nextRandom(0, 2);
                            pairRow = GfxUtil.nextRandom(0, 2);
                            tries++;
                        } while ((pickCol == pairCol || pickRow == pairRow ||
                                  blockStates[pairRow][pairCol] == 30) && tries < 40);

                        // Row-major scan from (0, 0) for any unlocked block other than the pick,
                        // without the row and column rule. If none exists, the scan stops at
                        // column 2, row 2.
                        if (tries >= 40) {
                            boolean retry = true;
                            pairRow = pairCol = 0;
                            while (retry) {
                                if (blockStates[pairRow][pairCol] != 30 && (pickCol != pairCol || pickRow != pairRow)) retry = false;
                                if (retry) {
                                    if (pairCol > 1)  { pairRow++; pairCol = -1; if (pairRow > 2) { retry = false; pairCol = 1; pairRow = 2; } }
                                    pairCol++;
                                }
                            }
                        }

                        // Ensure both blocks are distinct
                        if (pickCol == pairCol && pickRow == pairRow) {
                            // Example: a pick and a pair both at column 2, row 2 move the pair to
                            // column 0, row 0.
                            pairCol = (pickCol + 1) % 3;
                            pairRow = (pickRow + 1) % 3;
                        }

                        // Phase 0 of stepTour records and checks both blocks and always returns
                        // true, so phase 1 starts on the next frame.
                        if (stepTour()) tourPhase = 1;
                        break;
                    }
                    case 1: { if (stepTour()) tourPhase = 2; break; }
                    case 2: { if (stepTour()) tourPhase = 3; break; }
                    case 3: {
                        // After the undo turns, play resumes in state 0.
                        if (stepTour()) {
                            tourPhase      = 0;
                            nextState = 0; action = 1;
                        }
                        break;
                    }
                    default: break;
                }
                break;
            }

            // ── Block selection ───────────────────────────────────────────────
            case 5: {
                switch (pendingKey) {
                    case -4: { if (cursorCol < 2) cursorCol++; dirty = true; break; }
                    case -3: { if (cursorCol > 0) cursorCol--; dirty = true; break; }
                    case -2: { if (cursorRow < 2) cursorRow++; dirty = true; break; }
                    case -1: { if (cursorRow > 0) cursorRow--; dirty = true; break; }
                    default: break;
                }
                // A release of -7 always goes on to state 10, while -5 does so only for a block
                // that is not locked.
                if (pendingAction == -7 ||
                        (pendingAction == -5 && blockStates[cursorRow][cursorCol] != 30)) {
                    nextState = 10; action = 1;
                }
                break;
            }

            case 9: {
                // Accepts -5 on press or -7 on release. It unloads resources and leaves the result
                // text in Sudoku.pendingText with action 202.
                if (pendingKey == -5 || pendingAction == -7) {
                    pendingKey    = 0;
                    pendingAction = 0;
                    dirty         = true;
                    action        = 202;
                    ResourceLoader.unload();

                    // A timeout uses text 0x2E alone. A win fills template 0x2D with the reward,
                    // elapsedTime and two strings.
                    if (timedOut) {
                        Sudoku.pendingText = strings.getGlyphChars(0x2E);
                    } else {
                        String[] params = new String[2];
                        int[] values = { reward, elapsedTime };
                        Sudoku.pendingText = strings.getGlyphChars(0x2D);
                        params[0] = strings.stringOf(0x48);
                        params[1] = strings.stringOf(0x24);
                        Sudoku.pendingText = Sudoku.formatText(strings,
                                Sudoku.pendingText, values, 0, params, null);
                    }
                }
                if (this.pendingAction == -6) {
                    exitRequested = true;
                }
                break;
            }

            // ── Rotate the selected block until it fits ──────────────────────
            case 10: {
                // Applies one turn every seven frames and checks the fit only after each turn, so
                // a block that already fits is still turned at least once. The loop ends by
                // locking the block at 30 and returning to play.
                boolean hintDone = false;
                if (animFrame == 0) {
                    animFrame = 1;
                } else {
                    animFrame++;
                    if (animFrame >= 7) {
                        animFrame = 0;
                        rotateBlock(cursorCol, cursorRow, true);
                        if (blockFits(cursorCol, cursorRow)) {
                            blockStates[cursorRow][cursorCol] = 30;
                            if (difficulty == 0) markValidLines();
                            hintDone = true;
                        }
                    }
                }
                if (hintDone) { nextState = 0; action = 1; }
                break;
            }

            // ── Intro text — waiting for acknowledgement ─────────────────────
            case 11: {
                // A release of -5 or -7 closes the intro and starts play.
                if (pendingAction == -5 || pendingAction == -7) { nextState = 0; action = 1; pendingKey = 0; pendingAction = 0; }
                if (pendingAction == -6) { exitRequested = true; }
                break;
            }
        }


        // Replaces any action chosen above with 25 and unloads resources. exitRequested stays set,
        // so every later tick does the same.
        if (exitRequested) {
            ResourceLoader.unload();
            exitRequested    = true;
            pendingKey       = 0;
            pendingAction    = 0;
            action           = 25;
        }
        // Input is cleared on every path, so a key or release acts on one tick only.
        pendingKey    = 0;
        pendingAction = 0;
        return action;
    }

    /** Marks the blocks of every block row and block column that holds no duplicate digits. */
    private void markValidLines() {
        int digit;
        boolean rowsFit;
        int sq;

        // Also resets each unlocked block to 0, so marks from earlier calls are gone before either
        // pass sets 31. Example: if no rowUsed count for the three lines of block row 1 exceeds 1,
        // its three blocks become 31 unless locked.
        for (sq = 0; sq < 3; sq++) {
            rowsFit = true;
            for (int sc = 0; sc < 3; sc++) {
                if (blockStates[sq][sc] != 0x1E) blockStates[sq][sc] = 0;
                for (digit = 1; digit < 10; digit++) {
                    if (Sudoku.rowUsed[sq * 3 + sc][digit] > 1) rowsFit = false;
                }
            }
            if (rowsFit) {
                for (int sc = 0; sc < 3; sc++) {
                    if (blockStates[sq][sc] != 0x1E) blockStates[sq][sc] = 31;
                }
            }
        }

        // This pass only adds marks, so a block ends up at 31 when either its block row or its
        // block column is clear.
        for (int sc = 0; sc < 3; sc++) {
            boolean columnsFit = true;
            for (int srw = 0; srw < 3; srw++) {
                for (int d = 1; d < 10; d++) {
                    sq = sc * 3 + srw;
                    digit = d;
                    if (Sudoku.colUsed[sq][digit] > 1) columnsFit = false;
                }
            }
            if (columnsFit) {
                for (int srw = 0; srw < 3; srw++) {
                    if (blockStates[srw][sc] != 0x1E) blockStates[srw][sc] = 31;
                }
            }
        }
    }

    /**
     * Rotates the 3×3 block at block column blockCol, block row blockRow in the
     * play grid. If clockwise is true rotate clockwise, otherwise counter-clockwise.
     */
    private static void rotateBlock(int blockCol, int blockRow, boolean clockwise) {
        // A snapshot is taken first, because setCell writes in place and reading while writing
        // would pick up values that have already moved.
        byte[][] cells = new byte[3][3];
        byte[][] notes = new byte[3][3];

        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // The first index follows blockRow and the second blockCol, so the copies keep the
                // board's own order despite the loop variable names.
                cells[c][r] = Sudoku.board[blockRow * 3 + c][blockCol * 3 + r];
                notes[c][r] = Sudoku.notes[blockRow * 3 + c][blockCol * 3 + r];
            }
        }

        // Example: a block reading 1 2 3 / 4 5 6 / 7 8 9 becomes 7 4 1 / 8 5 2 / 9 6 3. A
        // counter-clockwise turn undoes one clockwise turn, which the tour's undo relies on.
        if (clockwise) {
            // 90° clockwise:  new[r][c] = old[2-c][r]
            Sudoku.setCell(blockRow * 3 + 0, blockCol * 3 + 0, cells[2][0]);
            Sudoku.setCell(blockRow * 3 + 0, blockCol * 3 + 1, cells[1][0]);
            Sudoku.setCell(blockRow * 3 + 0, blockCol * 3 + 2, cells[0][0]);
            Sudoku.setCell(blockRow * 3 + 1, blockCol * 3 + 0, cells[2][1]);
            Sudoku.setCell(blockRow * 3 + 1, blockCol * 3 + 1, cells[1][1]);
            Sudoku.setCell(blockRow * 3 + 1, blockCol * 3 + 2, cells[0][1]);
            Sudoku.setCell(blockRow * 3 + 2, blockCol * 3 + 0, cells[2][2]);
            Sudoku.setCell(blockRow * 3 + 2, blockCol * 3 + 1, cells[1][2]);
            Sudoku.setCell(blockRow * 3 + 2, blockCol * 3 + 2, cells[0][2]);

            // Notes move with their cells, so a hidden digit stays hidden after the turn.
            Sudoku.setNote(blockRow * 3 + 0, blockCol * 3 + 0, notes[2][0]);
            Sudoku.setNote(blockRow * 3 + 0, blockCol * 3 + 1, notes[1][0]);
            Sudoku.setNote(blockRow * 3 + 0, blockCol * 3 + 2, notes[0][0]);
            Sudoku.setNote(blockRow * 3 + 1, blockCol * 3 + 0, notes[2][1]);
            Sudoku.setNote(blockRow * 3 + 1, blockCol * 3 + 1, notes[1][1]);
            Sudoku.setNote(blockRow * 3 + 1, blockCol * 3 + 2, notes[0][1]);
            Sudoku.setNote(blockRow * 3 + 2, blockCol * 3 + 0, notes[2][2]);
            Sudoku.setNote(blockRow * 3 + 2, blockCol * 3 + 1, notes[1][2]);
            Sudoku.setNote(blockRow * 3 + 2, blockCol * 3 + 2, notes[0][2]);
        } else {
            // 90° counter-clockwise: new[r][c] = old[c][2-r]
            Sudoku.setCell(blockRow * 3 + 0, blockCol * 3 + 0, cells[0][2]);
            Sudoku.setCell(blockRow * 3 + 0, blockCol * 3 + 1, cells[1][2]);
            Sudoku.setCell(blockRow * 3 + 0, blockCol * 3 + 2, cells[2][2]);
            Sudoku.setCell(blockRow * 3 + 1, blockCol * 3 + 0, cells[0][1]);
            Sudoku.setCell(blockRow * 3 + 1, blockCol * 3 + 1, cells[1][1]);
            Sudoku.setCell(blockRow * 3 + 1, blockCol * 3 + 2, cells[2][1]);
            Sudoku.setCell(blockRow * 3 + 2, blockCol * 3 + 0, cells[0][0]);
            Sudoku.setCell(blockRow * 3 + 2, blockCol * 3 + 1, cells[1][0]);
            Sudoku.setCell(blockRow * 3 + 2, blockCol * 3 + 2, cells[2][0]);

            Sudoku.setNote(blockRow * 3 + 0, blockCol * 3 + 0, notes[0][2]);
            Sudoku.setNote(blockRow * 3 + 0, blockCol * 3 + 1, notes[1][2]);
            Sudoku.setNote(blockRow * 3 + 0, blockCol * 3 + 2, notes[2][2]);
            Sudoku.setNote(blockRow * 3 + 1, blockCol * 3 + 0, notes[0][1]);
            Sudoku.setNote(blockRow * 3 + 1, blockCol * 3 + 1, notes[1][1]);
            Sudoku.setNote(blockRow * 3 + 1, blockCol * 3 + 2, notes[2][1]);
            Sudoku.setNote(blockRow * 3 + 2, blockCol * 3 + 0, notes[0][0]);
            Sudoku.setNote(blockRow * 3 + 2, blockCol * 3 + 1, notes[1][0]);
            Sudoku.setNote(blockRow * 3 + 2, blockCol * 3 + 2, notes[2][0]);
        }
    }
  public final void paintLoading(Graphics graphics) { }
  /**
   * Every state that paints draws the board first and its overlay on top. States not listed here
   * draw nothing.
   */
  public final void paint(Graphics graphics) {
        switch (state) {
            case 0: case 10: paintBoard(graphics); break;
            case 1: case 6: case 7: {
                paintBoard(graphics);
                Sudoku.paint(graphics);
                break;
            }
            case 4: {
                paintBoard(graphics);
                Sudoku.drawMessage(graphics, false,
                    strings.stringOf(0x68), true);
                break;
            }
            case 5: {
                paintBoard(graphics);
                Sudoku.drawMessage(graphics, true,
                    strings.stringOf(0x69), true);
                break;
            }
            case 9: {
                paintBoard(graphics);
                // Blinking is switched off again after the text, so other text drawn with this
                // font stays steady.
                strings.setBlinking(true);
                // Places the result text above the bottom edge, one font background height plus
                // one cell spacing up.
                int textY = height - strings.getBackgroundHeight()
                        - GfxUtil.getCellSpacing();
                int textId  = timedOut ? 0x46 : 0x47;
                strings.drawText(graphics,
                        textId, 0, textY, width, height, 4, true);
                strings.setBlinking(false);
                break;
            }
            case 11: {
                paintBoard(graphics);
                Sudoku.gamePanel.paint(graphics);
                break;
            }
            default: break;
        }
    }

    // ── Board painter ─────────────────────────────────────────────────────────

    private void paintBoard(Graphics graphics) {
        dirty = true;

        if (dirty) {
            // Scrolling tiled background
            Sudoku.drawTiled(graphics, backgroundImage, bgWidth, bgHeight,
                    width, height, bgOffsetX, bgOffsetY);
            // A background size of 0 would make this modulo throw, so the background image must be
            // loaded before the first paint.
            bgOffsetX = (bgOffsetX + 1) % bgWidth;
            bgOffsetY = (bgOffsetY + 1) % bgHeight;

            Sudoku.drawStage(graphics, originX, originY);

            // animFrame runs 0..6, so highlightStep comes out 0,0,0,1,1,2,2. The reverse mapping
            // below gives 0,2,2,1,1,0,0 while highlightForward is false, so the undo rotations of
            // the tour play the highlight backwards.
            int highlightStep = (animFrame * 3) / 7;
            if (!highlightForward) {
                highlightStep = ((7 - animFrame) * 3) / 7 - 1;
                if (highlightStep == 2 || highlightStep == -1) highlightStep = 0;
                else if (highlightStep == 1) highlightStep = 2;
                else if (highlightStep == 0) highlightStep = 1;
            }

            for (int block = 0; block < 9; block++) {
                // Frame 0 of the block position sheet is skipped. Entries 4 and 5 of each frame
                // give the block's offset from the origin.
                int blockX = blockPositions.frameData[block + 1][4] + Sudoku.slotX;
                int blockY = blockPositions.frameData[block + 1][5] + Sudoku.slotY;
                int blkCol = block % 3, blkRow = block / 3;

                // The block state is the background tile: 0, 30 or 31. It is replaced by 0, 10 or
                // 20 while the block is highlighted.
                int blockTile = blockStates[blkRow][blkCol];

                if (state == 4) {
                    // Highlight the two blocks being auto-solved
                    if (blkCol == pickCol && blkRow == pickRow) {
                        // highlightStep * 10 picks background tile 0, 10 or 20 while a tour block
                        // is still rotating (phase 1) or being turned back (phase 3).
                        if ((tourPhase == 1 && !pickDone) || (tourPhase == 3 && pickTries != 0)) blockTile = highlightStep * 10;
                        blockSprites.paintTile(graphics, blockTile,
                                blockX + originX, blockY + originY);
                    } else if (blkCol == pairCol && blkRow == pairRow) {
                        if ((tourPhase == 1 && !pairDone) || (tourPhase == 3 && pairTries != 0)) blockTile = highlightStep * 10;
                        blockSprites.paintTile(graphics, blockTile,
                                blockX + originX, blockY + originY);
                    } else {
                        blockSprites.paintTile(graphics, blockTile,
                                blockX + originX, blockY + originY);
                    }
                } else if (blkCol == cursorCol && blkRow == cursorRow) {
                    // Draw cursor over the selected block
                    if (highlightStep > 0) blockTile = highlightStep * 10;
                    // When highlightStep is 0 the block keeps its own state tile. The cursor image
                    // is drawn over the tile.
                    blockSprites.paintTile(graphics, blockTile,
                            blockX + originX, blockY + originY);
                    GfxUtil.drawImage(graphics, cursorImage,
                            blockX + originX, blockY + originY);
                } else {
                    blockSprites.paintTile(graphics, blockTile,
                            blockX + originX, blockY + originY);
                }

                // Render the 9 digits within this block
                for (int digit = 0; digit < 9; digit++) {
                    // Stays 0 except for a highlighted block, whose digit offsets then follow the
                    // same highlightStep as its background.
                    int offsetGroup = 0;

                    if (state == 4) {
                        // Duplicate highlight check for solver tour
                        if (blkCol == pickCol && blkRow == pickRow) {
                            if ((tourPhase == 1 && !pickDone) || (tourPhase == 3 && pickTries != 0)) offsetGroup = highlightStep * 10;
                        } else if (blkCol == pairCol && blkRow == pairRow) {
                            if ((tourPhase == 1 && !pairDone) || (tourPhase == 3 && pairTries != 0)) offsetGroup = highlightStep * 10;
                        }
                    } else if (blkCol == cursorCol && blkRow == cursorRow) {
                        offsetGroup = highlightStep * 10;
                    }

                    // Digit offsets come from frame groups of ten in the block sheet. offsetGroup
                    // 0, 10 or 20 follows the same highlightStep, and frame 0 of each group is
                    // skipped.
                    int dx = blockSprites.frameData[digit + offsetGroup + 1][4];
                    int dy = blockSprites.frameData[digit + offsetGroup + 1][5];

                    // Digit slots map row-major; for example, slot 5 is row 1, column 2 of the
                    // block.
                    int dCol = digit % 3, dRow = digit / 3;
                    // 18 is the default digit run. In easy and normal modes a digit that is not
                    // valid drops to run 0.
                    int colorOffset = 0x12;
                    byte value = Sudoku.getCell(blkRow * 3 + dRow, blkCol * 3 + dCol);
                    boolean valid = Sudoku.isCellValid(blkRow * 3 + dRow, blkCol * 3 + dCol);

                    // A digit is drawn in play only when the cell is non-zero and its note is not
                    // 0.
                    if (value != 0 && Sudoku.getNote(blkRow * 3 + dRow, blkCol * 3 + dCol) != 0) {
                        if (!valid) {
                            // Tile offset 0, 9 or 18 selects the digit row. A digit that clashes
                            // in its row, column or box keeps offset 18 in hard mode.
                            if (difficulty == 1 || difficulty == 0) colorOffset = 0x00;
                        }
                        digitSprites.paintTile(graphics, value - 1 + colorOffset,
                                blockX + originX + dx, blockY + originY + dy);
                    } else {
                        // Hidden cells appear only on the result screen, from run 0 after a
                        // timeout and run 9 after a win.
                        if (state == 9) {
                            if (timedOut) {
                                digitSprites.paintTile(graphics, value - 1,
                                        blockX + originX + dx, blockY + originY + dy);
                            } else {
                                digitSprites.paintTile(graphics, (value - 1) + 9,
                                        blockX + originX + dx, blockY + originY + dy);
                            }
                        }
                    }
                }
            }
        }

        // Timer display
        if (state == 0 && !completed) Sudoku.drawTimer(graphics, timeLeft);

        dirty = false;
    }

    // ── Next state ────────────────────────────────────────────────────────────

  public final void applyNextState() {
        if (state == 11) Sudoku.gamePanel.setLabel(null);
        state = nextState;
    }

    // ── Save state ────────────────────────────────────────────────────────────

  public final void release() {
        // Slot 2 is saved under the profile captured at setup, not necessarily the current one.
        GfxUtil.saveGame(0, 0);
        GfxUtil.saveGame(1, GameData.currentProfile);
        GfxUtil.saveGame(2, profile);
    }

    /**
     * Field order must match writeStateData exactly: 2 booleans, 8 ints, then per grid row 18
     * board/note bytes and 30 usage bytes, then 9 block states. That is 2 + 32 + 9 × 48 + 9 = 475
     * bytes.
     */
    private boolean readStateData(DataInputStream inputStream) {
        try {
            completed = inputStream.readBoolean();
            timedOut    = inputStream.readBoolean();
            tickCounter   = inputStream.readInt();
            timeLeft      = inputStream.readInt();
            elapsedTime   = inputStream.readInt();
            difficulty     = inputStream.readInt();
            level = inputStream.readInt();
            cursorCol     = inputStream.readInt();
            cursorRow     = inputStream.readInt();
            stageIndex     = inputStream.readInt();

            // rowUsed, colUsed and boxUsed are restored as stored and not recounted from the
            // board, so the record must carry counts that match its cells.
            for (int r = 0; r < 9; r++) {
                for (int c = 0; c < 9; c++) {
                    Sudoku.board[r][c] = inputStream.readByte();
                    Sudoku.notes[r][c]  = inputStream.readByte();
                }
                for (int d = 0; d < 10; d++) {
                    Sudoku.rowUsed[r][d] = inputStream.readByte();
                    Sudoku.colUsed[r][d] = inputStream.readByte();
                    Sudoku.boxUsed[r][d] = inputStream.readByte();
                }
            }
            for (int sr = 0; sr < 3; sr++) {
                for (int sc = 0; sc < 3; sc++) {
                    // blockStates must already be allocated by load. Otherwise the read
                    // throws, is caught, and returns false with the fields read so far kept.
                    blockStates[sr][sc] = inputStream.readByte();
                }
            }

            // Publishes the loaded difficulty and puzzle so that a later load call picks up the
            // resumed game.
            Sudoku.selectedDifficulty = difficulty;
            Sudoku.selectedPuzzle = level;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean writeStateData(DataOutputStream outputStream) {
        try {
            // An exception part way through returns false after part of the record has already
            // been written.
            outputStream.writeBoolean(completed);
            outputStream.writeBoolean(timedOut);
            outputStream.writeInt(tickCounter);
            outputStream.writeInt(timeLeft);
            outputStream.writeInt(elapsedTime);
            outputStream.writeInt(difficulty);
            outputStream.writeInt(level);
            outputStream.writeInt(cursorCol);
            outputStream.writeInt(cursorRow);
            outputStream.writeInt(stageIndex);

            for (int r = 0; r < 9; r++) {
                for (int c = 0; c < 9; c++) {
                    outputStream.writeByte(Sudoku.board[r][c]);
                    outputStream.writeByte(Sudoku.notes[r][c]);
                }
                for (int d = 0; d < 10; d++) {
                    outputStream.writeByte(Sudoku.rowUsed[r][d]);
                    outputStream.writeByte(Sudoku.colUsed[r][d]);
                    outputStream.writeByte(Sudoku.boxUsed[r][d]);
                }
            }
            for (int sr = 0; sr < 3; sr++) {
                for (int sc = 0; sc < 3; sc++) {
                    outputStream.writeByte(blockStates[sr][sc]);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ── Solved-check for a single 3×3 block ──────────────────────────────────

    private static boolean blockFits(int blockCol, int blockRow) {
        boolean fits = true;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                if (Sudoku.getCell(blockRow * 3 + c, blockCol * 3 + r)
                        != Sudoku.givens[blockRow * 3 + c][blockCol * 3 + r] &&
                    Sudoku.getCell(blockRow * 3 + c, blockCol * 3 + r) != 0) {
                    fits = false;
                }
            }
        }
        return fits;
    }

    // ── Solver tour step ──────────────────────────────────────────────────────

    /**
     * One step of the auto-solver block tour. Returns true when the current
     * phase is finished.
     */
    private boolean stepTour() {
        switch (tourPhase) {
            // Records both blocks' marks for phase 2 to restore, and at once locks any block that
            // already fits, with zero turns counted.
            case 0: {
                pickDone = false; pairDone = false;
                pickTries   = 0; pairTries  = 0;
                savedPick    = blockStates[pickRow][pickCol];
                savedPair   = blockStates[pairRow][pairCol];

                if (blockFits(pickCol, pickRow)) {
                    pickDone = true; blockStates[pickRow][pickCol] = 0x1E;
                }
                if (blockFits(pairCol, pairRow)) {
                    pairDone = true; blockStates[pairRow][pairCol] = 0x1E;
                }
                return true;
            }

            case 1: {
                // Ends when both blocks fit, resetting waitTicks for the pause.
                if (pairDone && pickDone) { waitTicks = 0; return true; }
                if (animFrame == 0) {
                    animFrame = 1;
                } else {
                    animFrame++;
                    if (animFrame >= 7) {
                        animFrame = 0;
                        // Both unfinished blocks turn on the same frame, and each turn is counted
                        // so that phase 3 can undo it.
                        if (!pickDone) {
                            rotateBlock(pickCol, pickRow, true);
                            pickTries++;
                            if (blockFits(pickCol, pickRow)) {
                                blockStates[pickRow][pickCol] = 0x1E;
                                pickDone = true;
                            }
                        }
                        if (!pairDone) {
                            rotateBlock(pairCol, pairRow, true);
                            pairTries++;
                            if (blockFits(pairCol, pairRow)) {
                                blockStates[pairRow][pairCol] = 0x1E;
                                pairDone = true;
                            }
                        }
                    }
                }
                return false;
            }

            case 2: {
                waitTicks++;
                // After 15 frames, restores the saved marks and sets the highlight to run
                // backwards for the undo turns.
                if (waitTicks > 14) {
                    animFrame   = 0;
                    highlightForward = false;
                    blockStates[pickRow][pickCol] = savedPick;
                    blockStates[pairRow][pairCol]  = savedPair;
                    return true;
                }
                return false;
            }

            case 3: {
                // Ends when no turns remain. Example: pickTries 2 and pairTries 1 take two undo
                // cycles of seven frames each, and the pair turns back only in the first.
                if (pickTries == 0 && pairTries == 0) {
                    animFrame   = 0;
                    highlightForward = true;
                    return true;
                }
                // During undo the turn happens at the start of the animation, not at the end as in
                // phase 1, which matches the reversed highlight from highlightForward = false.
                if (animFrame == 0) {
                    animFrame = 1;
                    if (pickTries  > 0) rotateBlock(pickCol, pickRow, false);
                    if (pairTries > 0) rotateBlock(pairCol, pairRow, false);
                } else {
                    animFrame++;
                    if (animFrame >= 7) {
                        animFrame = 0;
                        if (pickTries  > 0) pickTries--;
                        if (pairTries > 0) pairTries--;
                    }
                }
                return false;
            }

            default: return true;
        }
    }
}
