/*
 * Holds the static state and drawing code for a Sudoku play screen and its hint menu.
 * generatePuzzle reads a packed puzzle record into board and givens, and setCell keeps per-row,
 * per-column and per-box digit counts in step with board, so isCellValid and isSolved check cells
 * by count lookups. initResources steps 0 and 2 must run before layoutPanels, setState, handleKey
 * or paint. handleKey spends coins on hints and reports its outcome through message and its return
 * value, and paint draws the panel, then the menu or hint text, then the coin HUD. Other helpers
 * expand text placeholders, keep a five-entry best-times table, load and draw a staged animated
 * scene, and scroll a two-layer tiled background.
 */
package com.DalleNex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * All state is static, so one board, menu and scene exist at a time.
 */
public final class Sudoku {
    public static final int[] musicIds = {1, 2};
    /**
     * Slot counts per group in solvedPuzzles; findFreeSlot wraps within these sizes, so each must
     * stay at or below 75.
     */
    public static final int[] groupSizes = {30, 70, 50};

    /**
     * Only values 1, 6 and 7 are acted on by setState, handleKey and paint; 6 and 7 show hint 1 or
     * hint 2.
     */
    private static int state;
    /**
     * Outcome code set by handleKey for its caller: 0 from the menu, 1 when leaving a hint, 4 or 5
     * after paying for hint 1 or 2, and 6 or 7 when a hint is opened.
     */
    public static int message;
    /**
     * 9 by 9 grid of the player's current digits, 0 for an empty cell; change it only through
     * setCell so the three count tables stay right.
     */
    public static byte[][] board;
    /**
     * Given digits read from the first part of a puzzle record, 0 where nothing is given;
     * generatePuzzle and loadGivens fill it.
     */
    public static byte[][] givens;
    /**
     * Per-cell note byte; markGivens sets 2 on each cell that is non-empty after loading.
     */
    public static byte[][] notes;
    /**
     * Counts indexed [row][digit], 10 wide so that digit 0 counts empty cells too; colUsed and
     * boxUsed work the same way for columns and boxes, the box number being 3*(row/3)+col/3.
     */
    public static byte[][] rowUsed;
    public static byte[][] colUsed;
    public static byte[][] boxUsed;
    private static Image timerFrame;
    private static Image timerDigits;
    /**
     * Starts at 10; addCoins caps it at 99 and clearBoard puts it back to 10.
     */
    public static int coins = 10;
    private static BitmapFont texts;
    private static Image coinIcon;
    private static int coinIconWidth;
    private static int coinIconHeight;
    private static Image boxMiddle;
    private static int boxMiddleHeight;
    private static Image boxLeftCap;
    private static Image boxRightCap;
    private static int boxCapWidth;
    /**
     * Set by layoutPanels and read by drawHud: the HUD row height and the inner content
     * rectangle's left, top and width.
     */
    private static int hudHeight;
    private static int contentX;
    private static int contentY;
    private static int contentWidth;
    public static FramedPanel gamePanel;
    private static MainMenu mainMenu;
    public static ScrollText hintTextBox;
    /**
     * Prices of hint 1 and hint 2; setState marks a menu item when coins are below its price, and
     * handleKey opens a hint only when coins suffice, then subtracts the price on confirmation.
     */
    public static byte hintCost1;
    public static byte hintCost2;
    /**
     * Text ids of the second and third menu items; they must be set before initResources step 2
     * builds the menu.
     */
    public static int hintLabel1;
    public static int hintLabel2;
    public static char[] hintText1;
    public static char[] hintText2;
    private static TileSet mainSprite;
    private static TileSet spriteA;
    private static TileSet spriteB;
    private static TileSet spriteC;
    public static int spriteWidth;
    public static int spriteHeight;
    /**
     * Taken from columns 4 and 5 of the main sprite's frameData, row 7 in stages 0 and 1 and row 8
     * in stages 2 to 5.
     */
    public static int slotX;
    public static int slotY;
    /**
     * Animation counters shared by all stages; drawStage advances them and wraps them by the tile
     * count of the sprite drawn with them.
     */
    private static int spriteIndexA;
    private static int spriteIndexB;
    public static FramedPanel messagePanel;
    private static ScrollText messageBox;
    private static Image separatorImage;
    public static char[] pendingText;
    /**
     * Stage last passed to setStage with a step below 7; drawStage picks its layout by it.
     */
    private static int stage;
    public static int turnCounter;
    public static int currentGame;
    public static int selectedDifficulty;
    public static int selectedPuzzle;
    public static int selectedValue;
    /**
     * One flag per level, cleared by resetAll.
     */
    public static boolean[] levelDone = new boolean[3];
    /**
     * Solved marks indexed [first index][mode][slot], 0 meaning free; each 225-entry row holds
     * three groups of 75 slots starting at group*75, and groupSizes says how many slots of each
     * group are used.
     */
    public static byte[][][] solvedPuzzles = new byte[3][3][225];
    /**
     * Scroll offsets of the two background layers, kept in [0, tile size) by advanceScroll; the fg
     * pair moves 2 pixels per step and the bg pair 1.
     */
    private static int bgOffsetX;
    private static int bgOffsetY;
    private static Image tileImage;
    private static int tileWidth;
    private static int tileHeight;
    private static int fgOffsetX;
    private static int fgOffsetY;
    private static TileSet frameTiles;
    private static Image scrollArrow;

