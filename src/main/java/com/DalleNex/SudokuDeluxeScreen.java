/*
 * Runs one puzzle game on a 9×9 board in two variants, 22 and 100, which differ in tile sets, tip
 * texts, cell colouring rules and result codes. load() is called again and again: it builds
 * resources one step per call and then lays out the screen. After that, tick() consumes buffered
 * key and pointer input and edits the shared static board in Sudoku. tick() asks for a state
 * change by setting nextState and returning 1; applyNextState() commits it and enterState()
 * prepares it. paint() draws each handled state over paintBoard(), and readState() and
 * writeState() store this screen's fields and the Sudoku board arrays in one fixed order. Static
 * helpers keep a byte array as record 1 of a named record store.
 */
package com.DalleNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Handles states 0 (play), 1, 6 and 7 (passed on to Sudoku's panel code), 4 (two cells revealed
 * after a delay), 5 (the player picks one cell to reveal) and 9 (solved, waiting for
 * confirmation). load() sets state 0 directly; later changes go through nextState.
 */
public class SudokuDeluxeScreen implements Screen
{
    /**
     * Two entries per cell, read in row-major order by paintBoard(), which subtracts 51 from each
     * x and 6 from each y before adding the board origin and Sudoku.slotX/slotY.
     */
    private int[] cellCoords;
    /**
     * Set once Sudoku.isSolved() holds in state 0. After that, edits, the timer and the digit
     * button stop, and tick() moves to state 9.
     */
    private boolean solved;
    private boolean paused;
    /**
     * True while the digit palette is open for the cursor cell. Left and right keys then cycle
     * selectedDigit instead of moving the cursor, and the cell is rewritten on each change.
     */
    private boolean selecting;
    /**
     * Counts painted frames in state 0. On the 15th it rolls back to 0 and elapsedSeconds goes up
     * by one.
     */
    private int frameTicks;
    /**
     * Shown by Sudoku.drawTimer() and saved with the state. It stops at 3599, one second under an
     * hour.
     */
    private int elapsedSeconds;
    /**
     * Copy of elapsedSeconds taken when the puzzle is solved, passed to Sudoku.insertScore().
     */
    private int lastTime;
    /**
     * Palette index 0..8, one less than the digit it writes; setCellDigit() adds the 1 back.
     */
    private int selectedDigit;
    private int difficulty;
    private int cursorCol;
    private int cursorRow;
    /**
     * Cell value captured when the palette opens, 0 for an empty cell. KEY_NUM0 writes it back to
     * undo the edit.
     */
    private int savedValue;
    /**
     * Static, so the tip shown advances once per fresh load across every instance of variant 22,
     * wrapping after the fourth.
     */
    public static int gameATipIndex;
    /**
     * Counterpart of gameATipIndex for variant 100, with the same wrapping after four tips.
     */
    public static int gameBTipIndex;
    /**
     * 22 or 100. It picks tile sets, tips, save kind, colouring rules and the code tick() returns
     * when a solved game is confirmed; other values load no variant-specific resources.
     */
    private int gameVariant;
    private int bgColor;
    private int profile;
    private BitmapFont strings;
    /**
     * Code of the last key pressed. It is cleared on release and at the end of every tick(), so a
     * press is acted on by at most one tick().
     */
    private int pendingKey;
    /**
     * Code of the last released key, set by keyReleased() and cleared by keyPressed() and at the
     * end of each tick(). Commands such as -6 and -7 are read from here, so they act on release.
     */
    private int pendingAction;
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Once set, tick() drops all input, unloads resources and returns 25.
     */
    private boolean quitRequested;
    private int paletteCellWidth;
    private int paletteCellHeight;
    private int highlightWidth;
    private int highlightHeight;
    /**
     * paletteX is the centre x of palette digit 0 and paletteY the top of the palette strip, both
     * computed by layout().
     */
    private int paletteX;
    private int paletteY;
    /**
     * Digit-sprite frame per cell, -1 for empty. paintBoard() fills it row-major in its first pass
     * and draws from it in its second.
     */
    private int[] digitTiles;
    /**
     * Screen position of each cell's digit, including the cursor lift and the per-variant nudge.
     */
    private int[] cellX;
    private int[] cellY;
    /**
     * Incremented on every paint; the cursor is visible while its low three bits are below 5.
     */
    private int cursorBlink;
    private int state;
    /**
     * State chosen by tick(); it becomes current only in applyNextState().
     */
    private int nextState;
    /**
     * True when load() runs with start mode 1. Cursor, timer and puzzle are then left as they are.
     */
    private boolean restarting;
    /**
     * True for start mode 3. load() then restores the saved game and the puzzle givens instead of
     * choosing a new stage.
     */
    private boolean resumed;
    /**
     * Next loading step, 0..40, advanced once per load() call.
     */
    private int loadStep;
    private Image cursorImage;
    private TileSet cellSprites;
    private TileSet digitSprites;
    private TileSet paletteSprites;
    private TileSet highlightSprites;
    private int boardX;
    private int boardY;
    private int levelIndex;
    /**
     * Set by input and layout changes, cleared at the end of paintBoard().
     */
    private boolean dirty;
    private int paletteHeight;
    /**
     * Update counter for states 4 and 5, zeroed in enterState().
     */
    private int idleTicks;
    private int[] tipTextIds;
    /**
     * True from the first setup in a load pass until load() finishes, so the per-instance setup
     * runs once per pass.
     */
    private boolean initialized;
    private int tipIndex;
    private Image bgImage;
    /**
     * Scroll offsets of the tiled background, kept within 0 to tile size minus 1.
     */
    private int bgOffsetX;
    private int bgOffsetY;
    private int bgTileW;
    private int bgTileH;
    /**
     * 1, 2 or 3 by difficulty, set when loading finishes.
     */
    private int reward;
    /**
     * Stage passed to Sudoku.setStage() in loading steps 0..7 and saved with the state.
     */
    private int stageIndex;
    private Image digitButtonImage;
    private int digitButtonWidth;
    private int digitButtonHeight;
    private int digitButtonX;
    private int digitButtonY;
    /**
     * Set on press and cleared on release. tick() also clears it once it has handled the tap, so
     * one press is handled once.
     */
    private boolean pointerPressed;
    private int pointerX;
    private int pointerY;

    /**
     * Only the fixed-size tables and the variant are set here; images, tile sets and layout come
     * from load(). initialized starts false, so the first load() call does the one-time setup.
     */
    public SudokuDeluxeScreen(int gameVariant)
    {
        // x/y pairs of the 81 cells on the board image
        this.cellCoords = new int[] {141, 12, 152, 18, 163, 24, 180, 36, 191, 42, 202, 48, 217, 61, 228, 67, 240, 73, 131, 22, 142, 28, 153, 34, 170, 46, 181, 52, 192, 58, 207, 71, 219, 77, 230, 83, 121, 32, 132, 38, 144, 44, 160, 56, 171, 62, 183, 68, 198, 81, 209, 87, 220, 93, 109, 49, 120, 55, 132, 61, 147, 73, 159, 79, 170, 85, 186, 98, 197, 104, 208, 110, 99, 59, 111, 65, 122, 71, 138, 83, 149, 89, 160, 95, 176, 108, 187, 114, 198, 120, 90, 69, 101, 75, 112, 81, 128, 93, 139, 99, 150, 105, 166, 117, 177, 123, 189, 129, 78, 86, 89, 92, 100, 98, 115, 110, 126, 116, 138, 122, 153, 135, 165, 141, 176, 147, 68, 96, 79, 102, 90, 108, 105, 120, 117, 126, 128, 132, 144, 144, 155, 150, 166, 156, 58, 105, 69, 111, 81, 117, 96, 129, 107, 135, 118, 141, 134, 154, 145, 160, 156, 166};
        this.digitTiles = new int[81];
        this.cellX = new int[81];
        this.cellY = new int[81];
        this.initialized = false;
        this.tipIndex = 0;
        this.gameVariant = gameVariant;
    }

