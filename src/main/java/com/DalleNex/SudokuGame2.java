/*
 * Keeps the state and drawing for a Sudoku round: loadPuzzle unpacks a starting grid and its
 * solution from one packed resource into 9x9 arrays, and setGridCell keeps per-row, column and box
 * digit counts that isCellValid and isSolved read. A hint shop runs as a small state machine:
 * loadHintMenu must run steps 0 and 2 before enterHintState, updateHintMenu or drawHintMenu, which
 * share mHintState, nextState and the layout fields set by layoutHintMenu. Solved puzzles and best
 * times are tracked per game, profile and difficulty. loadStage must run before drawStage, and the
 * rest paints the timer, notices, message panels and a two-layer scrolling background. All state
 * is static and shared by every caller.
 */
package com.DalleNex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SudokuGame2 {
    // Grid rules: digits 1–9 each appear exactly once in every row, column, and 3x3 box.

    public static final int[] MUSIC_IDS = new int[]{1, 2};

    // Puzzle catalog sizes.
    public static final int[] PUZZLES_PER_DIFFICULTY = new int[]{30, 70, 50};

    /**
     * Set by enterHintState; updateHintMenu and drawHintMenu act only on 1 (the choice list) and 6
     * or 7 (showing the first or second hint), and do nothing in any other state.
     */
    private static int mHintState;
    /**
     * Written by updateHintMenu when it returns nonzero: 0 to leave, 1 back to the list, 6 or 7 to
     * show a hint, 4 or 5 after paying for the first or second hint.
     */
    public static int nextState;

    // Grid values: [row][col] in 0-8.
    public static byte[][] mPuzzleArray;

    // Solution digits for the puzzle.
    public static byte[][] mSolution;

    // Per-cell flags; 2 marks a given cell.
    public static byte[][] mFlags;

    // Occurrence counts per row for each digit (index 0 unused).
    public static byte[][] rowCounts;

    // Occurrence counts per column for each digit (index 0 unused).
    public static byte[][] colCounts;

    // Occurrence counts per 3x3 box for each digit (index 0 unused).
    public static byte[][] boxCounts;

    // Shared sprite/resource handles.
    private static Image imgTimer;
    private static Image imgDigits;
    /**
     * Hint balance: resetContest puts it back to 10, addHints caps it at 99, and confirming a
     * shown hint in updateHintMenu subtracts that hint's cost.
     */
    public static int mHintOwned = 10;
    private static BitmapFont mFont;
    private static Image coinIcon;
    private static int coinIconWidth;
    private static int coinIconHeight;
    private static Image boxMiddle;
    private static int boxMiddleHeight;
    private static Image boxLeftCap;
    private static Image boxRightCap;
    private static int boxCapWidth;
    /**
     * hudHeight and the content rectangle below are computed by layoutHintMenu and read by
     * drawHintBar, so the bar is only placed correctly after a layout.
     */
    private static int hudHeight;
    private static int contentX;
    private static int contentY;
    private static int contentWidth;
    public static FramedPanel mHintPanel;
    private static MainMenu mHintMenu;
    public static ScrollText mLabel;
    /**
     * This class never assigns the costs; they must hold their values before enterHintState and
     * updateHintMenu compare them with mHintOwned.
     */
    public static byte hintCost1;
    public static byte hintCost2;
    /**
     * Text ids for menu items 1 and 2; they are read once, at loadHintMenu step 2, so they must be
     * set before that step.
     */
    public static int hintLabelId1;
    public static int hintLabelId2;
    /**
     * Put into mLabel when item 1 or 2 is bought, and shown in states 6 and 7.
     */
    public static char[] hintText1;
    public static char[] hintText2;
    private static TileSet imgStage;
    private static TileSet imgStageAnimA;
    private static TileSet imgStageAnimB;
    private static TileSet imgStageAnimC;
    public static int stageHeight;
    public static int stageWidth;
    public static int stageSlotX;
    public static int stageSlotY;
    /**
     * Animation frame counters advanced by drawStage; both stage branches share them, so an index
     * left over from one stage is wrapped on the next draw.
     */
    private static int stageFrameA;
    private static int stageFrameB;
    public static FramedPanel mMessagePanel;
    private static ScrollText mMessageLabel;
    private static Image separatorImage;
    public static char[] mTextChars;
    /**
     * Set by loadStage and used by drawStage to choose which frames and animations to paint.
     */
    private static int mStage;
    public static int mContestStep;
    public static int currentGame;
    public static int SelRows;
    public static int SelColumns;
    public static int SelValue;
    public static boolean[] bContestTime = new boolean[]{false, false, false};
    /**
     * Indexed [game][profile][difficulty * 75 + puzzle]; a zero entry means not yet solved, and 75
     * slots per difficulty fit the largest catalog of 70.
     */
    public static byte[][][] solvedPuzzles = new byte[3][3][225];
    /**
     * scrollBackground keeps all four offsets between 0 and the tile size minus one; the
     * background layer moves 1 pixel per call and the foreground 2.
     */
    private static int bgOffsetX;
    private static int bgOffsetY;
    private static Image imgScrollTile;
    private static int scrollTileWidth;
    private static int scrollTileHeight;
    private static int fgOffsetX;
    private static int fgOffsetY;
    private static TileSet frameTiles;
    private static Image scrollArrow;

    public SudokuGame2() {
    }

    /**
     * Always builds a new label and panel over the given rectangle, while the frame tiles and
     * arrow image are loaded once and reused across calls.
     */
    public static void initMessage(char[] text, int x, int y, int width, int height, boolean reserved) {
        if (frameTiles == null) {
            frameTiles = new TileSet(12, 15, 11);
        }

        if (scrollArrow == null) {
            scrollArrow = GfxUtil.loadImage(17, 11);
        }

        mMessageLabel = new ScrollText(GfxUtil.getGameFont(), text, x, y, width, height, 4);
        // The scroll range follows the frame tile height but never drops below 3; the up and down
        // arrows sit half that range above and below.
        int range = Math.max(3, frameTiles.tileHeight - 3);
        mMessageLabel.setScrollBarStyle(true, range, 1, 15247983, 5907728);
        mMessageLabel.showArrows = true;
        mMessageLabel.arrowImage = scrollArrow;
        mMessageLabel.upArrowX = 0;
        mMessageLabel.upArrowY = -(range / 2);
        mMessageLabel.downArrowX = 0;
        mMessageLabel.downArrowY = range / 2;
        mMessagePanel = new FramedPanel();
        mMessagePanel.layout(x, y, width, height);
        mMessagePanel.setBackgroundColor(20641);
        mMessagePanel.setFrame(frameTiles);
        mMessagePanel.setLabel(mMessageLabel);
    }

    /**
     * Sets only the frame, background and separator image of mMessagePanel, reusing an existing
     * panel rather than replacing it as initMessage does; no label or layout is set here.
     */
    public static void initSystemMessage() {
        if (frameTiles == null) {
            frameTiles = new TileSet(12, 15, 11);
        }

        if (mMessagePanel == null) {
            mMessagePanel = new FramedPanel();
        }

        separatorImage = GfxUtil.loadImage(34, 11);
        mMessagePanel.setBackgroundColor(20641);
        mMessagePanel.setFrame(frameTiles);
    }

    /**
     * Replaces tokens in a template with values.
     * [a int, [b negative int, [g h:m:s time, [h m:s time, [z string.
     * @return the filled-in text
     */
    public static char[] formatText(BitmapFont font, char[] template, int[] values, int value,
                                    String[] strings, String text) {
        // Works on a String copy of the template so that tokens can be cut out and replaced in
        // place.
        StringBuffer buffer = new StringBuffer(font.toStr(template));
        char stringIndex = 0;
        char ch = 0;
        char valueIndex = 0;

        for (int i = 0; i < buffer.length(); ++i) {
            ch = buffer.charAt(i);
            if (ch == '[') {
                // value and text are reloaded at each '[' from the next unused array entry; with a
                // null array the caller's value or text is used for every token, and once an array
                // runs out its last entry repeats.
                if (values != null && valueIndex < values.length) {
                    value = values[valueIndex];
                }

                if (strings != null && stringIndex < strings.length) {
                    text = strings[stringIndex];
                }

                // The letter after '[' selects the format; an unknown letter leaves part empty, so
                // both characters stay in the text.
                ch = buffer.charAt(i + 1);
                StringBuffer part = new StringBuffer(255);
                switch (ch) {
                    // Number tokens advance valueIndex and 'z' advances stringIndex, so the two
                    // arrays are consumed independently; e.g. "[a of [z in [h" with values {3,
                    // 125} and strings {"X"} gives "3 of X in 02:05".
                    case 'a':
                        part.append("" + value);
                        ++valueIndex;
                        break;
                    case 'b':
                        part.append("-");
                        part.append("" + value);
                        ++valueIndex;
                        break;
                    case 'g': {
                        // Seconds split into two-digit fields; e.g. 3725 gives 1 hour, 2 minutes,
                        // 5 seconds, written "01:02:05".
                        int hours = value / 3600;
                        int rest = value % 3600;
                        int minutes = rest / 60;
                        int seconds = rest % 60;
                        part.append("" + hours / 10 + hours % 10 + ":" + minutes / 10 + minutes % 10
                                + ":" + seconds / 10 + seconds % 10);
                        ++valueIndex;
                        break;
                    }
                    case 'h':
                        part.append("" + formatMinutesSeconds(value));
                        ++valueIndex;
                        break;
                    case 'z':
                        part.append(text);
                        ++stringIndex;
                        break;
                    default:
                        break;
                }

                if (part.length() != 0) {
                    // Both deletes are at i, since the first one shifts the letter down into
                    // position i.
                    buffer.deleteCharAt(i);
                    buffer.deleteCharAt(i);
                    buffer.insert(i, part);
                    // Skips past the inserted text so that a '[' inside an inserted string is not
                    // treated as a token; the loop's ++i then lands on the character after it.
                    i += part.toString().length() - 1;
                }
            }
        }

        return font.toChars(buffer.toString());
    }

    public static void resetContests() {
        bContestTime[0] = false;
        bContestTime[1] = false;
        bContestTime[2] = false;

        for (int game = 0; game < 3; ++game) {
            for (int difficulty = 0; difficulty < 3; ++difficulty) {
                for (int slot = 0; slot < 5; ++slot) {
                    // (slot << 1) + 1 picks the time half of each (id, time) pair, indexes 1, 3,
                    // 5, 7, 9; ids stay as they are. insertRecord only accepts a strictly smaller
                    // time, so any time under 86400 takes a reset slot.
                    GameData.highScores[game][difficulty][(slot << 1) + 1] = 86400;
                }
            }
        }

        // Clears the solved marks of profiles 0 to 2, and each call also resets the hint balance
        // and mContestStep.
        resetContest(0);
        resetContest(1);
        resetContest(2);
    }

    public static void resetContest(int profile) {
        // Clears all 225 entries (75 per difficulty) of this profile in all three games and resets
        // the hint balance to its starting value of 10.
        for (int game = 0; game < 3; ++game) {
            for (int i = 0; i < 225; ++i) {
                // Entries for all three difficulties live side by side in these 225 slots.
                solvedPuzzles[game][profile][i] = 0;
            }
        }

        mHintOwned = 10;
        mContestStep = 0;
    }

    // Inserts the current record with the given time into the sorted list of five (id, time) pairs.
    public static void insertRecord(int game, int time, int difficulty) {
        // Looks at times 1, 3, 5, 7, 9 for the first one strictly larger than the new time; an
        // equal time stays ahead, and a time no better than all five is not recorded.
        for (int slot = 0; slot < 10; slot += 2) {
            if (GameData.highScores[game][difficulty][slot + 1] > time) {
                int carryTime = time;
                int carryId = GameData.currentProfile;

                // Moves each later pair down one place by carrying the displaced pair along; the
                // last pair drops off. For example, times 50, 80, 90, 86400, 86400 with a new time
                // of 70 become 50, 70, 80, 90, 86400.
                for (int i = slot; i < 10; i += 2) {
                    int oldId = GameData.highScores[game][difficulty][i];
                    GameData.highScores[game][difficulty][i] = carryId;
                    carryId = oldId;
                    int oldTime = GameData.highScores[game][difficulty][i + 1];
                    GameData.highScores[game][difficulty][i + 1] = carryTime;
                    carryTime = oldTime;
                }

                return;
            }
        }
    }

    public static String formatMinutesSeconds(int time) {
        String result = "";
        // Whole hours are dropped and both fields are padded to two digits; e.g. 3725 leaves 125
        // seconds, giving "02:05".
        int rest = time % 3600;
        int minutes = rest / 60;
        rest %= 60;
        int ones = minutes % 10;
        int tens = minutes / 10;
        result = result + "" + tens;
        result = result + "" + ones;
        result = result + ":";
        ones = rest % 10;
        tens = rest / 10;
        result = result + "" + tens;
        result = result + "" + ones;
        return result;
    }

    // Searches from start, wrapping around, for a puzzle not yet marked; returns start if all are marked.
    public static int findUnsolvedPuzzle(int start, int difficulty, int profile) {
        // Puzzles of each difficulty start at a 75-entry boundary in solvedPuzzles, and the search
        // uses currentGame.
        int base = difficulty * 75;
        int index = start;
        int count = PUZZLES_PER_DIFFICULTY[difficulty];

        for (int i = 0; i < count; ++i) {
            if (solvedPuzzles[currentGame][profile][base + index] == 0) {
                return index;
            }

            ++index;
            // Wraps within this difficulty's catalog; e.g. start 28 with count 30 checks 28, 29,
            // 0, 1, … 27.
            index %= count;
        }

        return start;
    }

    public static void drawTiled(Graphics graphics, Image image, int tileWidth, int tileHeight, int width, int height, int offsetX, int offsetY) {
        // Three extra columns and rows cover the shift from the offsets and the row that starts
        // one tile above the top.
        int cols = width / tileWidth + 3;
        int rows = height / tileHeight + 3;
        int top = -tileHeight;

        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < cols; ++col) {
                // x moves left by offsetX and y moves down by offsetY from one tile above the top;
                // as long as the offsets stay below the tile size, every edge of the area is
                // covered.
                GfxUtil.drawImage(graphics, image, 0 + col * tileWidth - offsetX, top + row * tileHeight + offsetY);
            }
        }
    }

    /**
     * Called once per loading step; only the even steps 2, 4 and 6 load anything, and step 2 must
     * come first because it sets imgStage's layout frames. Stages come in pairs; the odd stage of
     * each pair leaves image slot 0 empty.
     */
    public static void loadStage(int stage, int step) {
        // Steps of 7 or more, odd steps and stages above 5 change nothing; the stage number is
        // recorded for any step below 7.
        if (step < 7) {
            mStage = stage;
            switch (stage) {
                case 0:
                case 1:
                    switch (step) {
                        case 2:
                            imgStage = new TileSet(64, null, 46, false);
                            // drawStage paints frame 0 only for stage 0, so stage 1 never reads
                            // the null slot.
                            imgStage.frames = new Image[]{stage != 1 ? GfxUtil.loadImage(68, 46) : null, GfxUtil.loadImage(67, 46)};
                            stageHeight = imgStage.tileHeight;
                            stageWidth = imgStage.tileWidth;
                            // Columns 4 and 5 of frameData are the x and y offsets that drawStage
                            // adds to its position; frame 7's offsets are published as the stage
                            // slot.
                            stageSlotX = imgStage.frameData[7][4];
                            stageSlotY = imgStage.frameData[7][5];
                            break;
                        case 4:
                            imgStageAnimA = new TileSet(65, 69, 46);
                            break;
                        case 6:
                            imgStageAnimB = new TileSet(66, 70, 46);
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                case 3:
                    switch (step) {
                        case 2:
                            imgStage = new TileSet(71, null, 47, false);
                            // Of the eight slots only 0, 2 and 7 get images, and these are the
                            // frames drawStage paints for stages 2 to 5.
                            imgStage.frames = new Image[]{stage != 3 ? GfxUtil.loadImage(74, 47) : null, null, GfxUtil.loadImage(73, 47), null, null, null, null, GfxUtil.loadImage(75, 47)};
                            stageHeight = imgStage.tileHeight;
                            stageWidth = imgStage.tileWidth;
                            // These stages take the slot from frame 8 instead of frame 7.
                            stageSlotX = imgStage.frameData[8][4];
                            stageSlotY = imgStage.frameData[8][5];
                            break;
                        case 4:
                            imgStageAnimA = new TileSet(72, 76, 47);
                            break;
                        case 6:
                            // Stages 2 to 5 use imgStageAnimC, loaded from the same resource for
                            // both pairs, in place of imgStageAnimB.
                            imgStageAnimC = new TileSet(60, 63, 45);
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                case 5:
                    switch (step) {
                        case 2:
                            imgStage = new TileSet(77, null, 48, false);
                            imgStage.frames = new Image[]{stage != 5 ? GfxUtil.loadImage(80, 48) : null, null, GfxUtil.loadImage(79, 48), null, null, null, null, GfxUtil.loadImage(81, 48)};
                            stageHeight = imgStage.tileHeight;
                            stageWidth = imgStage.tileWidth;
                            stageSlotX = imgStage.frameData[8][4];
                            stageSlotY = imgStage.frameData[8][5];
                            break;
                        case 4:
                            imgStageAnimA = new TileSet(78, 82, 48);
                            break;
                        case 6:
                            imgStageAnimC = new TileSet(60, 63, 45);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public static void drawStage(Graphics graphics, int x, int y) {
        // Stages 2 and 4 fall through into the 3/5 branch. The stage check there stops animation A
        // and frame 2 from being painted twice.
        switch (mStage) {
            case 0:
                // Stage 0 paints both background frames and then leaves the switch to reach the
                // animation code for stages 0 and 1.
                imgStage.paintTile(graphics, 0, x, y);
                imgStage.paintTile(graphics, 1, x, y);
                break;
            // Stage 1 leaves the switch without painting anything here.
            case 1:
                break;
            case 2:
            case 4:
                imgStage.paintTile(graphics, 0, x, y);
                imgStageAnimA.paintTile(graphics, stageFrameA, x + imgStage.frameData[1][4], y + imgStage.frameData[1][5]);
                imgStage.paintTile(graphics, 2, x, y);
            case 3:
            case 5:
                if (mStage == 3 || mStage == 5) {
                    imgStageAnimA.paintTile(graphics, stageFrameA, x + imgStage.frameData[1][4], y + imgStage.frameData[1][5]);
                    imgStage.paintTile(graphics, 2, x, y);
                }

                // Animation frames advance once every four calls, and the modulo wraps them to
                // each animation's frame count.
                if ((GameController.frameCount & 3) <= 0) {
                    ++stageFrameA;
                    ++stageFrameB;
                }

                // Reducing by the tile count here also pulls back an index that grew under the
                // other branch, whose counters use a different animation length.
                stageFrameA %= imgStageAnimA.tileCount - 1 + 1;
                stageFrameB %= imgStageAnimC.tileCount - 1 + 1;
                // Frame 7 goes down before the animations so that they are drawn on top of it.
                imgStage.paintTile(graphics, 7, x, y);
                imgStageAnimA.paintTile(graphics, stageFrameA, x + imgStage.frameData[6][4], y + imgStage.frameData[6][5]);
                imgStageAnimC.paintTile(graphics, stageFrameB, x + imgStage.frameData[3][4], y + imgStage.frameData[3][5]);
                imgStageAnimC.paintTile(graphics, stageFrameB, x + imgStage.frameData[4][4], y + imgStage.frameData[4][5]);
                imgStageAnimC.paintTile(graphics, stageFrameB, x + imgStage.frameData[5][4], y + imgStage.frameData[5][5]);
                return;
            default:
                return;
        }

        // Stages 0 and 1 both reach the code below; stage 1 paints only background frame 1, and
        // stage 0 has already painted frames 0 and 1.
        if (mStage == 1) {
            imgStage.paintTile(graphics, 1, x, y);
        }

        if ((GameController.frameCount & 3) <= 0) {
            ++stageFrameA;
            ++stageFrameB;
        }

        stageFrameA %= imgStageAnimA.tileCount - 1 + 1;
        // These stages wrap frame B by imgStageAnimB's count, while stages 2 to 5 use
        // imgStageAnimC's.
        stageFrameB %= imgStageAnimB.tileCount - 1 + 1;
        imgStageAnimA.paintTile(graphics, stageFrameA, x + imgStage.frameData[5][4], y + imgStage.frameData[5][5]);
        imgStageAnimA.paintTile(graphics, stageFrameA, x + imgStage.frameData[6][4], y + imgStage.frameData[6][5]);
        imgStageAnimB.paintTile(graphics, stageFrameB, x + imgStage.frameData[2][4], y + imgStage.frameData[2][5]);
        imgStageAnimB.paintTile(graphics, stageFrameB, x + imgStage.frameData[3][4], y + imgStage.frameData[3][5]);
        imgStageAnimB.paintTile(graphics, stageFrameB, x + imgStage.frameData[4][4], y + imgStage.frameData[4][5]);
    }

    /**
     * Takes height first and width second. For example, with a 240x320 layout, zero insets and
     * frame tiles 8 wide, the panel is 216x288 at (12, 16) and the inner area is 200x272;
     * hudHeight is then 54, the gap 8, and the menu lands at (26, 86) with a size of 188x210.
     */
    public static void layoutHintMenu(int height, int width) {
        // Only the area between the top and bottom insets is laid out.
        height -= GfxUtil.getBottomInset() + GfxUtil.getTopInset();
        contentX = width * 5 / 100;
        contentY = height * 5 / 100;
        height -= contentY * 2;
        contentWidth = width - contentX * 2;
        // The panel takes the outer rectangle, 5% in from each side, before the frame border is
        // removed.
        mHintPanel.layout(contentX, contentY, contentWidth, height);
        // The widths of frame tiles 6 and 7 come off the left and right, and those of tiles 4 and
        // 5 off the top and bottom.
        contentX += frameTiles.getTileWidth(6);
        contentY += frameTiles.getTileWidth(4);
        contentWidth -= frameTiles.getTileWidth(6) + frameTiles.getTileWidth(7);
        height -= frameTiles.getTileWidth(4) + frameTiles.getTileWidth(5);
        // The top 20% of the inner area is kept for drawHintBar, followed by a 3% gap before the
        // menu.
        hudHeight = height * 20 / 100;
        int gap = height * 3 / 100;
        int menuX = contentX + 3 * contentWidth / 100;
        int menuY = contentY + hudHeight + gap;
        // menuWidth is measured from the full width, so the menu has equal margins of menuX on
        // both sides of the screen.
        int menuWidth = width - menuX * 2;
        int menuHeight = height - hudHeight - gap;
        mHintMenu.setBounds(menuX, menuY, menuWidth, menuHeight);
        // mLabel gets the same bounds, so a shown hint replaces the list in the same area.
        mLabel.setBounds(menuX, menuY, menuWidth, menuHeight);
    }

    /**
     * Meant to be called with increasing step numbers; step 0 must run before step 2, because step
     * 2 uses mFont, mLabel and mHintMenu.
     */
    public static void loadHintMenu(int step) {
        // Odd steps, unknown steps and steps above 10 do nothing, so a caller can step a counter
        // through 0 to 10.
        switch (step) {
            case 0:
                mFont = GfxUtil.getGameFont();
                mHintMenu = new MainMenu();
                mLabel = new ScrollText(mFont);
                return;
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            default:
                return;
            case 2:
                if (frameTiles == null) {
                    frameTiles = new TileSet(12, 15, 11);
                }

                if (mHintPanel == null) {
                    mHintPanel = new FramedPanel();
                }

                separatorImage = GfxUtil.loadImage(34, 11);
                mHintPanel.setBackgroundColor(20641);
                mHintPanel.setFrame(frameTiles);
                mLabel.alignment = 4;
                // Items 0, 1 and 2 are the cursor values that updateHintMenu acts on: leave, first
                // hint and second hint.
                mHintMenu.initWithIds(mFont, new int[]{59, hintLabelId1, hintLabelId2}, 0, 0, 100, 100, 4, 1, true, false);
                mFont.setSeparator(separatorImage);
                return;
            case 4:
                // The coin size is used by drawHintBar to size its row and the label box.
                coinIcon = GfxUtil.loadImage(35, 11);
                coinIconWidth = GfxUtil.getImageWidth(coinIcon);
                coinIconHeight = GfxUtil.getImageHeight(coinIcon);
                return;
            case 6:
                boxMiddle = GfxUtil.loadImage(28, 11);
                GfxUtil.getImageWidth(boxMiddle);
                boxMiddleHeight = GfxUtil.getImageHeight(boxMiddle);
                return;
            case 8:
                boxLeftCap = GfxUtil.loadImage(29, 11);
                boxRightCap = GfxUtil.loadImage(30, 11);
                boxCapWidth = GfxUtil.getImageWidth(boxLeftCap);
                GfxUtil.getImageHeight(boxLeftCap);
                return;
            case 10:
                // These images are drawn by drawTimer, which needs this step to have run first.
                imgTimer = GfxUtil.loadImage(61, 45);
                imgDigits = GfxUtil.loadImage(62, 45);
                return;
        }
    }

    public static void enterHintState(int state) {
        mHintState = state;
        switch (state) {
            case 1:
                // Only state 1 puts the cursor back on item 0; it then falls through so that every
                // handled state refreshes the marks, shows the panel and sets the soft keys.
                mHintMenu.cursor = 0;
            case 6:
            case 7:
                // Marks an item whose cost is above the balance; updateHintMenu checks the balance
                // again before taking a purchase.
                if (mHintOwned < hintCost1) {
                    mHintMenu.itemMarked[1] = 1;
                }

                if (mHintOwned < hintCost2) {
                    mHintMenu.itemMarked[2] = 1;
                }

                mHintPanel.visible = true;
                GfxUtil.setSoftKeys(3, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Returns 1 or 25 when the key press ends this state, and 0 otherwise.
     * nextState carries which state to go to next.
     */
    public static int updateHintMenu(int key, int keyState) {
        byte result = 0;
        switch (mHintState) {
            case 1:
                // Back keys leave with nextState 0, but the menu still gets the polled key in this
                // call, so a selection made now overrides both nextState and result.
                if (key == -6 || key == 6001) {
                    nextState = 0;
                    result = 1;
                }

                if (mHintMenu.handleKey(GfxUtil.getPolledKey()) == 1) {
                    switch (mHintMenu.cursor) {
                        case 0:
                            nextState = 0;
                            result = 25;
                            break;
                        case 1:
                            // If the hint can't be paid for, result stays 0 and the list stays
                            // open.
                            if (mHintOwned >= hintCost1) {
                                mLabel.text = hintText1;
                                // The layout is redone so that mLabel has its bounds before the
                                // new text is shown.
                                layoutHintMenu(GfxUtil.getLayoutHeight(), GfxUtil.getLayoutWidth());
                                nextState = 6;
                                result = 1;
                            }
                            break;
                        case 2:
                            if (mHintOwned >= hintCost2) {
                                mLabel.text = hintText2;
                                layoutHintMenu(GfxUtil.getLayoutHeight(), GfxUtil.getLayoutWidth());
                                nextState = 7;
                                result = 1;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 6:
            case 7:
                // The shown hint scrolls on every call, whatever key is pressed.
                mLabel.updateScroll(keyState);
                // The cost is only taken here, when a shown hint is confirmed with -7 or -5; e.g.
                // a balance of 10 and a cost of 3 leave 7. Backing out below returns to the list
                // without paying.
                if (key == -7 || key == -5) {
                    if (mHintState == 6) {
                        mHintOwned -= hintCost1;
                        nextState = 4;
                        result = 1;
                    } else if (mHintState == 7) {
                        mHintOwned -= hintCost2;
                        nextState = 5;
                        result = 1;
                    }
                }

                if (key == -6 || key == 6001) {
                    nextState = 1;
                    result = 1;
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Each handled state paints the panel, then the list or hint text, then the bar, so the bar
     * sits on top; other states paint nothing.
     */
    public static void drawHintMenu(Graphics graphics) {
        switch (mHintState) {
            case 1:
                mHintPanel.paint(graphics);
                mHintMenu.paint(graphics);
                drawHintBar(graphics);
                return;
            case 6:
            case 7:
                mHintPanel.paint(graphics);
                mLabel.paint(graphics);
                drawHintBar(graphics);
                return;
            default:
        }
    }

    /**
     * Draws the hint label on the left and the owned count on the right, each on a box that is
     * stretched to the text width between left and right end-cap images.
     */
    private static void drawHintBar(Graphics g) {
        int screenWidth = GfxUtil.getLayoutWidth();
        GfxUtil.getLayoutHeight();

        String label = mFont.stringOf(27);
        String amount = "" + mHintOwned;
        // Tall enough for the text or the coin, whichever is taller, plus half the cap image
        // height.
        int rowHeight = Math.max(mFont.getLineHeight(), coinIconHeight) + GfxUtil.getImageHeight(boxLeftCap) / 2;

        // The label box must hold the coin icon, a line gap and the text, because the coin is
        // drawn inside its left end.
        int labelWidth = mFont.measureString(label) + GfxUtil.getLineSpacing() + coinIconWidth;

        int barX = contentX + screenWidth * 3 / 100;
        // Centres the row vertically in the hudHeight band above the menu.
        int barY = contentY + (hudHeight - rowHeight) / 2;

        int boxY = barY + rowHeight / 2 - GfxUtil.getImageHeight(boxLeftCap) / 4;

        GfxUtil.drawImage(g, boxLeftCap, barX, boxY);
        int boxX = barX + boxCapWidth;
        // Draws at most labelWidth columns of the middle image, starting at its left edge, between
        // the two caps.
        GfxUtil.drawImageRegion(g, boxMiddle, boxX, boxY,
                0, 0, labelWidth, boxMiddleHeight);

        GfxUtil.drawImageTransformed(g, boxRightCap, boxX + labelWidth, boxY, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);

        GfxUtil.drawImage(g, coinIcon, boxX, barY);

        int labelX = boxX + (GfxUtil.getLineSpacing() + coinIconWidth);
        mFont.drawString(g, label, labelX, barY, labelWidth, rowHeight, 8, false);

        // The right margin mirrors the 3% left margin that barX uses.
        int rightEdge = contentX + contentWidth - screenWidth * 3 / 100;
        int amountBlockWidth = boxCapWidth * 2 + mFont.measureString(amount);
        // Right-aligns the count: e.g. caps 6 wide and "42" measuring 14 give a 26-pixel block
        // that starts 26 pixels left of rightEdge.
        int amountX = rightEdge - amountBlockWidth;

        GfxUtil.drawImage(g, boxLeftCap, amountX, boxY);

        int amountBoxX = amountX + boxCapWidth;
        GfxUtil.drawImageRegion(g, boxMiddle, amountBoxX, boxY,
                0, 0, mFont.measureString(amount), boxMiddleHeight);
        GfxUtil.drawImageTransformed(g, boxRightCap, amountBoxX + mFont.measureString(amount), boxY, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);

        mFont.drawString(g, amount, amountBoxX, barY,
                labelWidth, rowHeight, 8, false);
    }

    public static void addHints(int count) {
        mHintOwned += count;
        // The balance is capped at 99; e.g. 95 plus 10 gives 99.
        if (mHintOwned > 99) {
            mHintOwned = 99;
        }

    }

    public static void drawNotice(Graphics graphics, boolean blink, String text, boolean atBottom) {
        int height = mFont.getLineHeight() + 2;
        int width = mFont.measureString(text) + 2;
        int x = (GfxUtil.getLayoutWidth() - width) / 2;
        // Centres the box in the area between the insets; when atBottom is set, y instead sits at
        // the layout height minus both insets.
        int y = (GfxUtil.getLayoutHeight() - height - GfxUtil.getBottomInset() - GfxUtil.getTopInset()) / 2;
        if (atBottom) {
            y = GfxUtil.getLayoutHeight() - GfxUtil.getBottomInset() - GfxUtil.getTopInset();
        }

        // When blinking, the box shows while bit 3 of the frame count is clear, so it alternates
        // between 8 frames shown and 8 hidden.
        if (!blink || (GameController.frameCount & 8) <= 0) {
            GfxUtil.fillRectColor(graphics, x, y, width, height, 16711680);
            GfxUtil.drawRectColor(graphics, x, y, width, height, 255);
            mFont.drawString(graphics, text, x, y, width, height, 12, false);
        }

    }

    public static void drawTimer(Graphics graphics, int time) {
        int margin = GfxUtil.getLayoutWidth() / 100;
        int x = GfxUtil.getLeftPad() + margin;
        int y = GfxUtil.getLayoutHeight() - GfxUtil.getImageHeight(imgTimer) - GfxUtil.getBottomInset();
        GfxUtil.drawImage(graphics, imgTimer, x, y);
        // The digit strip holds 11 equal cells, with digits 0 to 9 in cells 0 to 9.
        int digitWidth = GfxUtil.getImageWidth(imgDigits) / 11;
        int digitHeight = GfxUtil.getImageHeight(imgDigits);
        int spacing = digitWidth * 80 / 100;
        int seconds = 0;
        int minutes = 0;
        if (time != 0) {
            // Hours are dropped as in formatMinutesSeconds, so only minutes and seconds are shown.
            int rest = time % 3600;
            minutes = rest / 60;
            seconds = rest % 60;
        }

        // This is the left edge of the rightmost digit, with the three digit widths and two
        // spacings centred in the timer image. With an image 60 wide, digits 10 wide and spacing
        // 8, digitX is x + 43, and the minutes tens end up at x + 7, leaving 7 pixels on each
        // side.
        int digitX = x + (GfxUtil.getImageWidth(imgTimer) - (GfxUtil.getImageWidth(imgTimer) - (digitWidth * 3 + spacing * 2)) / 2 - digitWidth);
        int digitY = y + (GfxUtil.getImageHeight(imgTimer) - digitHeight) / 2;
        // Glyphs are drawn from right to left: seconds ones, seconds tens, separator, minutes
        // ones, minutes tens.
        GfxUtil.drawImageRegion(graphics, imgDigits, digitX, digitY, seconds % 10 * digitWidth, 0, digitWidth, digitHeight);
        digitX -= digitWidth;
        GfxUtil.drawImageRegion(graphics, imgDigits, digitX, digitY, seconds / 10 * digitWidth, 0, digitWidth, digitHeight);
        digitX -= spacing;
        // Cell 10 of the digit strip is the separator.
        GfxUtil.drawImageRegion(graphics, imgDigits, digitX, digitY, digitWidth * 10, 0, digitWidth, digitHeight);
        digitX -= spacing;
        GfxUtil.drawImageRegion(graphics, imgDigits, digitX, digitY, minutes % 10 * digitWidth, 0, digitWidth, digitHeight);
        GfxUtil.drawImageRegion(graphics, imgDigits, digitX - digitWidth, digitY, minutes / 10 * digitWidth, 0, digitWidth, digitHeight);
    }

    public static boolean isSolved() {
        int errors = 0;

        // Checks the rules through the count tables, not against mSolution, so any full grid with
        // no repeats counts as solved.
        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 9; ++col) {
                byte digit = mPuzzleArray[row][col];
                boolean valid = isCellValid(row, col);
                // An empty cell is always an error here, because isCellValid does not reject empty
                // cells.
                if (digit == 0) {
                    ++errors;
                }

                if (!valid) {
                    ++errors;
                }
            }
        }

        if (errors == 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isCellValid(int row, int col) {
        byte digit = mPuzzleArray[row][col];
        // Three table lookups replace a scan of the row, column and box; a repeated digit makes
        // every copy invalid. For an empty cell, the index 0 counts never exceed zero after
        // loadPuzzle, so the cell passes.
        return rowCounts[row][digit] > 1 ? false : (colCounts[col][digit] > 1 ? false : (boxCounts[3 * (row / 3) + col / 3][digit] > 1 ? false : true));
    }

    public static void loadPuzzle(int index, int difficulty) {
        // Each load allocates new arrays, so references held to the old grid are not updated.
        mSolution = new byte[9][9];
        mPuzzleArray = new byte[9][9];
        mFlags = new byte[9][9];
        rowCounts = new byte[9][10];
        colCounts = new byte[9][10];
        boxCounts = new byte[9][10];

        int row;
        int col;
        for (row = 0; row < 9; ++row) {
            for (col = 0; col < 9; ++col) {
                setGridCell(row, col, (byte) 0);
                setNoteFlags(row, col, (byte) 0);
            }
        }

        // Counts for digits 1 to 9 are at zero before the starting grid is written.
        for (row = 0; row < 9; ++row) {
            for (col = 1; col < 10; ++col) {
                rowCounts[row][col] = 0;
                colCounts[row][col] = 0;
                boxCounts[row][col] = 0;
            }
        }

        // Records are 83 bytes with 81 cells; the starting grids follow the solutions 12450 bytes later.
        byte[] data = ResourceReader.loadBytes(59, 45);
        byte[] solution = new byte[81];
        byte[] start = new byte[81];
        int count = 0;
        int puzzle = 0;
        // Catalog offsets follow PUZZLES_PER_DIFFICULTY: difficulty 0 covers records 0 to 29, 1
        // covers 30 to 99 and 2 covers 100 to 149; e.g. index 5 at difficulty 1 is record 35.
        if (difficulty == 2) {
            puzzle = index + 100;
        } else if (difficulty == 1) {
            puzzle = index + 30;
        } else if (difficulty == 0) {
            puzzle = index;
        }

        // Copies 81 bytes per record and skips the last 2; record 35 reads bytes 2905 to 2985 for
        // the solution and 15355 to 15435 for the starting grid.
        for (int i = puzzle * 83; i < (puzzle + 1) * 83 - 2; ++i) {
            solution[count] = data[i];
            start[count] = data[i + 12450];
            ++count;
        }

        String solutionText = new String(solution);
        String startText = new String(start);
        int length = startText.length();
        col = 0;
        row = 0;

        for (int i = 0; i < length; ++i) {
            // A space becomes 0 (empty) and '1' to '9' become their own values.
            byte digit = (byte) " 123456789".indexOf(startText.charAt(i));
            byte solutionDigit = (byte) " 123456789".indexOf(solutionText.charAt(i));
            // setGridCell keeps the counts in step, moving one count from index 0 to the new digit
            // each time, so the index 0 counts end at the number of empty cells minus 9 in each
            // row, column and box.
            setGridCell(row, col, digit);
            mSolution[row][col] = solutionDigit;
            // Cells are stored row by row, 9 to a row.
            if (++col > 8) {
                col = 0;
                ++row;
            }
        }

        // Runs after the whole grid is written, so that exactly the non-empty starting cells
        // become givens.
        markGivenCells();
    }

    public static byte getNoteFlags(int row, int col) {
        return mFlags[row][col];
    }

    public static void setNoteFlags(int row, int col, byte flags) {
        // Replaces every flag bit of the cell at once.
        mFlags[row][col] = flags;
    }

    /**
     * Moves one occurrence from the old digit to the new one in the cell's row, column and box
     * counts, and writing the same digit again leaves them unchanged. For example, row 4, column 7
     * is box 3 * 1 + 2 = 5.
     */
    public static void setGridCell(int row, int col, byte digit) {
        int box = 3 * (row / 3);
        box += col / 3;
        byte old = mPuzzleArray[row][col];
        rowCounts[row][old] = (byte) (rowCounts[row][old] - 1);
        colCounts[col][old] = (byte) (colCounts[col][old] - 1);
        boxCounts[box][old] = (byte) (boxCounts[box][old] - 1);
        mPuzzleArray[row][col] = digit;
        rowCounts[row][digit] = (byte) (rowCounts[row][digit] + 1);
        colCounts[col][digit] = (byte) (colCounts[col][digit] + 1);
        boxCounts[box][digit] = (byte) (boxCounts[box][digit] + 1);
    }

    public static byte getGridCell(int row, int col) {
        return mPuzzleArray[row][col];
    }

    private static void markGivenCells() {
        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 9; ++col) {
                if (mPuzzleArray[row][col] != 0) {
                    // Flag 2 overwrites the zero flags set during the load.
                    setNoteFlags(row, col, (byte) 2);
                }
            }
        }

    }

    /**
     * This writes into mSolution, which must already be allocated by loadPuzzle. It reuses the
     * same record layout but reads only the solution block.
     */
    public static void loadSolution(int index, int difficulty) {
        byte[] data = ResourceReader.loadBytes(59, 45);
        byte[] solution = new byte[81];
        int count = 0;
        int puzzle = 0;
        // Uses the same record numbering as loadPuzzle but never adds 12450, so only the solution
        // block is read.
        if (difficulty == 2) {
            puzzle = index + 100;
        } else if (difficulty == 1) {
            puzzle = index + 30;
        } else if (difficulty == 0) {
            puzzle = index;
        }

        for (int i = puzzle * 83; i < (puzzle + 1) * 83 - 2; ++i) {
            solution[count] = data[i];
            ++count;
        }

        String solutionText = new String(solution);
        int length = solutionText.length();
        int col = 0;
        int row = 0;

        for (int i = 0; i < length; ++i) {
            // Fills mSolution row by row, so the count tables and the grid are left untouched.
            byte digit = (byte) " 123456789".indexOf(solutionText.charAt(i));
            mSolution[row][col] = digit;
            if (++col > 8) {
                col = 0;
                ++row;
            }
        }

    }

    protected static void loadScrollBackground() {
        // Must run before scrollBackground, whose modulo divides by these tile sizes.
        scrollTileWidth = GfxUtil.getImageWidth(imgScrollTile = GfxUtil.loadImage(21, 11));
        scrollTileHeight = GfxUtil.getImageHeight(imgScrollTile);
    }

    protected static void scrollBackground() {
        // The foreground moves 2 pixels per call and wraps, e.g. with a tile 32 wide an offset of
        // 30 goes to 0.
        fgOffsetX = (fgOffsetX + 2) % scrollTileWidth;
        fgOffsetY = (fgOffsetY + 2) % scrollTileHeight;
        bgOffsetX = (bgOffsetX + 1) % scrollTileWidth;
        bgOffsetY = (bgOffsetY + 1) % scrollTileHeight;
    }

    protected static void drawScrollBackground(Graphics graphics, int width, int height) {
        // The background layer is drawn first and the faster foreground layer on top, both from
        // the same tile.
        drawTiled(graphics, imgScrollTile, scrollTileWidth, scrollTileHeight, width, height, bgOffsetX, bgOffsetY);
        drawTiled(graphics, imgScrollTile, scrollTileWidth, scrollTileHeight, width, height, fgOffsetX, fgOffsetY);
    }

    protected static void releaseScrollBackground() {
        // After this, loadScrollBackground must run again before the background is drawn.
        imgScrollTile = null;
    }
}