    public static void showMessage(char[] text, int x, int y, int width, int height, boolean reserved) {
        // The frame tiles and arrow image are loaded once and reused, while the scroll text and
        // panel are built anew on each call, replacing any previous messagePanel.
        if (frameTiles == null) {
            frameTiles = new TileSet(10, 13, 11);
        }

        if (scrollArrow == null) {
            scrollArrow = GfxUtil.loadImage(15, 11);
        }

        messageBox = new ScrollText(GfxUtil.getGameFont(), text, x, y, width, height, 4);
        // The bar width follows the frame tile width less 3 but never drops below 3; for a tile 10
        // wide it is 7, and the arrows then sit 3 pixels above and below their default spots.
        int barWidth = Math.max(3, frameTiles.tileWidth - 3);
        messageBox.setScrollBarStyle(true, barWidth, 1, 15247983, 5907728);
        messageBox.showArrows = true;
        messageBox.arrowImage = scrollArrow;
        messageBox.upArrowX = 0;
        messageBox.upArrowY = -(barWidth / 2);
        messageBox.downArrowX = 0;
        messageBox.downArrowY = barWidth / 2;
        messagePanel = new FramedPanel();
        messagePanel.layout(x, y, width, height);
        messagePanel.setBackgroundColor(20641);
        messagePanel.setFrame(frameTiles);
        messagePanel.setLabel(messageBox);
    }

    /**
     * Prepares messagePanel with the shared frame and background but gives it no label, reusing an
     * existing panel and tile set; showMessage builds a new panel instead.
     */
    public static void initMessageScene() {
        if (frameTiles == null) {
            frameTiles = new TileSet(10, 13, 11);
        }

        if (messagePanel == null) {
            messagePanel = new FramedPanel();
        }

        // Loads the same separator image that initResources step 2 loads into this shared field.
        separatorImage = GfxUtil.loadImage(32, 11);
        messagePanel.setBackgroundColor(20641);
        messagePanel.setFrame(frameTiles);
    }

    /**
     * Expands placeholders written as '[' plus a code letter: both characters are removed and
     * replaced by the text for that code. Codes a, b, g and h take the next entry of values and z
     * the next of strings; once an array runs out or is null, the last value read, starting with
     * the parameter, is used again. An unknown code leaves '[' and its letter in place. Example:
     * "[a of [a" with values {3, 9} gives "3 of 9".
     */
    public static char[] formatText(BitmapFont font, char[] template, int[] values, int value, String[] strings, String string) {
        StringBuffer buffer = new StringBuffer(font.toStr(template));
        int valueIndex = 0;
        int stringIndex = 0;

        for (int pos = 0; pos < buffer.length(); ++pos) {
            if (buffer.charAt(pos) == '[') {
                // The value is read at every '[', even for z or an unknown code, but the index
                // moves only when a value code is used.
                if (values != null && valueIndex < values.length) {
                    value = values[valueIndex];
                }

                if (strings != null && stringIndex < strings.length) {
                    string = strings[stringIndex];
                }

                StringBuffer piece = new StringBuffer(255);
                switch (buffer.charAt(pos + 1)) {
                    case 'a':
                        piece.append("" + value);
                        ++valueIndex;
                        break;
                    case 'b':
                        // The value is written after a minus sign, so 5 becomes "-5".
                        piece.append("-");
                        piece.append(value + "");
                        ++valueIndex;
                        break;
                    case 'g': {
                        // hours:minutes:seconds, each written with at least two digits
                        int hours = value / 3600;
                        int rest = value % 3600;
                        int minutes = rest / 60;
                        int seconds = rest % 60;
                        // Example: 3725 seconds gives 1 hour with 125 left, so 2 minutes and 5
                        // seconds, written "01:02:05".
                        piece.append("" + hours / 10 + hours % 10 + ":" + minutes / 10 + minutes % 10 + ":" + seconds / 10 + seconds % 10);
                        ++valueIndex;
                        break;
                    }
                    case 'h':
                        // formatTime drops the hours, so 3725 gives "02:05".
                        piece.append("" + formatTime(value));
                        ++valueIndex;
                        break;
                    case 'z':
                        piece.append(string);
                        ++stringIndex;
                        break;
                    default:
                        break;
                }

                // An empty piece, from an unknown code or an empty z string, leaves the
                // placeholder as it is.
                if (piece.length() != 0) {
                    buffer.deleteCharAt(pos);
                    buffer.deleteCharAt(pos);
                    buffer.insert(pos, (Object) piece);
                    // Moves to the last inserted character, so the loop goes on right after the
                    // inserted text and a '[' inside a substituted string is not expanded again.
                    pos += piece.toString().length() - 1;
                }
            }
        }

        return font.toChars(buffer.toString());
    }

    public static void resetAll() {
        // Clears the level flags, resets only the time half of each best-times entry and wipes the
        // solved marks of all three games.
        levelDone[0] = false;
        levelDone[1] = false;
        levelDone[2] = false;

        int game;
        int level;
        int entry;
        for (game = 0; game < 3; ++game) {
            for (level = 0; level < 3; ++level) {
                for (entry = 0; entry < 5; ++entry) {
                    // Odd indices hold times; 86400 is the number of seconds in 24 hours, and
                    // since insertScore inserts only below a stored time, any time under that
                    // fills the table. Ids at even indices are left as they are.
                    GameData.highScores[game][level][(entry << 1) + 1] = 86400;
                }
            }
        }

        for (game = 0; game < 3; ++game) {
            // clearBoard also resets coins to 10 and turnCounter to 0, which here happens three
            // times with the same result.
            clearBoard(game);
        }

    }

    /**
     * Clears all 225 solved marks (three difficulties of 75) of each game for this profile;
     * despite the name, it also resets coins to 10 and turnCounter to 0.
     */
    public static void clearBoard(int mode) {
        for (int level = 0; level < 3; ++level) {
            for (int i = 0; i < 225; ++i) {
                solvedPuzzles[level][mode][i] = 0;
            }
        }

        coins = 10;
        turnCounter = 0;
    }