    /**
     * Clearing pendingAction means that at most one of pendingKey and pendingAction is non-zero
     * when tick() runs.
     */
    public final void keyPressed(int keyCode)
    {
        this.pendingKey = keyCode;
        this.pendingAction = 0;
    }

    /**
     * Moving the code into pendingAction also clears pendingKey, so a press and release that both
     * happen between two ticks is seen only as a release.
     */
    public final void keyReleased(int keyCode)
    {
        this.pendingKey = 0;
        this.pendingAction = keyCode;
    }

    /**
     * Stores the new canvas size and recomputes every position from it. load() calls this at its
     * final step with the layout size from GfxUtil.
     */
    public final void setPosition(int width, int height, int layoutMode)
    {
        this.canvasWidth = width;
        this.canvasHeight = height;
        this.layout();
        this.dirty = true;
    }

    /**
     * Command 1 (pause) requests quit. Any command triggers a fresh layout.
     */
    public final void onSessionChange(int command)
    {
        if (command == 1)
        {
            this.quitRequested = true;
        }

        this.layout();
        this.dirty = true;
    }

    private void layout()
    {
        // The palette band takes 18% of the height. At height 320 that is 57. The digit strip is
        // centred vertically inside it.
        this.paletteHeight = this.canvasHeight * 18 / 100;
        // With paletteHeight 57 and paletteCellHeight 24 this gives (57 - 24) / 2 = 16.
        this.paletteY = (this.paletteHeight - this.paletteCellHeight) / 2;
        // Nine digit cells are centred side by side. Width 176 and cell width 20 give (176 - 180)
        // / 2 = -2, which the clamp below raises to 10.
        this.paletteX = (this.canvasWidth - this.paletteCellWidth * 9) / 2;

        // Digits are drawn centred on their x, so clamping the first centre to half a cell keeps
        // the first sprite on screen. For example, width 240 and paletteCellWidth 24 give
        // (240 - 216) / 2 = 12, which is exactly the clamp.
        if (this.paletteX < this.paletteCellWidth / 2)
        {
            this.paletteX = this.paletteCellWidth / 2;
        }

        // boardX centres the board sprite horizontally, and boardY centres it in the space below
        // the band. Height 320, paletteHeight 57 and sprite height 200 give (320 - 57 - 200) / 2 +
        // 57 = 31 + 57 = 88.
        this.boardX = (this.canvasWidth - Sudoku.spriteWidth) / 2;
        this.boardY = (this.canvasHeight - this.paletteHeight - Sudoku.spriteHeight) / 2 + this.paletteHeight;

        // The board is centred below the palette band but never placed higher than
        // paletteHeight - Sudoku.slotY.
        if (this.boardY < this.paletteHeight - Sudoku.slotY)
        {
            this.boardY = this.paletteHeight - Sudoku.slotY;
        }

        // digitButtonX/digitButtonY are the centre of digitButtonImage, the digit button. The tap
        // test subtracts half its size to get the corner.
        this.digitButtonX = this.canvasWidth - this.digitButtonWidth / 2 - 0;
        // The button sits flush with the right edge and is raised above the bottom by the top
        // inset and the cell spacing from GfxUtil.
        this.digitButtonY = this.canvasHeight - this.digitButtonHeight / 2 - GfxUtil.getTopInset() - GfxUtil.getCellSpacing();
        Sudoku.layoutPanels(this.canvasHeight, this.canvasWidth);
    }

    public final void onPointerPressed(int x, int y)
    {
        // Only the latest position is kept. tick() tests it against the button and palette only
        // while pointerPressed is set.
        this.pointerPressed = true;
        this.pointerX = x;
        this.pointerY = y;
        this.dirty = true;
    }

    public final void onPointerDragged(int x, int y)
    {
        this.pointerX = x;
        this.pointerY = y;
        this.dirty = true;
    }

    public final void onPointerReleased(int x, int y)
    {
        // Clearing pointerPressed here means a tap pressed and released between two ticks never
        // reaches tick().
        this.pointerPressed = false;
        this.pointerX = x;
        this.pointerY = y;
        this.dirty = true;
    }

    /**
     * Maps the variant to a save kind: 12 for 22, 13 for 100, and -1 for any other variant.
     */
    public final int getSaveKind()
    {
        if (this.gameVariant == 22)
        {
            return 12;
        }
        else if (this.gameVariant == 100)
        {
            return 13;
        }
        else
        {
            return -1;
        }
    }

    public final boolean readState(DataInputStream stream)
    {
        return this.readStateData(stream);
    }

    public final boolean writeState(DataOutputStream stream)
    {
        // In states 8 and 9 nothing is written and success is reported, so no board is stored once
        // the puzzle is solved; other states write the full record.
        return this.state == 8 || this.state == 9 ? true : this.writeStateData(stream);
    }

