/*
 * Holds the static state and logic of a coin-based Sudoku screen: it loads puzzles into a 9x9
 * board with per-row, per-column and per-box digit counts, checks for a solution, keeps ranked
 * time records, and lets the player spend coins on two paid menu options. It also paints the HUD,
 * the timer, dialogs and transition sprites. loadState must run step 0 before step 2, and steps 4,
 * 6 and 8 before paintHud draws; step 10 must run before paintTimer. setState picks the state that
 * handleKey and paint branch on, and handleKey reports what the caller should do through its
 * return value and pendingAction. Board writes that go through setCell keep the count tables in
 * step with the board.
 */
package com.DalleNex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SudokuGame {

    /**
     * Coins start at this value, and clearSlots restores it whenever a profile is cleared.
     */
    public static final int START_COINS     = 10;

    /**
     * ACTION_* values are stored in pendingAction by handleKey. handleKey also stores 1, 6 and 7,
     * which equal the STATE_* values below.
     */
    public static final int ACTION_RESUME    = 0;
    public static final int ACTION_BUY_HINT  = 4;
    public static final int ACTION_BUY_ALT   = 5;

    /**
     * state holds one of these values. setState, handleKey and paint act only on these three and
     * ignore any other value.
     */
    public static final int STATE_INGAME     = 1;
    public static final int STATE_MSG_BUY_HINT = 6;
    public static final int STATE_MSG_BUY_ALT  = 7;

    public static final int LEVEL_NORMAL = 0;
    public static final int LEVEL_HARD   = 1;
    public static final int LEVEL_AI     = 2;

    public static final int[] LEVEL_ID  = {1, 2};

    /**
     * Indexed by level, this gives how many slot ids findFreeSlot walks: 30, 70 or 50. Each count
     * fits inside the 75-flag block that each level owns in solvedPuzzles.
     */
    public static final int[] CELL_COUNTS  = {30, 70, 50};

    // cell states
    private static final int CELL_EMPTY = 0;
    private static final int CELL_GIVEN = 2;
    private static final int SIZE = 9;
    public static boolean[] levelUnlocked = new boolean[3];
    /**
     * Indexed as [game][profile][flag]. findFreeSlot reads flag level * 75 + id, so level 2 uses
     * flags 150 to 224 of the 225.
     */
    public static byte[][][] solvedPuzzles = new byte[3][3][225];
    public static int coins = START_COINS;
    // cached resources
    private static BitmapFont mFont;
    private static Image timerFrame;
    private static Image timerDigits;
    private static Image coinIcon;
    private static int coinIconWidth;
    private static int coinIconHeight;
    private static Image boxMiddle;
    private static int boxMiddleHeight;

    public static FramedPanel gamePanel;
    private static MainMenu menuWidget;
    public static ScrollText messageBox;
    /**
     * setState compares these costs with coins to mark unaffordable menu items. handleKey checks
     * them again before opening a purchase message and subtracts them on confirm.
     */
    public static byte hintCost;
    public static byte altCost;
    /**
     * Read only when loadState runs step 2, where they become the second and third menu ids after
     * id 59.
     */
    public static int menuValueA;
    public static int menuValueB;
    private static ScrollText messageText;
    // shared transition sprite
    private static TileSet animatedSprite;
    // sprite width
    public static int spriteWidth;
    // sprite height
    public static int spriteHeight;
    public static int anchorX;
    public static int anchorY;
    public static FramedPanel msgPanel;
    /**
     * Set by setScreen and read by paintScreen to choose which tile to draw.
     */
    private static int screenId;
    /**
     * Reset to 0 by clearSlots.
     */
    public static int tick;
    /**
     * Selects the first index of solvedPuzzles in findFreeSlot.
     */
    public static int currentGame;

    // runtime state
    private static int state;
    /**
     * Written by handleKey to tell the caller what to do next. It holds 0, 4 or 5 from ACTION_*,
     * or 1, 6 or 7, which match STATE_INGAME and the two message states.
     */
    public static int pendingAction;
    // board [row][col] = 0~9
    public static byte[][] board;
    /**
     * Filled from the first data block of a record by loadPuzzle and loadGivens. Unlike board, it
     * has no count tables.
     */
    public static byte[][] puzzle;
    // status board    [row][col] = EMPTY/GIVEN
    public static byte[][] playerEntries;
    // digit count [row][digit]
    public static byte[][] rowCounts;
    // digit count [col][digit]
    public static byte[][] colCounts;
    // digit count [box][digit]  (box = (row/3)*3 + col/3)
    public static byte[][] boxCounts;
    private static Image boxLeftCap;
    private static Image boxRightCap;
    private static int boxCapWidth;
    private static int hudHeight;
    private static int contentX;
    private static int contentY;
    private static int contentWidth;
    private static Image headerImage;
    public static char[] hintText;
    public static char[] altText;
    public static char[] dialogText;
    public static int selectedIndex;
    public static int lastKey;
    public static int lastAction;

    public static void showMessage(char[] text, int x, int y, int w, int h, boolean drawFrame) {
        // Each call replaces messageText and msgPanel with new objects, and the panel takes the
        // text as its label.
        messageText = new ScrollText(GfxUtil.getGameFont(), text, x, y, w, h, 4);
        messageText.setScrollBarStyle(true, 0x0004, 0x0002, 0xE8AA6F, 0x5A2510);

        msgPanel = new FramedPanel();
        msgPanel.layout(x, y, w, h);
        msgPanel.setBackgroundColor(0x50A1);
        msgPanel.setOutlineColor(0x681668);
        msgPanel.setLabel(messageText);
    }

    public static char[] formatText(BitmapFont font, char[] encoded, int[] intParams, int defaultInt,
                                 String[] strParams, String defaultStr) {
        // The encoded text is first turned into a String, so the scan runs on plain characters and
        // the result is encoded back at the end.
        StringBuffer sb = new StringBuffer(font.toStr(encoded));
        String curStr = defaultStr;
        int curInt = defaultInt;
        int intIdx = 0, strIdx = 0;
        for (int i = 0; i < sb.length(); i++) {
            char ch = sb.charAt(i);
            if (ch == '[') {
                // At each '[' the current values refresh from the next unused parameter. Once a
                // parameter array is used up, or is null, the last value (or the default) is
                // reused. Example: text "Best [h, try [a" with ints {125, 3} becomes "Best 02:05,
                // try 3".
                if (intParams != null && intIdx < intParams.length) curInt = intParams[intIdx];
                if (strParams != null && strIdx < strParams.length) curStr = strParams[strIdx];
                // The token is only the '[' and the code letter; no closing bracket is consumed.
                char cmd = sb.charAt(i + 1);
                StringBuffer sub = new StringBuffer(255);
                switch (cmd) {
                case 'a':
                    sub.append(curInt + "");
                    intIdx++;
                    break;
                case 'h': { // time: MM:SS
                    sub.append(formatTime(curInt) + "");
                    intIdx++;
                    break;
                }
                case 'b':
                    sub.append("-");
                    sub.append(curInt + "");
                    intIdx++;
                    break;
                case 'z':
                    sub.append(curStr);
                    strIdx++;
                    break;
                case 'g': { // time: HH:MM:SS
                    // Example: 3725 gives hours 1, minutes 2 and seconds 5, written as "01:02:05".
                    // Hours take two digits only while below 100.
                    int hours = curInt / 3600;
                    int minutes = (curInt % 3600) / 60;
                    int seconds = curInt % 60;
                    sub.append("" + hours / 10 + hours % 10 + ":" + minutes / 10 + minutes % 10
                            + ":" + seconds / 10 + seconds % 10);
                    intIdx++;
                    break;
                }
                default:
                    break;
                }
                // Unknown codes leave the "[x" pair in place. With a known code the two marker
                // characters are replaced, and i moves to the last inserted character, so the scan
                // goes on at the character right after the inserted text.
                if (sub.length() != 0) {
                    sb.deleteCharAt(i);
                    sb.deleteCharAt(i);
                    sb.insert(i, sub);
                    i += sub.toString().length() - 1;
                }
            }
        }
        return font.toChars(sb.toString());
    }

    /**
     * Sets every level to locked and resets the records of games 0 to 2, then clears the slot
     * flags of profiles 0, 1 and 2.
     */
    public static void resetLevels() {
        for (int i = 0; i < levelUnlocked.length; i++) {
            levelUnlocked[i] = false;
        }
        for (int game = 0; game <= 2; game++) {
            for (int difficulty = 0; difficulty < 3; difficulty++) {
                for (int entry = 0; entry < 5; entry++) {
                    // Only the odd (time) entries are overwritten; the profile entries keep their
                    // values. Any real time below this value then ranks ahead under insertRecord's
                    // strict comparison.
                    GameData.highScores[game][difficulty][(entry << 1) + 1] = 86400;  // 24:00:00
                }
            }
        }
        clearSlots(0);
        clearSlots(1);
        clearSlots(2);
    }

    /**
     * Clears all 225 flags of {@code profile} (75 for each level, as findFreeSlot reads them) in
     * each of the three tables. It also resets coins and tick, so clearing any single profile
     * restarts the coin balance.
     */
    public static void clearSlots(int profile) {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 225; j++) {
                SudokuGame.solvedPuzzles[i][profile][j] = 0;
            }
        }
        coins = START_COINS;
        tick = 0;
    }

    /**
     * Each record list holds five pairs of (profile, time), sorted by ascending time. A new time
     * goes before the first pair that is strictly slower, and later pairs shift down one place so
     * the slowest pair falls off. A time equal to an existing one goes after it.
     */
    public static void insertRecord(int game, int time, int level) {
        // Example with times 10, 20, 30, 40, 50 and a new time of 25: the first slower pair is at
        // index 4. After the shift the times read 10, 20, 25, 30, 40, and the pair holding 50 is
        // dropped. If no stored time is slower, the loop ends without a change.
        for (int i = 0; i < 10; i += 2) {
            int slotTime = GameData.highScores[game][level][i + 1];
            int displaced = 0;
            if (slotTime > time) {
                // The new pair is carried down the list, swapping with each pair in turn, so each
                // old pair moves one place toward the end.
                int carriedTime = time;
                int carriedProfile = GameData.currentProfile;
                int j = i;
                while (j < 10) {
                    displaced = GameData.highScores[game][level][j];
                    GameData.highScores[game][level][j] = carriedProfile;
                    carriedProfile = displaced;
                    displaced = GameData.highScores[game][level][j + 1];
                    GameData.highScores[game][level][j + 1] = carriedTime;
                    carriedTime = displaced;
                    j += 2;
                }
                return;
            }
        }
    }

    /**
     * Hours are dropped: 3725 seconds gives 2 minutes and 5 seconds, so the result is "02:05".
     */
    public static String formatTime(int sec) {
        String res = new String("");
        int m = (sec % 3600) / 60;
        int s = sec % 60;
        res = res + "" + m / 10;
        res = res + "" + m % 10;
        res = res + ":";
        res = res + "" + s / 10;
        return res + "" + s % 10;
    }


    // Finds the next free slot from startId, wrapping around; returns startId if none is free.
    public static int findFreeSlot(int startId, int level, int profile) {
        // Example for level 1 (70 slots) with startId 68: ids 68, 69, 0, 1 and so on are checked
        // in that order until a zero flag is found.
        int count = CELL_COUNTS[level];
        int i = startId;
        for (int s = 0; s < count; s++) {
            // Flags are read for the current game, and the id returned is the slot id, not the raw
            // flag index.
            if (solvedPuzzles[currentGame][profile][level * 75 + i] == CELL_EMPTY) return i;
            i++;
            i %= count;
        }
        return startId;
    }

    public static void paintRect(Graphics g, int color, int w, int h) {
        GfxUtil.fillRectColor(g, 0, 0, w, h, color);
    }

    // =========================================================================
    // Lifecycle
    // =========================================================================

    public static void setScreen(int screen, int step) {
        // Steps 7 and above are ignored, and screenId stays unchanged.
        if (step >= 7) return;
        screenId = screen;
        switch (screen) {
            case 0:
            case 1:
                switch (step) {
                case 2:
                    animatedSprite = new TileSet(38, null, 46, false);
                    // Only one frame slot is filled: index 1 for screens 0 and 1, and index 2 for
                    // the other screens. These are the tile indices paintScreen draws.
                    Image[] frames = new Image[2];
                    frames[1] = GfxUtil.loadImage(39, 46);
                    animatedSprite.frames = frames;
                    spriteWidth = animatedSprite.tileWidth;
                    spriteHeight = animatedSprite.tileHeight;
                    // The anchor comes from fields 4 and 5 of a fixed frameData row: row 7 for
                    // screens 0 and 1, and row 8 for screens 2 to 5.
                    anchorX = animatedSprite.frameData[7][4];
                    anchorY = animatedSprite.frameData[7][5];
                break;
                default:
                    break;
                }
                break;
            case 2:
            case 3:
                switch (step) {
                case 2:
                    animatedSprite = new TileSet(40, null, 47, false);
                    Image[] frames = new Image[8];
                    frames[2] = GfxUtil.loadImage(41, 47);
                    animatedSprite.frames = frames;
                    spriteWidth = animatedSprite.tileWidth;
                    spriteHeight = animatedSprite.tileHeight;
                    anchorX = animatedSprite.frameData[8][4];
                    anchorY = animatedSprite.frameData[8][5];
                break;
                default:
                    break;
                }
                break;
            case 4:
            case 5:
                switch (step) {
                case 2:
                    animatedSprite = new TileSet(42, null, 48, false);
                    Image[] frames = new Image[8];
                    frames[2] = GfxUtil.loadImage(43, 48);
                    animatedSprite.frames = frames;
                    spriteWidth = animatedSprite.tileWidth;
                    spriteHeight = animatedSprite.tileHeight;
                    anchorX = animatedSprite.frameData[8][4];
                    anchorY = animatedSprite.frameData[8][5];
                break;
                default:
                    break;
                }
                break;
            default:
                break;
        }
    }

    public static void paintScreen(Graphics g, int x, int y) {
        // Each screen draws its tile once. Screens 0, 2 and 4 draw and then fall into the next
        // case, where the screenId check breaks out. Screens 1, 3 and 5 enter directly and draw
        // there. This relies on setScreen having loaded animatedSprite at step 2.
        switch (screenId) {
        case 0:
            animatedSprite.paintTile(g, 1, x, y);
        case 1: // fall through
            if (screenId != 1) break;
            animatedSprite.paintTile(g, 1, x, y);
            break;
        case 2:
            animatedSprite.paintTile(g, 2, x, y);
        case 3:
            if (screenId != 3) break;
            animatedSprite.paintTile(g, 2, x, y);
            break;
        case 4:
            animatedSprite.paintTile(g, 2, x, y);
        case 5:
            if (screenId != 5) break;
            animatedSprite.paintTile(g, 2, x, y);
            break;
        default:
            break;
        }
    }

    public static void layout(int height, int width) {
        // Example with width 240, height 320 and both insets 20: usable height 280, contentX 12,
        // contentY 14, content 216 by 252, hudHeight 50, gap 7. The menu then sits at (18, 71)
        // with size 204 by 195.
        int bottomInset = GfxUtil.getBottomInset();
        int topInset = GfxUtil.getTopInset();
        int usableHeight = height - bottomInset - topInset;
        contentX = width * 5 / 100;
        contentY = usableHeight * 5 / 100;
        int contentHeight = usableHeight - contentY * 2;
        contentWidth = width - contentX * 2;
        // gamePanel and menuWidget must already exist, from loadState steps 2 and 0, or this call
        // fails.
        gamePanel.layout(contentX, contentY, contentWidth, contentHeight);
        hudHeight = contentHeight * 20 / 100;
        int gap = contentHeight * 3 / 100;
        int menuX = contentX + contentWidth * 3 / 100;
        int menuY = contentY + hudHeight + gap;
        // The width is measured from both sides of the full width, so the menu keeps a matching
        // margin on the right.
        int menuWidth = width - menuX * 2;
        int menuHeight = contentHeight - hudHeight - gap;
        menuWidget.setBounds(menuX, menuY, menuWidth, menuHeight);
        // The menu and the message box get the same rectangle, because paint shows only one of
        // them in each state.
        messageBox.setBounds(menuX, menuY, menuWidth, menuHeight);
    }

    // =========================================================================
    // State machine
    // =========================================================================

    protected static void onStart() {}
    protected static void onPause() {}
    protected static void onResume() {}
    protected static void onStop() {}

    public static void loadState(int state) {
        // Each step loads one group of resources. Step 2 uses mFont, menuWidget and messageBox, so
        // step 0 must come first.
        switch (state) {
        case 0:
            mFont = GfxUtil.getGameFont();
            menuWidget = new MainMenu();
            messageBox = new ScrollText(mFont);
            break;
        case 10:
            timerFrame = GfxUtil.loadImage(36, 45);
            timerDigits = GfxUtil.loadImage(37, 45);
            break;
        case 8:
            boxLeftCap = GfxUtil.loadImage(12, 11);
            boxRightCap = GfxUtil.loadImage(13, 11);
            boxCapWidth = GfxUtil.getImageWidth(boxLeftCap);
            break;
        case 6:
            boxMiddle = GfxUtil.loadImage(11, 11);
            boxMiddleHeight = GfxUtil.getImageHeight(boxMiddle);
            break;
        case 4:
            coinIcon = GfxUtil.loadImage(18, 11);
            coinIconWidth = GfxUtil.getImageWidth(coinIcon);
            coinIconHeight = GfxUtil.getImageHeight(coinIcon);
            break;
        case 2:
            // The panel is created only once, so repeating step 2 keeps it and only resets its
            // colours.
            if (gamePanel == null) {
                gamePanel = new FramedPanel();
            }
            headerImage = GfxUtil.loadImage(17, 11);
            gamePanel.setBackgroundColor(0x50A1);
            gamePanel.setOutlineColor(0x681668);
            messageBox.alignment = 4;
            // The menu gets three ids, whose positions match the cursor cases 0, 1 and 2 in
            // handleKey.
            menuWidget.initWithIds(mFont, new int[] { 59, menuValueA, menuValueB }, 0, 0, 100, 100, 4, 1, true, false);
            mFont.setSeparator(headerImage);
            break;
        default:
            break;
        }
    }

    public static void setState(int state) {
        SudokuGame.state = state;
        switch (state) {
        case STATE_INGAME:
            // The cursor is reset only when entering STATE_INGAME. The message states keep the
            // current cursor.
            menuWidget.cursor = 0;
            // fall through
        case STATE_MSG_BUY_HINT:
        case STATE_MSG_BUY_ALT:
            // Items are only ever marked here, never unmarked. An item marked once stays marked
            // even if coins later rise above the cost.
            if (coins < hintCost) {
                menuWidget.itemMarked[1] = 1;
            }
            if (coins < altCost) {
                menuWidget.itemMarked[2] = 1;
            }
            gamePanel.visible = true;
            GfxUtil.setSoftKeys(3, 0);
            break;
        default:
            break;
        }
    }

    // =========================================================================
    // Key input
    // =========================================================================

    public static int handleKey(int key, int scrollKey) {
        // Returns 0 when nothing happened, 25 when the resume menu item was chosen, and 1 for
        // every other action.
        int result = 0;
        switch (state) {
        case STATE_INGAME:
            // This key check runs before the menu handles its key, so a menu choice in the same
            // call overwrites pendingAction and result.
            if (key == -6 || key == 6001) {
                pendingAction = ACTION_RESUME;
                result = 1;
            }
            // The menu reads the polled key from GfxUtil, not the key argument.
            int menuAction = menuWidget.handleKey(GfxUtil.getPolledKey());
            if (menuAction == 1) {
                switch (menuWidget.cursor) {
                case 0:
                    pendingAction = ACTION_RESUME;
                    result = 25;
                    break;
                case 1:
                    // With too few coins nothing happens and result stays 0. The cost is checked
                    // again here because the item mark from setState does not block the choice.
                    if (coins >= hintCost) {
                        messageBox.text = hintText;
                        // layout takes the height first.
                        layout(GfxUtil.getLayoutHeight(), GfxUtil.getLayoutWidth());
                        // 6 equals STATE_MSG_BUY_HINT, and 7 below equals STATE_MSG_BUY_ALT. Coins
                        // are not spent yet; they are subtracted only on confirmation in that
                        // state.
                        pendingAction = 6;
                        result = 1;
                    }
                    break;
                case 2:
                    if (coins >= altCost) {
                        messageBox.text = altText;
                        layout(GfxUtil.getLayoutHeight(), GfxUtil.getLayoutWidth());
                        pendingAction = 7;
                        result = 1;
                    }
                    break;
                default:
                    break;
                }
            }
            break;
        case STATE_MSG_BUY_HINT:
        case STATE_MSG_BUY_ALT:
        {
            // The scroll key is applied before the keys are checked, so the text scrolls on every
            // call in these states.
            messageBox.updateScroll(scrollKey);
            // Confirming subtracts the cost again without a fresh check, so coins fall by the cost
            // each time this branch runs.
            if (key == -7 || key == -5) {
                if (state == STATE_MSG_BUY_HINT) {
                    coins -= hintCost;
                    pendingAction = ACTION_BUY_HINT;
                    result = 1;
                } else if (state == STATE_MSG_BUY_ALT) {
                    coins -= altCost;
                    pendingAction = ACTION_BUY_ALT;
                    result = 1;
                }
            }
            // 1 equals STATE_INGAME, so backing out leaves coins untouched.
            if (key == -6 || key == 6001) {
                pendingAction = 1;
                result = 1;
                break;
            }
            break;
        }
        default:
            break;
        }
        return result;
    }

    // =========================================================================
    // Paint
    // =========================================================================

    /** Paints everything for the current state using the given Graphics. */
    public static void paint(Graphics g) {
        // Each state paints the panel first and the HUD last. Only the middle layer differs: the
        // menu in game, and the message box in the two purchase states.
        switch (state) {
        case STATE_INGAME:
            gamePanel.paint(g);
            menuWidget.paint(g);
            paintHud(g);
            break;
        case STATE_MSG_BUY_HINT:
        case STATE_MSG_BUY_ALT:
            gamePanel.paint(g);
            messageBox.paint(g);
            paintHud(g);
            break;
        default:
            break;
        }
    }

    private static void paintHud(Graphics g) {
        int w = GfxUtil.getLayoutWidth();
        // Label text comes from font string 27, and the amount is the current coin balance.
        String label = mFont.stringOf(27);
        String amount = "" + coins;
        // The row height is the taller of the text and the coin icon, plus half the cap height.
        int rowHeight = Math.max(mFont.getLineHeight(), coinIconHeight) + GfxUtil.getImageHeight(boxLeftCap) / 2;
        // The label box width makes room for the coin icon and one line spacing, so the icon and
        // text share the same middle strip.
        int labelWidth = mFont.measureString(label) + GfxUtil.getLineSpacing() + coinIconWidth;

        // Left HUD: cap + box + cap, then coin icon + label text
        int x = contentX + w * 3 / 100;
        int textY = contentY + (hudHeight - rowHeight) / 2;
        // The box is placed a quarter cap height above the row's middle, so the caps straddle the
        // text row.
        int boxY = textY + rowHeight / 2 - GfxUtil.getImageHeight(boxLeftCap) / 4;
        GfxUtil.drawImage(g, boxLeftCap, x, boxY);
        x += boxCapWidth;
        GfxUtil.drawImageRegion(g, boxMiddle, x, boxY,
                              0, 0, labelWidth, boxMiddleHeight);
        GfxUtil.drawImageTransformed(g, boxRightCap, x + labelWidth, boxY,
                             Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
        GfxUtil.drawImage(g, coinIcon, x, textY);
        x += GfxUtil.getLineSpacing() + coinIconWidth;
        mFont.drawString(g, label, x, textY, labelWidth, rowHeight, 8, false);

        // Right HUD: cap + box + cap, then coin count text
        x = contentX + contentWidth - w * 3 / 100 - boxCapWidth * 2 - mFont.measureString(amount);
        GfxUtil.drawImage(g, boxLeftCap, x, boxY);
        x += boxCapWidth;
        GfxUtil.drawImageRegion(g, boxMiddle, x, boxY,
                              0, 0, mFont.measureString(amount), boxMiddleHeight);
        GfxUtil.drawImageTransformed(g, boxRightCap, x + mFont.measureString(amount), boxY,
                             Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
        mFont.drawString(g, amount, x, textY, labelWidth, rowHeight, 8, false);
    }

    // =========================================================================
    // Actions
    // =========================================================================

    public static void addCoins(int amount) {
        // The balance is capped at 99, so 95 + 10 gives 99.
        coins += amount;
        if (coins > 99) coins = 99;
    }

    /** Draws a framed one-line message box; with blink set it shows only every other 8 frames. */
    public static void paintDialog(Graphics g, boolean blink, String text, boolean atBottom) {
        int boxHeight = mFont.getLineHeight() + 2;
        int boxWidth = mFont.measureString(text) + 2;
        // The box is centred across the full width and vertically within the height minus both
        // insets.
        int boxX = (GfxUtil.getLayoutWidth() - boxWidth) / 2;
        int boxY = (GfxUtil.getLayoutHeight() - boxHeight - GfxUtil.getBottomInset() - GfxUtil.getTopInset()) / 2;
        // With atBottom set, the box moves to the bottom edge above the margins.
        if (atBottom) boxY = GfxUtil.getLayoutHeight() - GfxUtil.getBottomInset() - GfxUtil.getTopInset();
        // When blink is set and frame counter bit 0x08 is on, the dialog is skipped; otherwise it
        // is always drawn.
        if (!blink || (GameController.frameCount & 0x08) <= 0) {
            GfxUtil.fillRectColor(g, boxX, boxY, boxWidth, boxHeight, 0xFF0000);
            GfxUtil.drawRectColor(g, boxX, boxY, boxWidth, boxHeight, 0xFF);
            mFont.drawString(g, text, boxX, boxY, boxWidth, boxHeight, 12, false);
        }
    }

    public static void paintTimer(Graphics g, int time) {
        int margin = GfxUtil.getLayoutWidth() / 100;
        int x = GfxUtil.getLineSpacing() + margin;
        // The frame sits flush above the bottom inset, one line spacing plus 1% of the width from
        // the left.
        int y = GfxUtil.getLayoutHeight() - GfxUtil.getImageHeight(timerFrame) - GfxUtil.getBottomInset();
        GfxUtil.drawImage(g, timerFrame, x, y);

        // timerDigits is a strip of 11 equal tiles: digits 0..9 followed by a separator at index 10.
        int digitWidth = GfxUtil.getImageWidth(timerDigits) / 11;
        int digitHeight = GfxUtil.getImageHeight(timerDigits);
        // Steps around the separator are 80% of a digit width, so the colon tile overlaps its
        // neighbours.
        int separatorStep = digitWidth * 80 / 100;
        int minutes = 0;
        int seconds = 0;
        if (time != 0) {
            // Hours are dropped here too, so the display always shows minutes modulo 60.
            minutes = (time % 3600) / 60;
            seconds = time % 60;
        }
        // Digits are drawn right to left, starting from the seconds ones digit. Example:
        // digitWidth 10 makes separatorStep 8 and total 46. With a frame 100 wide, the first digit
        // starts at x + 63 and the last at x + 27, so the group spans x + 27 to x + 73 and is
        // centred.
        int total = digitWidth * 3 + separatorStep * 2;
        int startX = x + (GfxUtil.getImageWidth(timerFrame) - (GfxUtil.getImageWidth(timerFrame) - total) / 2 - digitWidth);
        int startY = y + (GfxUtil.getImageHeight(timerFrame) - digitHeight) / 2;
        int ones = seconds % 10;
        int tens = seconds / 10;
        GfxUtil.drawImageRegion(g, timerDigits, startX, startY, ones * digitWidth, 0, digitWidth, digitHeight);
        startX -= digitWidth;
        GfxUtil.drawImageRegion(g, timerDigits, startX, startY, tens * digitWidth, 0, digitWidth, digitHeight);
        startX -= separatorStep;
        GfxUtil.drawImageRegion(g, timerDigits, startX, startY, digitWidth * 10, 0, digitWidth, digitHeight);
        startX -= separatorStep;
        int mOnes = minutes % 10;
        int mTens = minutes / 10;
        GfxUtil.drawImageRegion(g, timerDigits, startX, startY, mOnes * digitWidth, 0, digitWidth, digitHeight);
        startX -= digitWidth;
        GfxUtil.drawImageRegion(g, timerDigits, startX, startY, mTens * digitWidth, 0, digitWidth, digitHeight);
    }

    public static boolean isSolved() {
        // Any empty cell or any clash in a row, column or box makes the result false. Every cell
        // is checked even after the first error.
        int errors = 0;
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                byte val = getCell(r, c);
                boolean valid = isValidAt(r, c);
                if (val == CELL_EMPTY) errors++;
                if (!valid) errors++;
            }
        }
        return errors == 0;
    }

    public static boolean isValidAt(int r, int c) {
        byte digit = getCell(r, c);
        // The result depends only on the count tables, so it is correct only while board changes
        // go through setCell.
        if (rowCounts[r][digit] > 1) return false;
        if (colCounts[c][digit] > 1) return false;
        // Boxes are numbered row-major. Example: r = 4, c = 7 gives box 1 * 3 + 2 = 5.
        int b = (r / 3) * 3 + (c / 3);
        return boxCounts[b][digit] <= 1;
    }

    // =========================================================================
    // Puzzle loading
    // =========================================================================

    /** Loads puzzle {@code index} of the given difficulty (0, 1 or 2) from the puzzle resource. */
    public static void loadPuzzle(int index, int difficulty) {
        // All six arrays are created fresh, so a new puzzle never keeps counts or entries from the
        // last one.
        puzzle = new byte[SIZE][SIZE];
        board = new byte[SIZE][SIZE];
        playerEntries = new byte[SIZE][SIZE];
        rowCounts = new byte[SIZE][10];
        colCounts = new byte[SIZE][10];
        boxCounts = new byte[SIZE][10];
        // reset all cells
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                // board starts at zero, so each setCell here lowers and then raises the zero
                // counts, leaving them unchanged.
                setCell(r, c, (byte) 0);
                setEntry(r, c, (byte) 0);
            }
        }
        for (int r = 0; r < SIZE; r++) {
            for (int c = 1; c < 10; c++) {
                rowCounts[r][c] = 0;
                colCounts[r][c] = 0;
                boxCounts[r][c] = 0;
            }
        }
        // Records are numbered with normal puzzles from 0, hard from 30 and the last level from
        // 100. An unknown difficulty reads record 0.
        int record =
        difficulty == LEVEL_AI ? index + 100 :
        difficulty == LEVEL_HARD ? index + 30 :
        difficulty == LEVEL_NORMAL ? index : 0;
        // Records are 83 bytes apart, and the loop reads the first 81 bytes of each one, one per
        // cell. Example: hard index 2 is record 32, so bytes 2656 to 2736 are read.
        int offset = record * 83;
        byte[] puzzleRaw = new byte[81];
        byte[] boardRaw  = new byte[81];
        byte[] allData = ResourceReader.loadBytes(35, 45);
        int entry = 0;
        for (int i = offset; i < (record + 1) * 83 - 2; i++) {
            puzzleRaw[entry] = allData[i];
            // Board characters come from the block 12450 bytes further on, at the same record
            // offset.
            boardRaw[entry]  = allData[i + 12450];
            entry++;
        }
        String puzzleStr = new String(puzzleRaw);
        String boardStr  = new String(boardRaw);
        int totalChar = boardStr.length();
        int row = 0;
        int col = 0;
        for (int i = 0; i < totalChar; i++) {
            // Each character maps to its position in " 123456789", so a space becomes 0 (empty)
            // and '1' to '9' become 1 to 9. Cells fill row by row, 9 per row.
            byte boardDigit  = (byte) " 123456789".indexOf(boardStr.charAt(i));
            byte puzzleDigit = (byte) " 123456789".indexOf(puzzleStr.charAt(i));
            // The board goes through setCell so the count tables follow it, while puzzle is
            // written directly.
            setCell(row, col, boardDigit);
            puzzle[row][col] = puzzleDigit;
            col++;
            if (col > 8) { col = 0; row++; }
        }
        // Runs after the board is filled, so exactly the cells loaded with a digit become
        // CELL_GIVEN and the rest stay CELL_EMPTY.
        markGivens();
    }

    public static byte getEntry(int row, int col) {
        return playerEntries[row][col];
    }

    public static void setEntry(int row, int col, byte value) {
        playerEntries[row][col] = value;
    }

    public static void setCell(int row, int col, byte digit) {
        // The old digit's counts are lowered before the new digit's counts are raised. Example:
        // changing a cell from 5 to 3 lowers the count of 5 and raises the count of 3 in its row,
        // column and box. Writing the same digit again leaves all counts unchanged.
        int b = (row / 3) * 3 + (col / 3);
        byte old = getCell(row, col);
        rowCounts[row][old]--;
        colCounts[col][old]--;
        boxCounts[b][old]--;
        board[row][col] = digit;
        rowCounts[row][digit]++;
        colCounts[col][digit]++;
        boxCounts[b][digit]++;
    }

    public static byte getCell(int row, int col) {
        return board[row][col];
    }

    /** Marks non-zero board cells as GIVEN. */
    private static void markGivens() {
        for (int r = 0; r < SIZE; r++)
            for (int c = 0; c < SIZE; c++)
                if (getCell(r, c) != CELL_EMPTY)
                    setEntry(r, c, (byte) CELL_GIVEN);
    }

    /** Reloads only the puzzle array, without touching the board or entries. */
    public static void loadGivens(int index, int difficulty) {
        byte[] allData = ResourceReader.loadBytes(35, 45);
        // Records are chosen and decoded the same way as in loadPuzzle, but only the first data
        // block is read.
        int record =
        difficulty == LEVEL_AI ? index + 100 :
        difficulty == LEVEL_HARD ? index + 30 :
        difficulty == LEVEL_NORMAL ? index : 0;
        int offset = record * 83;
        byte[] givenRaw = new byte[81];
        int entry = 0;
        for (int i = offset; i < (record + 1) * 83 - 2; i++) {
            givenRaw[entry] = allData[i];
            entry++;
        }
        String givenStr = new String(givenRaw);
        int totalChar = givenStr.length();
        int row = 0;
        int col = 0;
        for (int i = 0; i < totalChar; i++) {
            byte digit = (byte) " 123456789".indexOf(givenStr.charAt(i));
            // puzzle must already exist, for example from an earlier loadPuzzle, because this
            // method does not create it.
            puzzle[row][col] = digit;
            col++;
            if (col > 8) { col = 0; row++; }
        }
    }

}