    // Inserts a time into the sorted list of five (id, time) pairs, shifting slower entries down.
    public static void insertScore(int game, int time, int level) {
        // Each row of highScores holds five pairs, an id at an even index and its time right
        // after, fastest first. The loop checks the times at indices 1, 3, 5, 7 and 9 and stops at
        // the first that is strictly greater, so an equal time ranks after the older entry. A time
        // not below any stored one changes nothing.
        int slot = 0;

        while (slot < 10) {
            if (GameData.highScores[game][level][slot + 1] > time) {
                int carriedTime = time;
                // The new entry is tagged with GameData.currentProfile as its id.
                int carriedId = GameData.currentProfile;

                // From the found pair to the end, each pair is swapped with the carried one,
                // moving entries one place down; the fifth pair's old contents end up in the
                // carried variables and are dropped. Example: times 100, 200, 300, 400, 500 with
                // 250 become 100, 200, 250, 300, 400.
                for (int i = slot; i < 10; i += 2) {
                    int oldId = GameData.highScores[game][level][i];
                    GameData.highScores[game][level][i] = carriedId;
                    carriedId = oldId;
                    int oldTime = GameData.highScores[game][level][i + 1];
                    GameData.highScores[game][level][i + 1] = carriedTime;
                    carriedTime = oldTime;
                }

                return;
            }

            slot += 2;
        }

    }

    /**
     * Returns minutes and seconds as "mm:ss" with two digits each; the hours are dropped by the
     * modulo, so 3725 gives "02:05" and 4000 gives "06:40".
     */
    public static String formatTime(int totalSeconds) {
        String text = "";
        int rest = totalSeconds % 3600;
        int minutes = rest / 60;
        rest %= 60;
        int units = minutes % 10;
        int tens = minutes / 10;
        text = "" + text + tens;
        text = text + units;
        text = text + ":";
        units = rest % 10;
        tens = rest / 10;
        text = "" + text + tens;
        text = "" + text + units;
        return text;
    }

    /**
     * Searches one group of solvedPuzzles for the current game and mode, starting at start and
     * wrapping at the group size, and returns the first slot whose mark is 0. Example: with size
     * 30 and start 28 it checks 28, 29, 0, 1 and so on. When all size slots are marked it returns
     * start unchanged. The slot is relative to the group, which begins at group*75.
     */
    public static int findFreeSlot(int start, int group, int mode) {
        int base = group * 75;
        int slot = start;
        // The sizes 30, 70 and 50 equal the gaps between the record offsets 0, 30 and 100 used by
        // generatePuzzle and the 150 records of its 12450-byte block (150 x 83).
        int size = groupSizes[group];

        for (int i = 0; i < size; ++i) {
            if (solvedPuzzles[currentGame][mode][base + slot] == 0) {
                return slot;
            }

            ++slot;
            slot %= size;
        }

        return start;
    }

    /**
     * Covers a width by height area with copies of image in a grid that starts one cell above the
     * top. The grid has three more cells than fit in each direction, so shifting it left by
     * offsetX and down by offsetY, both less than a cell, leaves no gap at any edge. Example:
     * width 240 with 32-pixel cells gives 10 columns.
     */
    public static void drawTiled(Graphics g, Image image, int cellWidth, int cellHeight, int width, int height, int offsetX, int offsetY) {
        int columns = width / cellWidth + 3;
        int rows = height / cellHeight + 3;
        int top = -cellHeight;

        for (int row = 0; row < rows; ++row) {
            int left = 0;

            for (int column = 0; column < columns; ++column) {
                GfxUtil.drawImage(g, image, left + column * cellWidth - offsetX, top + row * cellHeight + offsetY);
            }
        }

    }