    /**
     * Called repeatedly until it returns 3. Each call runs one step of loadStep and returns 2
     * until loadStep reaches 40. Steps without a case, such as 9, 11 or 13, just use up a call.
     * loadStep is never reset here, so only the first pass on an instance runs the loading steps.
     */
    public final int load(int startMode)
    {
        // Difficulty and level come from Sudoku's static selection, which readStateData() also
        // sets. They are read on every load() call, not only the first.
        this.strings = GfxUtil.getGameFont();
        this.difficulty = Sudoku.selectedDifficulty;
        this.levelIndex = Sudoku.selectedPuzzle;
        this.restarting = false;
        this.resumed = false;
        Sudoku.hintLabel1 = 96;
        Sudoku.hintLabel2 = 97;
        this.bgOffsetX = 0;
        this.bgOffsetY = 0;
        this.quitRequested = false;
        GfxUtil.setSoftKeys(-1, -1);
        GfxUtil.resetLayout(0);

        // tipTextIds is only assigned for variants 22 and 100. Any other variant leaves it null,
        // and start modes 0 and 3 would fail when they index it.
        if (this.gameVariant == 22)
        {
            this.tipTextIds = new int[] {84, 85, 86, 87};
            this.bgColor = 1473791;

            if (!this.initialized)
            {
                // The index advances before use, so the first fresh game of a run shows tip 1;
                // with four tips, 3 wraps to 0.
                gameATipIndex = (gameATipIndex + 1) % this.tipTextIds.length;
                this.tipIndex = gameATipIndex;
            }
        }

        if (this.gameVariant == 100)
        {
            this.tipTextIds = new int[] {88, 89, 90, 91};
            this.bgColor = 1473791;

            if (!this.initialized)
            {
                gameBTipIndex = (gameBTipIndex + 1) % this.tipTextIds.length;
                this.tipIndex = gameBTipIndex;
            }
        }

        // Start mode 0 starts fresh with a tip, 1 restarts by skipping the loading steps, and 3
        // resumes a saved game with a tip. Any other mode only runs the steps below.
        switch (startMode)
        {
            case 0:
                GameScreen.showMessage(1, 40, this.strings.getGlyphChars(this.tipTextIds[this.tipIndex]));
                this.state = 0;
                break;

            case 1:
                this.quitRequested = false;
                this.restarting = true;
                // Setting loadStep to 40 makes this same call finish loading and return 3.
                this.loadStep = 40;
                break;

            case 3:
                GameScreen.showMessage(1, 40, this.strings.getGlyphChars(this.tipTextIds[this.tipIndex]));
                this.resumed = true;
                this.quitRequested = false;
                this.state = 0;
                break;

            default:
                break;
        }

        if (!this.initialized)
        {
            // The profile active at entry is kept, so release() saves slot 2 for this game's
            // profile even if the current profile changes.
            this.profile = GameData.currentProfile;
            this.canvasWidth = GfxUtil.getBaseWidth(0);
            this.canvasHeight = GfxUtil.getBaseHeight(0);
            GameData.screen = this;

            if (this.gameVariant == 22)
            {
                // The variant's entry in savedGameProfiles names the profile that owns an
                // unfinished game; solving sets it back to -1.
                GameData.savedGameProfiles[0] = this.profile;
            }

            if (this.gameVariant == 100)
            {
                GameData.savedGameProfiles[1] = this.profile;
            }

            this.quitRequested = false;
            this.pendingKey = 0;
            this.pendingAction = 0;
            this.cursorBlink = 0;
            GfxUtil.setFlag(true);
            this.pointerPressed = false;

            // A restarted game keeps the cursor, timer and selection fields as restored. Only a
            // fresh start resets them and loads a new puzzle.
            if (!this.restarting)
            {
                // A new puzzle is generated from the selected level and difficulty before the play
                // fields are reset.
                Sudoku.generatePuzzle(this.levelIndex, this.difficulty);
                GfxUtil.getImageWidth(this.cursorImage);
                GfxUtil.getImageHeight(this.cursorImage);
                this.cursorCol = 0;
                this.cursorRow = 0;
                this.selecting = false;
                this.selectedDigit = 0;
                this.lastTime = 0;
                this.solved = false;
                this.paused = false;
                this.frameTicks = 0;
                this.elapsedSeconds = 0;
                this.dirty = true;
                this.state = 0;
            }

            // A resumed game loads its saved slot and puzzle givens and keeps the existing
            // stageIndex. Otherwise Sudoku.turnCounter cycles 0, 1, 2 and stageIndex becomes twice
            // that plus a random term. For example, turnCounter 2 and a random 1 give 5.
            if (this.resumed)
            {
                // Slot 2 for this profile is read through GfxUtil. Givens are reloaded so the
                // cells revealed in states 4 and 5 come from this puzzle.
                GfxUtil.loadGame(2, this.profile);
                Sudoku.loadGivens(this.levelIndex, this.difficulty);
            }
            else
            {
                Sudoku.turnCounter = (Sudoku.turnCounter + 1) % 3;
                this.stageIndex = (Sudoku.turnCounter << 1) + GfxUtil.nextRandom(0, 1);
            }

            this.initialized = true;
        }

        // resources are loaded step by step, one step per call
        switch (this.loadStep)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // stageIndex is ready before step 0 because the setup above runs on the same call.
                Sudoku.setStage(this.stageIndex, this.loadStep);
                break;

            case 8:
                this.cursorImage = GfxUtil.loadImage(38, 15);
                break;

            case 10:
                if (this.gameVariant == 22)
                {
                    // The TileSet arguments differ per variant. Each set keeps its own tileWidth
                    // and tileHeight, which later steps read.
                    this.cellSprites = new TileSet(39, 15, 3, 1);
                }

                if (this.gameVariant == 100)
                {
                    this.cellSprites = new TileSet(46, 20, 4, 1);
                }

                break;

            case 12:
                if (this.gameVariant == 22)
                {
                    this.digitSprites = new TileSet(40, 15, 9, 3);
                }

                if (this.gameVariant == 100)
                {
                    this.digitSprites = new TileSet(47, 20, 9, 3);
                }

                break;

            case 14:
                if (this.gameVariant == 22)
                {
                    this.paletteSprites = new TileSet(41, 15, 10, 1);
                }

                if (this.gameVariant == 100)
                {
                    this.paletteSprites = new TileSet(48, 20, 10, 1);
                }

                // paletteCellWidth and paletteCellHeight must be set here, and the digit button's
                // size at step 26, before step 40 calls setPosition(). layout() positions the
                // palette and the digit button from these values.
                this.paletteCellWidth = this.paletteSprites.tileWidth;
                this.paletteCellHeight = this.paletteSprites.tileHeight;
                break;

            case 16:
                if (this.gameVariant == 22)
                {
                    this.highlightSprites = new TileSet(42, 15, 9, 1);
                }

                if (this.gameVariant == 100)
                {
                    this.highlightSprites = new TileSet(49, 20, 9, 1);
                }

                this.highlightWidth = this.highlightSprites.tileWidth;
                this.highlightHeight = this.highlightSprites.tileHeight;
                break;

            case 20:
                if (this.gameVariant == 22)
                {
                    this.bgImage = GfxUtil.loadImage(44, 15);
                }

                if (this.gameVariant == 100)
                {
                    this.bgImage = GfxUtil.loadImage(50, 20);
                }

                this.bgTileW = GfxUtil.getImageWidth(this.bgImage);
                this.bgTileH = GfxUtil.getImageHeight(this.bgImage);
                break;

            case 26:
                this.digitButtonImage = GfxUtil.loadImage(43, 15);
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
                break;

            default:
                break;
        }