    /**
     * Loads a stage's scene one step at a time: steps 2, 4 and 6 load the main sprite, spriteA and
     * then spriteB or spriteC, and other steps below 7 only record the stage. Stages come in pairs
     * 0-1, 2-3 and 4-5 that share sprites; the odd stage of a pair loads no image for frame 0,
     * which drawStage paints only in the even stage. All three loading steps must have run before
     * drawStage.
     */
    public static void setStage(int newStage, int step) {
        // A step of 7 or more returns before stage is stored.
        if (step >= 7) {
            return;
        }

        stage = newStage;
        switch (newStage) {
            case 0:
            case 1:
                switch (step) {
                    case 2:
                        mainSprite = new TileSet(61, null, 46, false);
                        // Only slots 0 and 1 get images, the two main-sprite tiles drawStage
                        // paints in stages 0 and 1.
                        Image[] frames = new Image[2];
                        if (newStage != 1) {
                            frames[0] = GfxUtil.loadImage(65, 46);
                        }

                        frames[1] = GfxUtil.loadImage(64, 46);
                        mainSprite.frames = frames;
                        spriteWidth = mainSprite.tileWidth;
                        spriteHeight = mainSprite.tileHeight;
                        // Columns 4 and 5 of a frameData row are the x and y offsets that
                        // drawStage also uses for its anchor points.
                        slotX = mainSprite.frameData[7][4];
                        slotY = mainSprite.frameData[7][5];
                        return;
                    case 4:
                        spriteA = new TileSet(62, 66, 46);
                        return;
                    case 6:
                        spriteB = new TileSet(63, 67, 46);
                        return;
                    default:
                        return;
                }
            case 2:
            case 3:
                switch (step) {
                    case 2:
                        mainSprite = new TileSet(68, null, 47, false);
                        // Eight slots, filled at 0, 2 and 7, the main-sprite tiles drawStage
                        // paints in stages 2 to 5.
                        Image[] frames = new Image[8];
                        if (newStage != 3) {
                            frames[0] = GfxUtil.loadImage(71, 47);
                        }

                        frames[2] = GfxUtil.loadImage(70, 47);
                        frames[7] = GfxUtil.loadImage(72, 47);
                        mainSprite.frames = frames;
                        spriteWidth = mainSprite.tileWidth;
                        spriteHeight = mainSprite.tileHeight;
                        slotX = mainSprite.frameData[8][4];
                        slotY = mainSprite.frameData[8][5];
                        return;
                    case 4:
                        spriteA = new TileSet(69, 73, 47);
                        return;
                    case 6:
                        // Stages 2 to 5 load spriteC where stages 0 and 1 load spriteB, with the
                        // same arguments in both pairs.
                        spriteC = new TileSet(57, 60, 45);
                        return;
                    default:
                        return;
                }
            case 4:
            case 5:
                switch (step) {
                    case 2:
                        mainSprite = new TileSet(74, null, 48, false);
                        Image[] frames = new Image[8];
                        if (newStage != 5) {
                            frames[0] = GfxUtil.loadImage(77, 48);
                        }

                        frames[2] = GfxUtil.loadImage(76, 48);
                        frames[7] = GfxUtil.loadImage(78, 48);
                        mainSprite.frames = frames;
                        spriteWidth = mainSprite.tileWidth;
                        spriteHeight = mainSprite.tileHeight;
                        slotX = mainSprite.frameData[8][4];
                        slotY = mainSprite.frameData[8][5];
                        return;
                    case 4:
                        spriteA = new TileSet(75, 79, 48);
                        return;
                    case 6:
                        spriteC = new TileSet(57, 60, 45);
                        return;
                    default:
                        return;
                }
            default:
        }
    }

    /**
     * Paints the stage chosen by setStage at x, y. Even stages paint main tile 0 first and fall
     * through into the next case, whose stage test keeps the shared layers from being painted
     * twice; odd stages skip tile 0. Animated sprites are placed at anchor points taken from
     * columns 4 and 5 of mainSprite.frameData rows and added to x and y.
     */
    public static void drawStage(Graphics g, int x, int y) {
        switch (stage) {
            case 0:
                mainSprite.paintTile(g, 0, x, y);
                mainSprite.paintTile(g, 1, x, y);
            case 1:
                if (stage == 1) {
                    mainSprite.paintTile(g, 1, x, y);
                }

                // The animation advances on every fourth frame.
                if ((GameController.frameCount & 3) <= 0) {
                    ++spriteIndexA;
                    ++spriteIndexB;
                }

                // The index is wrapped after it advances so it stays below the tile count;
                // tileCount - 1 + 1 equals tileCount, so 4 tiles cycle 0 to 3.
                spriteIndexA %= spriteA.tileCount - 1 + 1;
                spriteIndexB %= spriteB.tileCount - 1 + 1;
                spriteA.paintTile(g, spriteIndexA, x + mainSprite.frameData[5][4], y + mainSprite.frameData[5][5]);
                spriteA.paintTile(g, spriteIndexA, x + mainSprite.frameData[6][4], y + mainSprite.frameData[6][5]);
                spriteB.paintTile(g, spriteIndexB, x + mainSprite.frameData[2][4], y + mainSprite.frameData[2][5]);
                spriteB.paintTile(g, spriteIndexB, x + mainSprite.frameData[3][4], y + mainSprite.frameData[3][5]);
                spriteB.paintTile(g, spriteIndexB, x + mainSprite.frameData[4][4], y + mainSprite.frameData[4][5]);
                break;
            case 2:
                mainSprite.paintTile(g, 0, x, y);
                // spriteA is painted between main tiles 0 and 2, so tile 2 lies over it.
                spriteA.paintTile(g, spriteIndexA, x + mainSprite.frameData[1][4], y + mainSprite.frameData[1][5]);
                mainSprite.paintTile(g, 2, x, y);
            case 3:
                if (stage == 3) {
                    spriteA.paintTile(g, spriteIndexA, x + mainSprite.frameData[1][4], y + mainSprite.frameData[1][5]);
                    mainSprite.paintTile(g, 2, x, y);
                }

                if ((GameController.frameCount & 3) <= 0) {
                    ++spriteIndexA;
                    ++spriteIndexB;
                }

                spriteIndexA %= spriteA.tileCount - 1 + 1;
                // In stages 2 to 5 spriteIndexB wraps by spriteC's tile count, since spriteC is
                // the sprite drawn with it here.
                spriteIndexB %= spriteC.tileCount - 1 + 1;
                mainSprite.paintTile(g, 7, x, y);
                spriteA.paintTile(g, spriteIndexA, x + mainSprite.frameData[6][4], y + mainSprite.frameData[6][5]);
                spriteC.paintTile(g, spriteIndexB, x + mainSprite.frameData[3][4], y + mainSprite.frameData[3][5]);
                spriteC.paintTile(g, spriteIndexB, x + mainSprite.frameData[4][4], y + mainSprite.frameData[4][5]);
                spriteC.paintTile(g, spriteIndexB, x + mainSprite.frameData[5][4], y + mainSprite.frameData[5][5]);
                break;
            case 4:
                mainSprite.paintTile(g, 0, x, y);
                spriteA.paintTile(g, spriteIndexA, x + mainSprite.frameData[1][4], y + mainSprite.frameData[1][5]);
                mainSprite.paintTile(g, 2, x, y);
            case 5:
                if (stage == 5) {
                    spriteA.paintTile(g, spriteIndexA, x + mainSprite.frameData[1][4], y + mainSprite.frameData[1][5]);
                    mainSprite.paintTile(g, 2, x, y);
                }

                if ((GameController.frameCount & 3) <= 0) {
                    ++spriteIndexA;
                    ++spriteIndexB;
                }

                spriteIndexA %= spriteA.tileCount - 1 + 1;
                spriteIndexB %= spriteC.tileCount - 1 + 1;
                mainSprite.paintTile(g, 7, x, y);
                spriteA.paintTile(g, spriteIndexA, x + mainSprite.frameData[6][4], y + mainSprite.frameData[6][5]);
                spriteC.paintTile(g, spriteIndexB, x + mainSprite.frameData[3][4], y + mainSprite.frameData[3][5]);
                spriteC.paintTile(g, spriteIndexB, x + mainSprite.frameData[4][4], y + mainSprite.frameData[4][5]);
                spriteC.paintTile(g, spriteIndexB, x + mainSprite.frameData[5][4], y + mainSprite.frameData[5][5]);
            default:
        }
    }

    /**
     * Takes the height first: "height" is reduced by the screen insets and gives the vertical size,
     * "width" gives the horizontal one. gamePanel gets a 5% margin, and contentX, contentY and
     * contentWidth are then moved inside its frame: the frame tile widths are subtracted so the
     * menu sits inside the border. The top 20% of the inner height is kept for the HUD row
     * (hudHeight), followed by a 3% gap.
     */
    public static void layoutPanels(int height, int width) {
        // Example with width 240, height 320 and no insets: contentX 12, contentY 16, available
        // drops from 320 to 288 and contentWidth is 216, before the frame sizes are taken off.
        int available = height - GfxUtil.getBottomInset() - GfxUtil.getTopInset();
        contentX = width * 5 / 100;
        contentY = available * 5 / 100;
        available -= contentY << 1;
        contentWidth = width - (contentX << 1);
        gamePanel.layout(contentX, contentY, contentWidth, available);
        // Tiles 6 and 7 give the left and right frame widths; the widths of tiles 4 and 5 are
        // taken off the top and the height.
        contentX += frameTiles.getTileWidth(6);
        contentY += frameTiles.getTileWidth(4);
        contentWidth -= frameTiles.getTileWidth(6) + frameTiles.getTileWidth(7);
        available -= frameTiles.getTileWidth(4) + frameTiles.getTileWidth(5);
        hudHeight = available * 20 / 100;
        int gap = available * 3 / 100;
        int menuX = contentX + contentWidth * 3 / 100;
        int menuY = contentY + hudHeight + gap;
        // menuWidth is the screen width less menuX on each side, so the menu is centered on the
        // screen rather than in the content area.
        int menuWidth = width - (menuX << 1);
        int menuHeight = available - hudHeight - gap;
        mainMenu.setBounds(menuX, menuY, menuWidth, menuHeight);
        // The menu and the hint text get the same bounds; paint draws only one of them in any
        // state.
        hintTextBox.setBounds(menuX, menuY, menuWidth, menuHeight);
    }

    public static void setCell(int row, int col, byte value) {
        // Box number for row 4, column 7: 3*1 + 2 = 5. The old value's counts go down and the new
        // value's go up, so a cell in row 4 going from 3 to 7 lowers rowUsed[4][3] and raises
        // rowUsed[4][7]. value must lie in 0 to 9, the width of each count row.
        int box = 3 * (row / 3) + col / 3;
        byte old = board[row][col];
        rowUsed[row][old]--;
        colUsed[col][old]--;
        boxUsed[box][old]--;
        board[row][col] = value;
        rowUsed[row][value]++;
        colUsed[col][value]++;
        boxUsed[box][value]++;
    }

    public static void setNote(int row, int col, byte value) {
        notes[row][col] = value;
    }

    public static byte getNote(int row, int col) {
        return notes[row][col];
    }

    public static byte getCell(int row, int col) {
        return board[row][col];
    }

    /**
     * Steps must run in order. Step 0 creates texts, mainMenu and hintTextBox, which step 2 uses. Step 2
     * creates gamePanel and frameTiles, which layoutPanels needs. Steps 4 to 10 load the
     * images used by drawHud and drawTimer.
     */
    public static void initResources(int step) {
        // Odd steps and steps above 10 do nothing.
        switch (step) {
            case 0:
                texts = GfxUtil.getGameFont();
                mainMenu = new MainMenu();
                hintTextBox = new ScrollText(texts);
                return;
            case 2:
                if (frameTiles == null) {
                    frameTiles = new TileSet(10, 13, 11);
                }

                if (gamePanel == null) {
                    gamePanel = new FramedPanel();
                }

                separatorImage = GfxUtil.loadImage(32, 11);
                gamePanel.setBackgroundColor(20641);
                gamePanel.setFrame(frameTiles);
                hintTextBox.alignment = 4;
                // The menu lists text 59 and the two hint labels; handleKey treats cursor 0, 1 and
                // 2 as these items, so hintLabel1 and hintLabel2 must be set before this step.
                mainMenu.initWithIds(texts, new int[]{59, hintLabel1, hintLabel2}, 0, 0, 100, 100, 4, 1, true, false);
                texts.setSeparator(separatorImage);
                return;
            case 4:
                coinIcon = GfxUtil.loadImage(33, 11);
                coinIconWidth = GfxUtil.getImageWidth(coinIcon);
                coinIconHeight = GfxUtil.getImageHeight(coinIcon);
                return;
            case 6:
                boxMiddle = GfxUtil.loadImage(26, 11);
                GfxUtil.getImageWidth(boxMiddle);
                boxMiddleHeight = GfxUtil.getImageHeight(boxMiddle);
                return;
            case 8:
                boxLeftCap = GfxUtil.loadImage(27, 11);
                boxRightCap = GfxUtil.loadImage(28, 11);
                boxCapWidth = GfxUtil.getImageWidth(boxLeftCap);
                GfxUtil.getImageHeight(boxLeftCap);
                return;
            case 10:
                timerFrame = GfxUtil.loadImage(58, 45);
                timerDigits = GfxUtil.loadImage(59, 45);
                break;
            default:
                break;
        }

    }