        // Reached on the call after step 39, or on the first call in start mode 1.
        if (this.loadStep >= 40)
        {
            this.setPosition(GfxUtil.getLayoutWidth(), GfxUtil.getLayoutHeight(), GfxUtil.getLandscape());

            // Difficulty 0, 1 and 2 map to reward 1, 2 and 3: the coins added on completion and
            // the first value shown in the result dialog.
            if (this.difficulty == 2)
            {
                this.reward = 3;
            }

            if (this.difficulty == 1)
            {
                this.reward = 2;
            }

            if (this.difficulty == 0)
            {
                this.reward = 1;
            }

            this.dirty = true;
            Sudoku.selectedValue = Sudoku.selectedPuzzle;
            Sudoku.hintCost1 = 1;
            Sudoku.hintCost2 = 2;
            // Each hint text is built in two passes. First the cost is formatted into string 109,
            // then that result is inserted into string 98 or 99.
            Sudoku.hintText1 = this.strings.getGlyphChars(98);
            char[] costText1 = Sudoku.formatText(this.strings, this.strings.getGlyphChars(109), null, Sudoku.hintCost1, null, null);
            Sudoku.hintText1 = Sudoku.formatText(this.strings, Sudoku.hintText1, null, 0, null, this.strings.toStr(costText1));
            Sudoku.hintText2 = this.strings.getGlyphChars(99);
            char[] costText2 = Sudoku.formatText(this.strings, this.strings.getGlyphChars(109), null, Sudoku.hintCost2, null, null);
            Sudoku.hintText2 = Sudoku.formatText(this.strings, Sudoku.hintText2, null, 0, null, this.strings.toStr(costText2));

            // The game music (track 1) is started only if it is not already playing, so repeated
            // entries do not restart it.
            if (!ResourceLoader.isPlaying(1))
            {
                ResourceLoader.playTrack(1, -1);
            }

            // Cleared so the next load pass repeats the one-time setup and advances the tip index
            // again.
            this.initialized = false;
            return 3;
        }
        else
        {
            ++this.loadStep;
            return 2;
        }
    }

    /**
     * Prepares the state chosen by tick() and always returns 5; every case marks the screen for
     * redraw.
     */
    public final int enterState()
    {
        this.dirty = true;

        switch (this.state)
        {
            case 0:
                this.selecting = false;
                // Play hides Sudoku's panel and sets soft keys 4 and 6. selecting is cleared so
                // the palette starts closed.
                Sudoku.gamePanel.visible = false;
                GfxUtil.setSoftKeys(4, 6);
                break;

            case 1:
            case 6:
            case 7:
                Sudoku.setState(this.state);
                break;

            case 4:
                Sudoku.gamePanel.visible = false;
                this.idleTicks = 0;
                GfxUtil.setSoftKeys(-1, -1);
                break;

            case 5:
                Sudoku.gamePanel.visible = false;
                this.idleTicks = 0;
                GfxUtil.setSoftKeys(-1, 0);
                break;

            case 9:
                GfxUtil.setSoftKeys(2, 0);
                break;

            default:
                break;
        }

        return 5;
    }

    /**
     * Returns 0 when nothing changes and 1 after setting nextState. It returns 24 or 102 when
     * state 9 is confirmed, and 25 whenever quitRequested ends up set. In states 1, 6 and 7 it
     * returns whatever Sudoku.handleKey() gives.
     */
    public final int tick()
    {
        int result = 0;

        // With a quit pending, input is discarded before the state logic runs, so no move or edit
        // happens on the way out.
        if (this.quitRequested)
        {
            this.pendingKey = 0;
            this.pendingAction = 0;
        }

        switch (this.state)
        {
            case 0:
                if (!this.solved)
                {
                    // Key -7 erases the cursor cell unless its note is 2 or 4, which every edit
                    // path here leaves alone, and it closes the palette.
                    if (this.pendingKey == -7)
                    {
                        if (Sudoku.getNote(this.cursorRow, this.cursorCol) != 2 && 4 != Sudoku.getNote(this.cursorRow, this.cursorCol))
                        {
                            Sudoku.setCell(this.cursorRow, this.cursorCol, (byte)0);
                        }

                        this.selecting = false;
                        this.dirty = true;
                    }

                    if (this.pointerPressed)
                    {
                        // The hit test takes the top-left corner, so the centre stored by layout()
                        // is shifted back by half the button size.
                        if (GfxUtil.hitTest(this.pointerX, this.pointerY, this.digitButtonX - (this.digitButtonWidth >> 1), this.digitButtonY - (this.digitButtonHeight >> 1), this.digitButtonWidth, this.digitButtonHeight))
                        {
                            // A tap on the button while the palette is open closes it and keeps
                            // the digit last written.
                            if (this.selecting)
                            {
                                this.selecting = false;
                                this.setCellDigit();
                                this.dirty = true;
                            }
                            else if (Sudoku.getNote(this.cursorRow, this.cursorCol) != 2 && 4 != Sudoku.getNote(this.cursorRow, this.cursorCol))
                            {
                                this.selecting = true;
                                this.selectCellDigit();
                                this.saveCellValue(this.cursorCol, this.cursorRow);

                                // selectCellDigit() leaves selectedDigit at 0 for an empty cell.
                                // setCellDigit() then stores selectedDigit + 1, so selecting an
                                // empty cell puts 1 in it at once.
                                if (this.getCellValue() != -1)
                                {
                                    if (this.savedValue != 0)
                                    {
                                        this.selectedDigit = this.savedValue - 1;
                                    }
                                    else
                                    {
                                        this.selectedDigit = 0;
                                    }

                                    this.setCellDigit();
                                    this.dirty = true;
                                }
                            }

                            this.dirty = true;
                        }

                        // Walks the ten palette entries with the same running x as paintBoard(),
                        // where x is the entry's centre.
                        if (this.selecting)
                        {
                            int x = this.paletteX;
                            int prevX = this.paletteX;

                            // digits 1-9 followed by a double-width close button
                            for (int digit = 0; digit < 10; ++digit)
                            {
                                int width = this.paletteCellWidth;
                                int height = this.paletteCellHeight;

                                if (digit == 9)
                                {
                                    width = this.paletteCellWidth << 1;
                                    height = this.paletteCellHeight;

                                    // This must match the placement in paintBoard(), or taps would
                                    // miss what is drawn. Digits 0 to 8 are centred at paletteX +
                                    // i × paletteCellWidth.
                                    if ((x += (this.canvasWidth - (x + (this.paletteCellWidth >> 1))) / 2) < prevX)
                                    {
                                        x = prevX;
                                    }
                                }

                                // A hit on digits 0..8 writes that digit at once and stops the
                                // loop. A hit on the close entry writes the current digit and
                                // closes the palette.
                                if (GfxUtil.hitTest(this.pointerX, this.pointerY, x - (width >> 1), this.paletteY, width, height))
                                {
                                    if (digit != 9)
                                    {
                                        this.selectedDigit = digit;
                                        this.setCellDigit();
                                        this.dirty = true;
                                        break;
                                    }

                                    this.selecting = false;
                                    this.setCellDigit();
                                    this.dirty = true;
                                }

                                // The next centre is one cell width further right, and prevX
                                // remembers it for the close entry's clamp.
                                prevX = x += this.paletteCellWidth;
                            }
                        }

                        // The press is consumed here, so keeping the pointer down does not repeat
                        // the action on the next tick.
                        this.pointerPressed = false;
                    }

                    if (!this.selecting)
                    {
                        // Key -5 opens the palette on an editable cell. Keys -4 and -3 change the
                        // column and -2 and -1 the row, each stopping at 0 or 8.
                        switch (this.pendingKey)
                        {
                            case -5:
                                // Same opening sequence as the digit-button tap above: a filled
                                // cell is written back with its own digit.
                                if (Sudoku.getNote(this.cursorRow, this.cursorCol) != 2 && 4 != Sudoku.getNote(this.cursorRow, this.cursorCol))
                                {
                                    this.selecting = true;
                                    this.selectCellDigit();
                                    this.saveCellValue(this.cursorCol, this.cursorRow);

                                    if (this.getCellValue() != -1)
                                    {
                                        if (this.savedValue != 0)
                                        {
                                            this.selectedDigit = this.savedValue - 1;
                                        }
                                        else
                                        {
                                            this.selectedDigit = 0;
                                        }

                                        this.setCellDigit();
                                    }

                                    this.pendingKey = 0;
                                    this.dirty = true;
                                }

                                break;

                            case -4:
                                this.cursorBlink = 0;

                                if (this.cursorCol < 8)
                                {
                                    ++this.cursorCol;
                                }

                                this.dirty = true;
                                break;

                            case -3:
                                if (this.cursorCol > 0)
                                {
                                    --this.cursorCol;
                                }

                                this.cursorBlink = 0;
                                this.dirty = true;
                                break;

                            case -2:
                                if (this.cursorRow < 8)
                                {
                                    ++this.cursorRow;
                                }

                                this.cursorBlink = 0;
                                this.dirty = true;
                                break;

                            case -1:
                                if (this.cursorRow > 0)
                                {
                                    --this.cursorRow;
                                }

                                this.cursorBlink = 0;
                                this.dirty = true;
                                break;

                            default:
                                break;
                        }

                        // The solve check runs only while the palette is closed, so the board is
                        // judged after the last digit is confirmed.
                        if (Sudoku.isSolved())
                        {
                            // solved guards this block, so the result, answer and completion
                            // flags are recorded only once per puzzle.
                            if (!this.solved)
                            {
                                Sudoku.addCoins(this.reward);
                                this.lastTime = this.elapsedSeconds;
                                int level = GameData.currentProfile;
                                // Each difficulty owns 75 slots; difficulty 2 and level 10 give 2
                                // × 75 + 10 = 160.
                                int slot = this.difficulty * 75 + this.levelIndex;
                                Sudoku.solvedPuzzles[Sudoku.currentGame][level][slot] = 1;
                                Sudoku.levelDone[Sudoku.currentGame] = true;

                                if (this.gameVariant == 22)
                                {
                                    GameData.savedGameProfiles[0] = -1;
                                }

                                if (this.gameVariant == 100)
                                {
                                    GameData.savedGameProfiles[1] = -1;
                                }

                                Sudoku.insertScore(Sudoku.currentGame, this.lastTime, this.difficulty);
                            }

                            this.solved = true;
                            this.pendingKey = 0;
                            GfxUtil.setSoftKeys(-1, 0);
                        }
                    }
                    else if (this.pendingKey == -3)
                    {
                        if (this.selectedDigit > 0)
                        {
                            --this.selectedDigit;
                        }
                        else
                        {
                            this.selectedDigit = 8;
                        }

                        this.setCellDigit();
                        this.dirty = true;
                    }
                    else if (this.pendingKey == -4)
                    {
                        if (this.selectedDigit < 8)
                        {
                            ++this.selectedDigit;
                        }
                        else
                        {
                            this.selectedDigit = 0;
                        }

                        this.setCellDigit();
                        this.dirty = true;
                    }
                    else if (this.pendingKey == -5)
                    {
                        this.selecting = false;
                        this.setCellDigit();
                        this.pendingKey = 0;
                        this.dirty = true;
                    }
                    else if (this.pendingKey == Canvas.KEY_NUM0)
                    {
                        // Writes back the value captured by saveCellValue() when the cell
                        // was selected, then deselects.
                        int row = this.cursorRow;
                        int col = this.cursorCol;

                        if (Sudoku.getNote(row, col) != 2 && Sudoku.getNote(row, col) != 4)
                        {
                            Sudoku.setCell(row, col, (byte)this.savedValue);
                        }

                        this.selecting = false;
                        this.dirty = true;
                    }
                }

                // A released -6 requests state 1. If the puzzle is solved in the same tick, the
                // check below overrides it with state 9.
                if (this.pendingAction == -6)
                {
                    this.nextState = 1;
                    result = 1;
                }

                if (this.solved)
                {
                    this.nextState = 9;
                    result = 1;
                }

                break;

            case 1:
            case 6:
            case 7:
                // Both input fields go to Sudoku, and its message field gives the next state. A
                // result of 25 also starts the quit path below.
                result = Sudoku.handleKey(this.pendingAction, this.pendingKey);
                this.nextState = Sudoku.message;

                if (result == 25)
                {
                    this.quitRequested = true;
                }

                break;

            case 4:
                ++this.idleTicks;

                // idleTicks is zeroed in enterState(), so the hint fires on the 15th update in this
                // state.
                if (this.idleTicks > 14)
                {
                    int tries = 0;
                    int revealed = 0;

                    // reveal two empty cells, at random first and by scanning as a fallback
                    for (; tries < 100 && revealed < 2; ++tries)
                    {
                        int col = GfxUtil.nextRandom(0, 8);
                        int row = GfxUtil.nextRandom(0, 8);

                        if (0 == Sudoku.getCell(row, col))
                        {
                            ++revealed;
                            Sudoku.setCell(row, col, Sudoku.givens[row][col]);
                            Sudoku.setNote(row, col, (byte)4);
                        }
                    }

                    // The scan runs only if the random tries ran out. It fills the first empty
                    // cells in row-major order until two are revealed or none are left.
                    if (tries >= 100)
                    {
                        for (int row = 0; row < 9 && revealed < 2; ++row)
                        {
                            for (int col = 0; col < 9 && revealed < 2; ++col)
                            {
                                if (0 == Sudoku.getCell(row, col))
                                {
                                    Sudoku.setCell(row, col, Sudoku.givens[row][col]);
                                    Sudoku.setNote(row, col, (byte)4);
                                    ++revealed;
                                }
                            }
                        }
                    }

                    // Play resumes after the reveal even if fewer than two cells were empty.
                    this.nextState = 0;
                    result = 1;
                }

                break;

            case 5:
                // This state moves the cursor with the same keys as play but never opens the
                // palette.
                this.selecting = false;

                switch (this.pendingKey)
                {
                    case -4:
                        this.cursorBlink = 0;

                        if (this.cursorCol < 8)
                        {
                            ++this.cursorCol;
                        }

                        this.dirty = true;
                        break;

                    case -3:
                        if (this.cursorCol > 0)
                        {
                            --this.cursorCol;
                        }

                        this.cursorBlink = 0;
                        this.dirty = true;
                        break;

                    case -2:
                        if (this.cursorRow < 8)
                        {
                            ++this.cursorRow;
                        }

                        this.cursorBlink = 0;
                        this.dirty = true;
                        break;

                    case -1:
                        if (this.cursorRow > 0)
                        {
                            --this.cursorRow;
                        }

                        this.cursorBlink = 0;
                        this.dirty = true;
                        break;

                    default:
                        break;
                }

                // Only a released -7 or -5 picks the cell; on any other tick the state ends here.
                if (this.pendingAction != -7 && this.pendingAction != -5)
                {
                    break;
                }

                int row = this.cursorRow;
                int col = this.cursorCol;
                boolean revealed;

                // A cell with note 2 or 4 is not revealed, so the state stays 5 and the player
                // must pick another cell.
                if (2 != Sudoku.getNote(row, col) && 4 != Sudoku.getNote(row, col))
                {
                    Sudoku.setCell(row, col, Sudoku.givens[row][col]);
                    Sudoku.setNote(row, col, (byte)4);
                    revealed = true;
                }
                else
                {
                    revealed = false;
                }

                if (revealed)
                {
                    this.nextState = 0;
                    result = 1;
                }

                break;

            case 9:
                // Confirming stops the music and builds the result dialog from reward and
                // elapsedSeconds. The returned code depends on the variant: 24 or 102.
                if (this.pendingKey == -5 || this.pendingAction == -7)
                {
                    this.pendingKey = 0;
                    this.pendingAction = 0;
                    this.dirty = true;

                    if (this.gameVariant == 22)
                    {
                        result = 24;
                    }

                    if (this.gameVariant == 100)
                    {
                        result = 102;
                    }

                    ResourceLoader.unload();
                    String[] labels = new String[2];
                    // The values pair reward with label 72 and elapsedSeconds with a variant
                    // label. formatText() fills them into the result text kept in
                    // Sudoku.pendingText.
                    int[] values = new int[] {this.reward, this.elapsedSeconds};
                    labels[0] = this.strings.stringOf(72);

                    if (this.gameVariant == 22)
                    {
                        Sudoku.pendingText = this.strings.getGlyphChars(43);
                        labels[1] = this.strings.stringOf(34);
                    }

                    if (this.gameVariant == 100)
                    {
                        Sudoku.pendingText = this.strings.getGlyphChars(44);
                        labels[1] = this.strings.stringOf(35);
                    }

                    Sudoku.pendingText = Sudoku.formatText(this.strings, Sudoku.pendingText, values, 0, labels, null);
                }

                // A released -6 in state 9 quits instead of returning the variant's result code.
                if (this.pendingAction == -6)
                {
                    this.quitRequested = true;
                }

                break;

            default:
                break;
        }

        // Any path that sets quitRequested ends here. The music is stopped and the result is
        // forced to 25.
        if (this.quitRequested)
        {
            ResourceLoader.unload();
            this.quitRequested = true;
            this.pendingKey = 0;
            this.pendingAction = 0;
            result = 25;
        }

        // Both fields are cleared on every path, so input this tick did not handle is dropped.
        this.pendingKey = 0;
        this.pendingAction = 0;
        return result;
    }

    public final void paintLoading(Graphics g)
    {
    }

    public final void paint(Graphics g)
    {
        // Every handled state repaints the whole board first and then adds its overlay; a state
        // not listed draws nothing.
        switch (this.state)
        {
            case 0:
                this.paintBoard(g);
                return;

            case 1:
            case 6:
            case 7:
                this.paintBoard(g);
                Sudoku.paint(g);
                return;

            case 4:
                this.paintBoard(g);
                // States 4 and 5 show texts 96 and 97, the same ids load() puts into
                // Sudoku.hintLabel1 and hintLabel2.
                Sudoku.drawMessage(g, false, this.strings.stringOf(96), false);
                return;

            case 5:
                this.paintBoard(g);
                Sudoku.drawMessage(g, true, this.strings.stringOf(97), false);
                break;

            case 9:
                this.paintBoard(g);
                this.strings.setBlinking(true);
                // The blinking text 71 starts one line height plus the cell spacing above the
                // bottom edge.
                int top = this.canvasHeight - this.strings.getLineHeight() - GfxUtil.getCellSpacing();
                this.strings.drawText(g, 71, 0, top, this.canvasWidth, this.canvasHeight, 4, true);
                this.strings.setBlinking(false);
                return;

            default:
                break;
        }
    }

    /**
     * Draws the scrolled background, the stage, all 81 cell tiles, the cursor and the digits, and
     * in state 0 also the button, palette and timer. It also advances bgOffset, cursorBlink,
     * frameTicks and elapsedSeconds, so these move with paint calls, not with tick() calls.
     */
    private void paintBoard(Graphics g)
    {
        // dirty is set just before the test, so the full board is redrawn on every call.
        this.dirty = true;

        if (this.dirty)
        {
            // The offsets are used before they advance, so the first paint after load() draws at
            // offset 0.
            Sudoku.drawTiled(g, this.bgImage, this.bgTileW, this.bgTileH, this.canvasWidth, this.canvasHeight, this.bgOffsetX, this.bgOffsetY);
            // The background scrolls one pixel per paint and wraps at the tile size. bgTileW and
            // bgTileH come from step 20 of load(), and a zero size here would divide by
            // zero.
            this.bgOffsetX = (this.bgOffsetX + 1) % this.bgTileW;
            this.bgOffsetY = (this.bgOffsetY + 1) % this.bgTileH;
            Sudoku.drawStage(g, this.boardX, this.boardY);
            int coordIndex = 0;
            int cursorX = 0;
            int cursorY = 0;
            int cursorCell = 0;
            int cell = 0;

            // Rows outer and columns inner, the same order as cellCoords and as the cell index
            // into digitTiles.
            for (int row = 0; row < 9; ++row)
            {
                for (int col = 0; col < 9; ++col)
                {
                    int runOffset = 0;
                    int tile = 0;
                    byte cellState = Sudoku.getNote(row, col);
                    byte value = Sudoku.getCell(row, col);
                    // The cursor cell's value is captured before it is blanked below, so it can be
                    // put back afterwards.
                    byte cursorValue = Sudoku.getCell(this.cursorRow, this.cursorCol);

                    // the selected cell is blanked while Sudoku.isCellValid() is evaluated, then
                    // restored
                    if (this.gameVariant == 22 && this.selecting && this.difficulty == 1)
                    {
                        Sudoku.setCell(this.cursorRow, this.cursorCol, (byte)0);
                    }

                    if (this.gameVariant == 100 && this.selecting && (this.difficulty == 1 || this.difficulty == 2))
                    {
                        Sudoku.setCell(this.cursorRow, this.cursorCol, (byte)0);
                    }

                    // given holds Sudoku.isCellValid() for this cell and chooses the digit run
                    // below.
                    boolean given = Sudoku.isCellValid(row, col);

                    if (this.gameVariant == 22 && this.selecting && this.difficulty == 1)
                    {
                        Sudoku.setCell(this.cursorRow, this.cursorCol, cursorValue);
                    }

                    if (this.gameVariant == 100 && this.selecting && (this.difficulty == 1 || this.difficulty == 2))
                    {
                        Sudoku.setCell(this.cursorRow, this.cursorCol, cursorValue);
                    }

                    // Variant 22: tile 2 for state 2 cells, 1 for revealed cells (state 4), 0
                    // otherwise. The digit run depends on difficulty and whether
                    // Sudoku.isCellValid() holds for the cell.
                    if (this.gameVariant == 22)
                    {
                        if (cellState == 2)
                        {
                            tile = 2;
                        }
                        else if (cellState == 4)
                        {
                            tile = 1;
                        }
                        else
                        {
                            tile = 0;
                        }

                        // For example, at difficulty 0 an editable cell holding 5 uses run 0 and
                        // frame 4 when isCellValid() fails, and run 9 and frame 13 when it holds.
                        // Difficulty 2 always uses run 18.
                        if (this.difficulty == 2)
                        {
                            runOffset = 18;
                        }
                        else if (this.difficulty == 1)
                        {
                            if (cellState == 2)
                            {
                                runOffset = 18;
                            }
                            else if (value != 0)
                            {
                                if (!given)
                                {
                                    runOffset = 0;
                                }
                                else
                                {
                                    runOffset = 18;
                                }
                            }
                        }
                        else if (this.difficulty == 0)
                        {
                            if (cellState == 2)
                            {
                                runOffset = 18;
                            }
                            else if (value != 0)
                            {
                                if (!given)
                                {
                                    runOffset = 0;
                                }
                                else
                                {
                                    runOffset = 9;
                                }
                            }
                        }
                    }

                    // Variant 100 chooses tiles 0 to 3. Locked (2) and revealed (4) cells keep
                    // their tile even when the value check below changes the digit run.
                    if (this.gameVariant == 100)
                    {
                        // An editable filled cell gets tile 2 and run 18 when isCellValid() fails,
                        // or tile 0 and run 9 when it holds. Digit 3, for example, gives frame 20
                        // or 11.
                        if (cellState == 2)
                        {
                            tile = 1;
                            runOffset = 0;
                        }
                        else if (cellState == 4)
                        {
                            tile = 3;
                            runOffset = 0;
                        }

                        if (value != 0)
                        {
                            if (!given)
                            {
                                runOffset = 18;

                                if (cellState != 2 && cellState != 4)
                                {
                                    tile = 2;
                                }
                            }
                            else if (cellState != 2 && cellState != 4)
                            {
                                tile = 0;
                                runOffset = 9;
                            }
                        }
                    }

                    // Each table position is shifted by -51 and -6 and then moved with the board
                    // origin and Sudoku's slot offset.
                    int cellPosX = this.cellCoords[coordIndex++] - 51 + this.boardX + Sudoku.slotX;
                    int cellPosY = this.cellCoords[coordIndex++] - 6 + this.boardY + Sudoku.slotY;
                    int liftX = 0;
                    int liftY = 0;

                    // the cursor cell is drawn slightly raised unless it is fixed
                    if (col == this.cursorCol && row == this.cursorRow && cellState != 2)
                    {
                        liftX = -1;
                        liftY = -4;
                    }

                    this.cellSprites.paintTile(g, tile, cellPosX + liftX, cellPosY + liftY);

                    // The cursor's drawn position and cell index are kept for the second pass.
                    if (this.cursorCol == col && this.cursorRow == row)
                    {
                        cursorX = cellPosX + liftX;
                        cursorY = cellPosY + liftY;
                        cursorCell = cell;
                    }

                    if (value != 0)
                    {
                        // Frames are laid out in runs of nine, one per digit. runOffset 0, 9 or
                        // 18 picks the run. For example, digit 5 with offset 18 gives frame 22. -1
                        // marks an empty cell, which the second pass skips.
                        this.digitTiles[cell] = value - 1 + runOffset;
                    }
                    else
                    {
                        this.digitTiles[cell] = -1;
                    }

                    this.cellX[cell] = cellPosX + liftX;
                    this.cellY[cell] = cellPosY + liftY;

                    // Per-variant nudge of the digit relative to its tile. It applies only to the
                    // digit position, not to the tile drawn above.
                    if (this.gameVariant == 22)
                    {
                        this.cellX[cell] += 3;
                        this.cellY[cell]--;
                    }

                    if (this.gameVariant == 100)
                    {
                        this.cellX[cell]++;
                        this.cellY[cell] -= 6;
                    }

                    ++cell;
                }
            }

            int index = 0;

            // n and index advance together, both running through the 81 cells in row-major order.
            for (int n = 0; n < 81; ++n)
            {
                // Digits are drawn in a second pass so no tile covers them. The cursor is drawn at
                // its own cell's turn, so digits of that cell and later cells lie on top of it.
                if (n == cursorCell)
                {
                    if (this.dirty)
                    {
                        // blinking cursor
                        if ((this.cursorBlink & 7) < 5)
                        {
                            // The cursor image is drawn 6 pixels left of and 4 above its cell's
                            // lifted position.
                            GfxUtil.drawImage(g, this.cursorImage, cursorX - 6, cursorY - 4);
                        }

                        // cursorBlink & 7 below 5 shows the cursor on 5 of every 8 painted frames.
                        // Cursor moves reset cursorBlink so it shows at once.
                        ++this.cursorBlink;
                    }
                }

                int frame = this.digitTiles[index];
                int x = this.cellX[index];
                int y = this.cellY[index];

                if (frame != -1)
                {
                    this.digitSprites.paintTile(g, frame, x, y);
                }

                ++index;
            }
        }

        // The controls are drawn only in state 0, over the board.
        if (this.state == 0)
        {
            if (!this.solved)
            {
                // The button is hidden once solved, matching tick(), which no longer reads taps
                // then.
                GfxUtil.drawImageTransformed(g, this.digitButtonImage, this.digitButtonX, this.digitButtonY, Graphics.HCENTER | Graphics.VCENTER, 0);
            }

            int prevX = this.paletteX;
            int x = this.paletteX;
            int selected = this.selectedDigit;
            int highlightX = 0;
            int highlightY = 0;
            int highlightFrame = 0;

            // Draws the same ten entries that tick() hit-tests: digits 0..8 one cell width apart
            // from paletteX, then the close entry.
            for (int digit = 0; digit < 10; ++digit)
            {
                // The highlight is placed for the selected digit even while the palette is closed,
                // but it is drawn only while selecting.
                if (selected == digit && digit != 9)
                {
                    highlightX = x - (this.highlightWidth >> 1);
                    // The highlight is centred on the palette cell: height 30 over cell height 24
                    // lifts it by (30 - 24) >> 1 = 3. Negative positions are clamped to 0.
                    highlightY = this.paletteY - (this.highlightHeight - this.paletteCellHeight >> 1);
                    highlightFrame = digit;

                    if (highlightX < 0)
                    {
                        highlightX = 0;
                    }

                    if (highlightY < 0)
                    {
                        highlightY = 0;
                    }
                }

                if (digit == 9)
                {
                    // The tenth entry, the close button, is placed halfway between its running
                    // position and the right edge, never left of the previous one. The tap test in
                    // tick() repeats this computation, and the two must stay equal.
                    x += (this.canvasWidth - (x + (this.paletteCellWidth >> 1))) / 2;
                }

                if (x < prevX)
                {
                    x = prevX;
                }

                // x is a centre, so the tile's left edge is half a cell to its left.
                this.paletteSprites.paintTile(g, digit, x - (this.paletteCellWidth >> 1), this.paletteY);
                prevX = x += this.paletteCellWidth;
            }

            if (this.selecting)
            {
                this.highlightSprites.paintTile(g, highlightFrame, highlightX, highlightY);
            }

            if (!this.solved)
            {
                Sudoku.drawTimer(g, this.elapsedSeconds);
            }

            // Time counts paints: 15 paints add one second, so the clock's pace follows the paint
            // rate.
            if (!this.solved)
            {
                ++this.frameTicks;

                if (this.frameTicks > 14)
                {
                    if (this.elapsedSeconds < 3599)
                    {
                        ++this.elapsedSeconds;
                    }

                    this.frameTicks = 0;
                }
            }
        }

        this.dirty = false;
    }

    /**
     * tick() chooses nextState and returns 1. The new state takes effect only when this is
     * called.
     */
    public final void applyNextState()
    {
        this.state = this.nextState;
    }

    /**
     * Saves three slots through GfxUtil: slot 0 with 0, slot 1 for the current profile, and slot 2
     * for the profile this game started with, which load() reads back when resuming.
     */
    public final void release()
    {
        GfxUtil.saveGame(0, 0);
        GfxUtil.saveGame(1, GameData.currentProfile);
        GfxUtil.saveGame(2, this.profile);
    }

    /**
     * Value of the cursor cell; an empty cell gives 0.
     */
    private int getCellValue()
    {
        return Sudoku.getCell(this.cursorRow, this.cursorCol);
    }

    /**
     * Sets selectedDigit, the palette index, from the cursor cell's value. Value 7 gives 6; an
     * empty cell (0) gives 0.
     */
    private void selectCellDigit()
    {
        this.selectedDigit = Sudoku.getCell(this.cursorRow, this.cursorCol);

        if (this.selectedDigit != 0)
        {
            --this.selectedDigit;
            return;
        }

        this.selectedDigit = 0;
    }

    /**
     * Stores selectedDigit 0..8 in the cursor cell as digit 1..9.
     */
    private void setCellDigit()
    {
        Sudoku.setCell(this.cursorRow, this.cursorCol, (byte)(this.selectedDigit + 1));
    }

    /**
     * savedValue changes only for editable cells. For a locked or revealed cell it keeps
     * whatever it held before.
     */
    private void saveCellValue(int col, int row)
    {
        if (Sudoku.getNote(row, col) != 2 && Sudoku.getNote(row, col) != 4)
        {
            this.savedValue = Sudoku.getCell(row, col);
        }
    }

    /**
     * Restores fields and board in exactly the order writeStateData() writes them. Any exception
     * gives false, and fields read before it keep their new values.
     */
    private boolean readStateData(DataInputStream stream)
    {
        try
        {
            this.solved = stream.readBoolean();
            this.paused = stream.readBoolean();
            this.selecting = stream.readBoolean();
            this.frameTicks = stream.readInt();
            this.elapsedSeconds = stream.readInt();
            this.lastTime = stream.readInt();
            this.selectedDigit = stream.readInt();
            this.difficulty = stream.readInt();
            this.levelIndex = stream.readInt();
            this.cursorCol = stream.readInt();
            this.cursorRow = stream.readInt();
            this.savedValue = stream.readInt();
            this.stageIndex = stream.readInt();

            for (int row = 0; row < 9; ++row)
            {
                for (int col = 0; col < 9; ++col)
                {
                    Sudoku.board[row][col] = stream.readByte();
                    Sudoku.notes[row][col] = stream.readByte();
                }

                // Ten entries per row are read from each of the three used tables, interleaved in
                // the same way as they are written.
                for (int n = 0; n < 10; ++n)
                {
                    Sudoku.rowUsed[row][n] = stream.readByte();
                    Sudoku.colUsed[row][n] = stream.readByte();
                    Sudoku.boxUsed[row][n] = stream.readByte();
                }
            }

            // load() reads difficulty and level from these Sudoku fields. A load has to
            // happen before entering the state if it is to resume the same puzzle.
            Sudoku.selectedDifficulty = this.difficulty;
            Sudoku.selectedPuzzle = this.levelIndex;
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Writes 3 booleans, 10 ints and 9 × (9 × 2 + 10 × 3) = 432 board bytes, 475 bytes in all. Any
     * change of order or content must be made in readStateData() too, and it no longer matches
     * records saved before.
     */
    private boolean writeStateData(DataOutputStream stream)
    {
        try
        {
            stream.writeBoolean(this.solved);
            stream.writeBoolean(this.paused);
            stream.writeBoolean(this.selecting);
            stream.writeInt(this.frameTicks);
            stream.writeInt(this.elapsedSeconds);
            stream.writeInt(this.lastTime);
            stream.writeInt(this.selectedDigit);
            stream.writeInt(this.difficulty);
            stream.writeInt(this.levelIndex);
            stream.writeInt(this.cursorCol);
            stream.writeInt(this.cursorRow);
            stream.writeInt(this.savedValue);
            stream.writeInt(this.stageIndex);

            for (int row = 0; row < 9; ++row)
            {
                for (int col = 0; col < 9; ++col)
                {
                    stream.writeByte(Sudoku.board[row][col]);
                    stream.writeByte(Sudoku.notes[row][col]);
                }

                for (int n = 0; n < 10; ++n)
                {
                    stream.writeByte(Sudoku.rowUsed[row][n]);
                    stream.writeByte(Sudoku.colUsed[row][n]);
                    stream.writeByte(Sudoku.boxUsed[row][n]);
                }
            }

            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * All fields keep their defaults: arrays null and gameVariant 0.
     */
    public SudokuDeluxeScreen()
    {
    }

    /**
     * Returns -1 for size 0 or on failure, and 0 when a store with records already exists.
     * Otherwise it returns 1 after creating the store with one zero-filled record of size bytes,
     * the record saveRecord() and loadRecord() address as id 1.
     */
    public static int createRecordStore(String name, int size)
    {
        if (size == 0)
        {
            return -1;
        }
        else if (recordStoreExists(name))
        {
            return 0;
        }
        else
        {
            byte[] data = new byte[size];
            RecordStore store = null;

            try
            {
                // Passing true creates the store if it does not exist.
                store = RecordStore.openRecordStore(name, true);
                store.addRecord(data, 0, size);
                store.closeRecordStore();
                return 1;
            }
            catch (Exception e)
            {
                SudokuScreen.closeStore(store);
                return -1;
            }
        }
    }

    /**
     * A store counts as existing only if it opens without being created and holds at least one
     * record. Opening a missing store throws, which returns false.
     */
    public static boolean recordStoreExists(String name)
    {
        boolean exists = true;

        try
        {
            RecordStore store = RecordStore.openRecordStore(name, false);

            if (store.getNumRecords() == 0)
            {
                exists = false;
            }

            store.closeRecordStore();
        }
        catch (Exception e)
        {
            return false;
        }

        return exists;
    }

    /**
     * Overwrites record 1 with the whole array. Returns false if the store does not exist or the
     * write fails.
     */
    public static boolean saveRecord(String name, byte[] data)
    {
        if (!recordStoreExists(name))
        {
            return false;
        }
        else
        {
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore(name, false);
                store.setRecord(1, data, 0, data.length);
                store.closeRecordStore();
                return true;
            }
            catch(Exception exception) {
                SudokuScreen.closeStore(store);
                return false;
            }
        }
    }

    /**
     * Returns record 1's bytes. Returns null if the store is missing or has no records, or if
     * reading fails.
     */
    public static byte[] loadRecord(String name)
    {
        if (!recordStoreExists(name))
        {
            return null;
        }
        else
        {
            byte[] record = null;
            RecordStore store = null;

            try
            {
                store = RecordStore.openRecordStore(name, false);
                record = store.getRecord(1);
                store.closeRecordStore();
            }
            catch (Exception e) {
                SudokuScreen.closeStore(store);
            }

            return record;
        }
    }
}