    /**
     * Stores the state and, for the menu (1) or a hint (6, 7), prepares the screen; any other
     * state is only stored.
     */
    public static void setState(int newState) {
        state = newState;
        switch (state) {
            case 1:
                // State 1 also puts the menu cursor on the first item, then falls through to the
                // shared setup.
                mainMenu.cursor = 0;
            case 6:
            case 7:
                // An item whose hint costs more than the current coins is marked with 1.
                if (coins < hintCost1) {
                    mainMenu.itemMarked[1] = 1;
                }

                if (coins < hintCost2) {
                    mainMenu.itemMarked[2] = 1;
                }

                gamePanel.visible = true;
                GfxUtil.setSoftKeys(3, 0);
            default:
        }
    }

    public static int handleKey(int key, int scrollKey) {
        // Returns 0 when nothing happened and a nonzero code otherwise, with message telling the
        // caller which outcome applies; state itself is not changed here. The menu reads its own
        // key from GfxUtil.getPolledKey, while key is only tested for fixed codes.
        int result = 0;
        switch (state) {
            case 1:
                // Keys -6 and 6001 leave the menu with message 0 and result 1; a menu selection
                // handled below in the same call can overwrite both.
                if (key == -6 || key == 6001) {
                    message = 0;
                    result = 1;
                }

                // Cursor 0 gives result 25. Cursor 1 or 2 opens that hint only when coins reach
                // its price, setting its text and laying the panels out again; otherwise the
                // selection returns nothing.
                if (mainMenu.handleKey(GfxUtil.getPolledKey()) == 1) {
                    switch (mainMenu.cursor) {
                        case 0:
                            message = 0;
                            result = 25;
                            break;
                        case 1:
                            if (coins >= hintCost1) {
                                hintTextBox.text = hintText1;
                                layoutPanels(GfxUtil.getLayoutHeight(), GfxUtil.getLayoutWidth());
                                message = 6;
                                result = 1;
                            }
                            break;
                        case 2:
                            if (coins >= hintCost2) {
                                hintTextBox.text = hintText2;
                                layoutPanels(GfxUtil.getLayoutHeight(), GfxUtil.getLayoutWidth());
                                message = 7;
                                result = 1;
                            }
                    }
                }
                break;
            case 6:
            case 7:
                // scrollKey only scrolls the hint text.
                hintTextBox.updateScroll(scrollKey);
                // Keys -7 and -5 confirm: the shown hint's price is taken from coins without a
                // second check here, the check having been made in state 1. Keys -6 and 6001 below
                // leave with message 1 at no cost.
                if (key == -7 || key == -5) {
                    if (state == 6) {
                        coins -= hintCost1;
                        message = 4;
                        result = 1;
                    } else if (state == 7) {
                        coins -= hintCost2;
                        message = 5;
                        result = 1;
                    }
                }

                if (key == -6 || key == 6001) {
                    message = 1;
                    result = 1;
                }
        }

        return result;
    }

    public static void paint(Graphics g) {
        // Nothing is drawn outside states 1, 6 and 7; the HUD comes last so it lies over the panel
        // and the menu or text.
        switch (state) {
            case 1:
                gamePanel.paint(g);
                mainMenu.paint(g);
                drawHud(g);
                break;
            case 6:
            case 7:
                gamePanel.paint(g);
                hintTextBox.paint(g);
                drawHud(g);
        }

    }

    private static void drawHud(Graphics g) {
        // Draws two HUD boxes in the top hudHeight of the content area: on the left the coin icon
        // and text 27, on the right the coin count aligned to the right edge less 3% of the screen
        // width. Each box is a left cap, a strip of boxMiddle as wide as its contents and a right
        // cap.
        int screenWidth = GfxUtil.getLayoutWidth();
        GfxUtil.getLayoutHeight();
        String label = texts.stringOf(27);
        String amount = "" + coins;
        // Row height is the taller of a text line and the coin icon plus half the cap height; the
        // row is centered in hudHeight and the boxes start a quarter cap height above its middle.
        int rowHeight = Math.max(texts.getLineHeight(), coinIconHeight) + GfxUtil.getImageHeight(boxLeftCap) / 2;
        int labelWidth = texts.measureString(label) + GfxUtil.getLineSpacing() + coinIconWidth;
        int x = contentX + screenWidth * 3 / 100;
        int textY = contentY + (hudHeight - rowHeight) / 2;
        int boxY = textY + rowHeight / 2 - GfxUtil.getImageHeight(boxLeftCap) / 4;
        GfxUtil.drawImage(g, boxLeftCap, x, boxY);
        GfxUtil.drawImageRegion(g, boxMiddle, x + boxCapWidth, boxY, 0, 0, labelWidth, boxMiddleHeight);
        GfxUtil.drawImageTransformed(g, boxRightCap, labelWidth + (x + boxCapWidth), boxY, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
        x = x + boxCapWidth;
        GfxUtil.drawImage(g, coinIcon, x, textY);
        texts.drawString(g, label, x + (GfxUtil.getLineSpacing() + coinIconWidth), textY, labelWidth, rowHeight, 8, false);
        // x is set so that two cap widths plus the amount's width end at the right margin.
        // Example: contentX 20, contentWidth 200, screen width 240 (margin 7), caps 4 wide, amount
        // 14 wide: 20 + 200 - 7 - 8 - 14 = 191.
        x = contentX + contentWidth - screenWidth * 3 / 100 - (boxCapWidth << 1) - texts.measureString(amount);
        GfxUtil.drawImage(g, boxLeftCap, x, boxY);
        GfxUtil.drawImageRegion(g, boxMiddle, x + boxCapWidth, boxY, 0, 0, texts.measureString(amount), boxMiddleHeight);
        GfxUtil.drawImageTransformed(g, boxRightCap, x + boxCapWidth + texts.measureString(amount), boxY, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
        x = x + boxCapWidth;
        texts.drawString(g, amount, x, textY, labelWidth, rowHeight, 8, false);
    }

    public static void addCoins(int amount) {
        coins += amount;
        // Only the upper limit of 99 is applied, after the amount is added.
        if (coins > 99) {
            coins = 99;
        }

    }

    /**
     * When blink is true, the box is hidden while frame counter bit 8 is set. With atBottom, y equals
     * the screen height minus the insets, so the box starts at that edge.
     */
    public static void drawMessage(Graphics g, boolean blink, String text, boolean atBottom) {
        // The box is the text width plus 2 by the line height plus 2, centered across the layout
        // width and vertically in the height left after the insets.
        int boxHeight = texts.getLineHeight() + 2;
        int boxWidth = texts.measureString(text) + 2;
        int x = (GfxUtil.getLayoutWidth() - boxWidth) / 2;
        int y = (GfxUtil.getLayoutHeight() - boxHeight - GfxUtil.getBottomInset() - GfxUtil.getTopInset()) / 2;
        if (atBottom) {
            y = GfxUtil.getLayoutHeight() - GfxUtil.getBottomInset() - GfxUtil.getTopInset();
        }

        // frameCount & 8 changes every 8 counts, so a blinking box shows for 8 counts and hides
        // for the next 8.
        if (!blink || (GameController.frameCount & 8) <= 0) {
            GfxUtil.fillRectColor(g, x, y, boxWidth, boxHeight, 16711680);
            GfxUtil.drawRectColor(g, x, y, boxWidth, boxHeight, 255);
            texts.drawString(g, text, x, y, boxWidth, boxHeight, 12, false);
        }

    }

    public static void drawTimer(Graphics g, int time) {
        // Draws the timer frame at the bottom left, above the bottom inset, and the time inside it
        // as mm:ss; hours are dropped and 0 shows 00:00. timerDigits is a strip of 11 equal cells:
        // cells 0 to 9 are picked by digit value, and cell 10 is drawn between minutes and
        // seconds.
        int pad = GfxUtil.getLayoutWidth() / 100;
        int x = GfxUtil.getLeftPad() + pad;
        int y = GfxUtil.getLayoutHeight() - GfxUtil.getImageHeight(timerFrame) - GfxUtil.getBottomInset();
        GfxUtil.drawImage(g, timerFrame, x, y);
        int digitWidth = GfxUtil.getImageWidth(timerDigits) / 11;
        int digitHeight = GfxUtil.getImageHeight(timerDigits);
        // The separator sits 80% of a cell from its neighbours, so their cells overlap.
        int spacing = digitWidth * 80 / 100;
        int seconds = 0;
        int minutes = 0;
        if (time != 0) {
            seconds = time % 3600;
            minutes = seconds / 60;
            seconds %= 60;
        }

        // digits are drawn right to left, starting with the last seconds digit
        x = x + (GfxUtil.getImageWidth(timerFrame) - (GfxUtil.getImageWidth(timerFrame) - (digitWidth * 3 + (spacing << 1))) / 2 - digitWidth);
        // The line above puts x at the last digit's left edge with the group, 3 cell widths plus 2
        // spacings wide, centered in the frame; with cell 10, spacing 8 and frame 60 the group is
        // 46 wide and spans frame left + 7 to + 53. This line centers the digits vertically.
        y += (GfxUtil.getImageHeight(timerFrame) - digitHeight) / 2;
        int units = seconds % 10;
        int tens = seconds / 10;
        GfxUtil.drawImageRegion(g, timerDigits, x, y, units * digitWidth, 0, digitWidth, digitHeight);
        x -= digitWidth;
        GfxUtil.drawImageRegion(g, timerDigits, x, y, tens * digitWidth, 0, digitWidth, digitHeight);
        x -= spacing;
        GfxUtil.drawImageRegion(g, timerDigits, x, y, digitWidth * 10, 0, digitWidth, digitHeight);
        x -= spacing;
        units = minutes % 10;
        tens = minutes / 10;
        GfxUtil.drawImageRegion(g, timerDigits, x, y, units * digitWidth, 0, digitWidth, digitHeight);
        x -= digitWidth;
        GfxUtil.drawImageRegion(g, timerDigits, x, y, tens * digitWidth, 0, digitWidth, digitHeight);
    }

    public static boolean isSolved() {
        // Counts each cell that is empty or fails isCellValid and reports true only when none
        // does; an empty cell may count twice, which does not change the result.
        int problems = 0;

        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 9; ++col) {
                byte value = board[row][col];
                if (!isCellValid(row, col)) {
                    ++problems;
                }

                if (value == 0) {
                    ++problems;
                }
            }
        }

        return problems == 0;
    }

    public static boolean isCellValid(int row, int col) {
        // Checks by counts rather than by scanning: the cell is valid when its value occurs at
        // most once in its row, column and box. For an empty cell the count of 0 is used, so it
        // fails when another empty cell shares its row, column or box.
        byte value = board[row][col];
        if (rowUsed[row][value] > 1) {
            return false;
        } else if (colUsed[col][value] > 1) {
            return false;
        } else {
            int box = 3 * (row / 3) + col / 3;
            return boxUsed[box][value] <= 1;
        }
    }

    public static void generatePuzzle(int index, int difficulty) {
        // All tables are replaced by new zeroed arrays, dropping any previous puzzle.
        givens = new byte[9][9];
        board = new byte[9][9];
        notes = new byte[9][9];
        rowUsed = new byte[9][10];
        colUsed = new byte[9][10];
        boxUsed = new byte[9][10];

        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Setting a cell to 0 lowers and then raises the count of 0 for that cell, so
                // every count stays 0.
                setCell(row, col, (byte) 0);
                setNote(row, col, (byte) 0);
            }
        }

        for (int i = 0; i < 9; ++i) {
            for (byte digit = 1; digit < 10; ++digit) {
                rowUsed[i][digit] = 0;
                colUsed[i][digit] = 0;
                boxUsed[i][digit] = 0;
            }
        }

        byte[] data = ResourceReader.loadBytes(56, 45);
        byte[] givenBytes = new byte[81];
        byte[] boardBytes = new byte[81];
        int count = 0;
        int puzzle = 0;
        // Difficulty 0 uses index as is, 1 adds 30 and 2 adds 100; any other difficulty reads
        // record 0. Example: difficulty 1 with index 5 gives record 35.
        if (difficulty == 2) {
            puzzle = index + 100;
        } else if (difficulty == 1) {
            puzzle = index + 30;
        } else if (difficulty == 0) {
            puzzle = index;
        }

        // records are 83 bytes apart and hold 81 cells; the board records follow 12450 bytes later
        for (int i = puzzle * 83; i < (puzzle + 1) * 83 - 2; ++i) {
            // For record 35 the cells are bytes 2905 to 2985 and the board copy starts at 15355;
            // 12450 is 150 records of 83 bytes.
            givenBytes[count] = data[i];
            boardBytes[count] = data[i + 12450];
            ++count;
        }

        String givenText = new String(givenBytes);
        String boardText = new String(boardBytes);
        int length = boardText.length();
        int col = 0;
        int row = 0;

        for (int i = 0; i < length; ++i) {
            // Each character maps to its position in the lookup string: a space gives 0 and '1' to
            // '9' give 1 to 9, so the data must hold only these; any other character gives -1.
            byte value = (byte) " 123456789".indexOf(boardText.charAt(i));
            byte given = (byte) " 123456789".indexOf(givenText.charAt(i));
            // Board digits go through setCell so the count tables match; givens are stored
            // directly.
            setCell(row, col, value);
            givens[row][col] = given;
            ++col;
            if (col > 8) {
                col = 0;
                ++row;
            }
        }

        // Runs after the board is filled, so it tags every non-empty board cell.
        markGivens();
    }

    public static void loadGivens(int index, int difficulty) {
        // Rereads only the given digits of a record into the existing givens array, with the same
        // record numbering as generatePuzzle; givens must already exist, as after generatePuzzle,
        // and board and the count tables are left untouched.
        byte[] data = ResourceReader.loadBytes(56, 45);
        byte[] givenBytes = new byte[81];
        int count = 0;
        int puzzle = 0;
        if (difficulty == 2) {
            puzzle = index + 100;
        } else if (difficulty == 1) {
            puzzle = index + 30;
        } else if (difficulty == 0) {
            puzzle = index;
        }

        for (int i = puzzle * 83; i < (puzzle + 1) * 83 - 2; ++i) {
            givenBytes[count] = data[i];
            ++count;
        }

        String givenText = new String(givenBytes);
        int length = givenText.length();
        int col = 0;
        int row = 0;

        for (int i = 0; i < length; ++i) {
            byte value = (byte) " 123456789".indexOf(givenText.charAt(i));
            givens[row][col] = value;
            ++col;
            if (col > 8) {
                col = 0;
                ++row;
            }
        }

    }

    private static void markGivens() {
        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 9; ++col) {
                if (board[row][col] != 0) {
                    setNote(row, col, (byte) 2);
                }
            }
        }

    }

    protected static void loadTileImage() {
        // Must run before advanceScroll, whose modulo divides by the tile size.
        tileImage = GfxUtil.loadImage(19, 11);
        tileWidth = GfxUtil.getImageWidth(tileImage);
        tileHeight = GfxUtil.getImageHeight(tileImage);
    }

    protected static void advanceScroll() {
        fgOffsetX = (fgOffsetX + 2) % tileWidth;
        fgOffsetY = (fgOffsetY + 2) % tileHeight;
        bgOffsetX = (bgOffsetX + 1) % tileWidth;
        bgOffsetY = (bgOffsetY + 1) % tileHeight;
    }

    protected static void drawScroll(Graphics g, int width, int height) {
        // The slower layer is drawn first and the faster one over it, both from the same image.
        drawTiled(g, tileImage, tileWidth, tileHeight, width, height, bgOffsetX, bgOffsetY);
        drawTiled(g, tileImage, tileWidth, tileHeight, width, height, fgOffsetX, fgOffsetY);
    }

    protected static void releaseTile() {
        // Drops only the image reference; tileWidth and tileHeight keep their values.
        tileImage = null;
    }
}
