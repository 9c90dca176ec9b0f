/*
 * Runs the game's menu screens as a state machine driven by two tables. load fetches the font and
 * images and turns the entry code into a starting screen. enterState resolves that screen's
 * layouts row, following one alias, builds its text panel, menu or name editor, and then calls
 * setPosition for the geometry. Each tick polls one key and turns it into a result that indexes
 * the screen's transitions row. It then either returns 1 with the target left in nextScreen, which
 * applyNextState commits, or returns another code to the caller. Cursor memory, the message panel
 * and profile data live in statics of PlayState, Sudoku and GameData.
 */
package com.DalleNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Menu screens state. The transition and layout tables drive which text,
 * list or menu each screen shows and where each choice leads.
 */
public final class PlayState implements Component
{
    /**
     * Layout types come from column 0 of a layouts row. Types 3 (a menu only) and 5 (handled per
     * screen: name editor, logo screen and puzzle slots) appear as bare numbers in enterState,
     * tick and paint.
     */
    private static final int LAYOUT_TEXT = 0;
    private static final int LAYOUT_PANEL = 1;
    private static final int LAYOUT_LIST = 2;

    /**
     * Value given to blinkTimer on every enterState. tick lowers it by one down to 0, and paint
     * draws the title only on even values, so the title flickers during the first 8 ticks of a
     * screen and then stays visible.
     */
    private static final int FLASH_TICKS = 8;

    /**
     * Row n belongs to screen n and is indexed by tick's result: column 0 is the back target and
     * column k+1 the target for item k. Values below 100 are screen numbers, and larger ones are
     * codes that tick resolves. Screens 0, 29, 37 and 45 hold -1 in column 0, but their layouts
     * set the left soft key to -1, so the back keys never read that column.
     */
    private int[][] transitions = {
            new int[] { -1 , 7 , 124 , 3 , 1 , 2 , 4 , 5 },
            new int[] { 0 , 1 , 6 },
            new int[] { 0 , 21 , 25 , 33 , 41 },
            new int[] { 0 , 24 , 32 , 40 },
            new int[] { 0 , 0 },
            new int[] { 0 , 100 },
            new int[] { 1 , 6 , 6 , 6 , 6 , 6 },
            new int[] { 0 , 101 , 105 , 109 , 10 },
            new int[] { 10 , 10 , 10 , 10 },
            new int[] { 0 , 7 , 7 , 7 },
            new int[] { 7 , 8 , 12 },
            new int[] { 12 , 12 },
            new int[] { 10 , 11 , 13 },
            new int[] { 12 , 12 },
            new int[] { 122 , 122 , 18 , 20 , 16 , 15 , 19 },
            new int[] { 14 , 23 , 26 , 34 , 42 },
            new int[] { 14 , 16 , 17 },
            new int[] { 16 , 17 , 17 , 17 , 17 , 17 },
            new int[] { 14 , 123 },
            new int[] { 14 , 0 },
            new int[] { 14 , 7 },
            new int[] { 2 , 2 },
            new int[] { 0 , 0 },
            new int[] { 15 , 15 },
            new int[] { 3 , 3 },
            new int[] { 2 , 2 },
            new int[] { 15 , 15 },
            new int[] { 7 , 102 , 28 },
            new int[] { 27 , 104 },
            new int[] { -1 , 31 },
            new int[] { 7 , 31 , 31 , 31 },
            new int[] { 30 , 103 },
            new int[] { 3 , 3 },
            new int[] { 2 , 2 },
            new int[] { 15 , 15 },
            new int[] { 7 , 106 , 36 },
            new int[] { 35 , 108 },
            new int[] { -1 , 39 },
            new int[] { 7 , 39 , 39 , 39 },
            new int[] { 38 , 107 },
            new int[] { 3 , 3 },
            new int[] { 2 , 2 },
            new int[] { 15 , 15 },
            new int[] { 7 , 110 , 44 },
            new int[] { 43 , 112 },
            new int[] { -1 , 46 },
            new int[] { 7 , 111 , 111 , 111 },
    };
    /**
     * Replaces row 0 of transitions when GfxUtil.getWaplinkMode() is 0. It drops the 124 target so
     * it lines up with the six items of fallbackLayout. Its last column is still 5, which is the
     * column the 6001 key on screen 0 reaches.
     */
    private int[] fallbackTransitions = {
            -1 , 7 , 1 , 2 , 3 , 4 , 5 };

    /**
     * One row per layout. Column 0 is the type and column 1 the title text id (-1 hides the
     * title). A type of -1 makes the row an alias, and column 1 then names the row to use instead.
     * After those come the text id or value count, the values, then the two soft-key icons.
     */
    private int[][] layouts = {
            new int[] {
                    3 , 13 , 7 , 7 , 6 , 14 , 8 , 28 , 10 , 9 , -1 , 0 },
            new int[] { 3 , 8 , 2 , 69 , 11 , 3 , 0 },
            new int[] {
                3 , 28 , 4 , 33 , 21 , 22 , 23 , 3 , 0 },
            new int[] { 3 , 14 , 3 , 21 , 22 , 23 , 3 , 0 },
            new int[] {
                0 , 10 , 12 , -1 , 0 },
            new int[] { 1 , 9 , 42 , 1 , 0 },
            new int[] {
                3 , 11 , 5 , 0 , 1 , 2 , 3 , 4 , 3 , 0 },
            new int[] {
                3 , 7 , 4 , 21 , 22 , 23 , 60 , 3 , 0 },
            new int[] { 2 , 60 , 53 , 3 , 39 , 40 , 41 , 3 , 0 },
            new int[] {
                2 , 60 , 53 , 3 , 39 , 40 , 41 , -1 , 0 },
            new int[] { 2 , 60 , 54 , 2 , 61 , 58 , 3 , 0 },
            new int[] { 5 , 62 , 2 , 56 , 63 , 3 , 0 },
            new int[] {
                2 , 58 , 55 , 2 , 62 , 63 , 3 , 0 },
            new int[] { 1 , 63 , 67 , 3 , 0 },
            new int[] {
                3 , 59 , 6 , 18 , 20 , 19 , 8 , 28 , 13 , -1 , 0 },
            new int[] { -1 , 2 }, new int[] {
                -1 , 1 },
            new int[] { -1 , 6 }, new int[] { 1 , 20 , 108 ,
                            1 , 0 },
            new int[] {
                1 , 59 , 64 , 1 , 0 },
            new int[] {
                1 , 59 , 65 , 1 , 0 },
            new int[] {
                0 , 28 , 38 , -1 , 0 },
            new int[] {
                5 , 13 , 63 , -1 , 0 },
            new int[] {
                -1 , 21 },
            new int[] { 0 , 15 , 15 , -1 , 0 },
            new int[] { 0 , 21 , 29 ,
                            -1 , 0 },
            new int[] {
                -1 , 25 },
            new int[] {
                2 , 49 , 51 , 2 , 57 , 52 , 3 , 0 },
            new int[] {
                1 , 49 , 66 , 3 , 0 },
            new int[] {
                0 , 21 , 43 , -1 , 0 },
            new int[] {
                3 , 21 , 3 , 24 , 25 , 26 , 3 , 0 },
            new int[] {
                5 , 21 , 21 , 3 , 0 },
            new int[] { 0 , 16 , 16 , -1 , 0 },
            new int[] { 0 , 22 , 30 , -1 , 0 },
            new int[] { -1 , 33 }, new int[] {
                2 , 49 , 51 , 2 , 57 , 52 , 3 , 0 },
            new int[] {
                            1 , 49 , 66 , 3 , 0 },
            new int[] { 0 , 22 , 44 , -1 , 0 },
            new int[] {
                3 , 22 , 3 , 24 , 25 , 26 , 3 , 0 },
            new int[] {
                5 , 22 , 22 , 3 , 0 },
            new int[] { 0 , 17 , 17 , -1 , 0 },
            new int[] { 0 , 23 , 31 , -1 , 0 },
            new int[] { -1 , 41 }, new int[] {
                                            2 , 49 , 51 , 2 , 57 , 52 , 3 , 0 },
            new int[] {
                            1 , 49 , 66 , 3 , 0 },
            new int[] { 0 , 23 , 45 , -1 , 0 },
            new int[] {
                3 , 23 , 3 , 24 , 25 , 26 , 3 , 0 },
    };

    /**
     * Substitute for row 0, used together with fallbackTransitions: a menu of six items with soft
     * keys -1 and 0, so back stays disabled on the top screen. Being static, this one array is
     * shared by every instance.
     */
    private static int[] fallbackLayout = { 3 , 13 , 6 , 7 , 8 , 28 , 14 , 10 ,
            9 , -1 , 0 };

    /**
     * Last cursor for each screen, indexed by screen number and sized to layouts.length on the
     * first load. Because it is static, selections survive release and carry over to later
     * instances.
     */
    private static int[] savedSelections;
    /**
     * True until the first load that falls to the default entry code. That load starts on the
     * full-screen logo screen 22, and every later default load starts on screen 0 with item 1
     * selected.
     */
    private static boolean firstRun = true;
    /**
     * Puzzle index for the difficulty menu on screen 46, which is reached through codes 109 or
     * 112. Each confirm there advances it by one modulo 150 and copies it to
     * Sudoku.selectedPuzzle, so 149 wraps to 0.
     */
    public static int gameCPuzzle;
    /**
     * Drawn at the top-left corner while a profile is active, with the profile's name fitted
     * inside its width and height.
     */
    private Image namePlateImage;
    private int namePlateWidth;
    private int namePlateHeight;
    /**
     * Centred horizontally and within the band of height headerHeight + namePlateHeight. Screen 22
     * instead centres it on the whole screen.
     */
    private Image logoImage;
    private int logoWidth;
    private int logoHeight;
    /**
     * Height of the left title cap. setPosition adds it below the header to get contentY and
     * infoY, so load must have set it before setPosition runs.
     */
    private int titleLeftHeight;
    private Image titleMiddleImage;
    private int titleMiddleHeight;
    private Image titleLeftImage;
    private int titleLeftWidth;
    private Image titleRightImage;
    /**
     * Icon strip shared by font.setKerning and iconSprite.
     */
    private Image iconsImage;
    private int titleTextWidth;
    private int blinkTimer;
    /**
     * Created lazily by setupMenu and reused across screens until release clears it. paint relies
     * on enterState having built it for list layouts, menus and slot screens 31 and 39.
     */
    private MainMenu menu;
    /**
     * Key polled at the start of tick; it is cleared to 0 again at the end of every tick.
     */
    private int lastKeyCode;
    /**
     * Cursor of the last list or menu handled by tick. enterState reads it as the game index for
     * the high-score text, so it must still hold the choice made on the previous screen.
     */
    private int selectedIndex;
    private BitmapFont font;
    private TileSet iconSprite;
    private int screenWidth;
    private int screenHeight;
    private int headerHeight;
    private int messageX;
    private int messageWidth;
    private int menuX;
    private int menuWidth;
    private int contentY;
    private int contentHeight;
    private int headerY;
    /**
     * Name being edited on screen 11. stepChar rewrites one character of it, and confirm copies it
     * back into GameData.names.
     */
    private String editText;
    /**
     * Index of the character being edited. The -3 and -4 keys keep it between 0 and
     * editText.length() - 1.
     */
    private int editCursor;
    private char[] editTextChars;
    /**
     * Read once in load and used to centre the edit line vertically in the menu area.
     */
    private int lineHeight;
    private int contentCenterY;
    private int panelCenterX;
    private int centerX;
    private Image[] frames;
    private Image editCursorImage;
    private int introW;
    private int introH;
    /**
     * Percent of contentHeight given to text on list layouts and screen 11: 50 or 60. The rest
     * goes to the menu or the edit line.
     */
    private int textPercent;
    private int textAreaHeight;
    private int menuAreaY;
    private int menuAreaHeight;
    /**
     * Box used by panel layouts (type 1). It is inset 10% of the width on each side and 10% of the
     * height below the title and above the bottom edge.
     */
    private int infoX;
    private int infoY;
    private int infoWidth;
    private int infoHeight;

    private int margin;
    /**
     * Current screen number. It indexes transitions and savedSelections, and also layouts before
     * alias resolution.
     */
    private int screen;
    /**
     * Row of layouts actually used. It differs from screen when the screen's own row is an alias.
     */
    private int tableRow;
    /**
     * Set by tick from transitions. After a return of 1 it holds a screen number; after other
     * returns it keeps the raw target code.
     */
    private int nextScreen;
    private int layoutType;
    private int titleId;
    /**
     * For list and menu layouts, the number of values. For other layouts it only repeats the text
     * id.
     */
    private int valueCount;
    /**
     * Column of the first value: 4 for list layouts and 3 otherwise.
     */
    private int valueOffset;
    /**
     * Soft-key icons read from the layout. On text, panel, list and menu layouts, a left value of
     * -1 also blocks the back keys in tick.
     */
    private int leftSoftKey;
    private int rightSoftKey;
    private int textId;
    private int[][] cellMap;
    private int[] cellOrder;

    /**
     * Depends on titleLeftHeight, font and textPercent, so it must run after enter and after
     * update has picked textPercent.
     */
    public final void setPosition(int width, int height, int layoutMode) {
        screenWidth = width;
        centerX = screenWidth >> 1;
        screenHeight = height;
        // Worked example for height 320: headerHeight 96, headerGap 9, infoMargin 32.
        headerHeight = (screenHeight * 30) / 100;
        headerY = headerHeight;
        int headerGap = (screenHeight * 3) / 100;
        // Based on the height, this sizes the info box. The margin field is 10% of the width.
        int infoMargin = (screenHeight * 10) / 100;
        // The message column is inset by half a soft-key width on each side. For a width of 240
        // and a soft-key width of 40, it starts at x 20 with width 200.
        messageX = GfxUtil.getSoftKeyWidth() / 2;
        messageWidth = screenWidth - GfxUtil.getSoftKeyWidth();
        panelCenterX = messageX + (messageWidth / 2);
        infoX = (screenWidth * 10) / 100;
        infoWidth = screenWidth - (infoX << 1);
        this.margin = (screenWidth * 10) / 100;
        // The menu column is inset by a full soft-key width plus 4 on both sides, so it is
        // narrower than the message column.
        menuX = GfxUtil.getSoftKeyWidth() + 4;
        menuWidth = screenWidth - (menuX << 1);
        // Content starts below the header, one gap and the title cap, and ends one gap above the
        // bottom edge.
        contentY = headerHeight + headerGap + titleLeftHeight;
        infoY = headerHeight + infoMargin + titleLeftHeight;
        contentHeight = screenHeight - contentY - headerGap;
        infoHeight = screenHeight - infoY - infoMargin;
        font.getLineHeight();
        contentCenterY = contentY + (contentHeight / 2);
        // For contentHeight 200 and textPercent 60, textAreaHeight is 120, which leaves
        // menuAreaHeight 80 below the text for the menu.
        textAreaHeight = (contentHeight * textPercent) / 100;
        menuAreaY = contentY + textAreaHeight + headerGap;
        menuAreaHeight = contentHeight - textAreaHeight;
        // Only the logo screen 22 gets intro dimensions.
        if(screen == 22) {
            introW = (messageWidth * 40) / 100;
            introH = (contentHeight * 25) / 100;
        }
        int boxH = contentHeight;
        int boxY = contentY;
        // List layouts and the name editor put the menu in the lower part, below the text. Other
        // layouts give the menu the whole content band.
        if(layoutType == LAYOUT_LIST || screen == 11) {
            boxH = menuAreaHeight;
            boxY = menuAreaY;
        }
        if(menu != null)
            menu.setBounds(menuX, boxY, menuWidth, boxH);
        // messagePanel is held by Sudoku and may still be null. Panel layouts use the info box;
        // the rest use the message column, cut down to the text area on list layouts and screen
        // 11.
        if(Sudoku.messagePanel != null) {
            if(layoutType == LAYOUT_PANEL)
                Sudoku.messagePanel.layout(infoX, infoY, infoWidth, infoHeight);
            else {
                boxH = contentHeight;
                if(layoutType == LAYOUT_LIST || screen == 11)
                    boxH = textAreaHeight;
                Sudoku.messagePanel.layout(messageX, contentY, messageWidth, boxH);
            }
        }
    }

    public final int getSaveKind() {
        // Fixed kind 10. readState and writeState store nothing and report success.
        return 10;
    }

    public final boolean readState(DataInputStream in) {
        return true;
    }

    public final boolean writeState(DataOutputStream out) {
        return true;
    }

    public final int load(int entryCode) {
        // The shared font is fetched and configured here, before any text is measured.
        font = GfxUtil.getGameFont();
        lineHeight = font.getLineHeight();

        iconsImage = GfxUtil.loadImage(15, 11);
        font.setKerning(iconsImage, "[0102030405060708");

        editCursorImage = ResourceReader.loadImage(9, 11);

        font.setColors(10114746, 16753151);
        // A profile of -1 means none is selected. The three profile names then start as strings
        // 39, 40 and 41, and Sudoku.resetAll is called.
        if(GameData.currentProfile == -1) {
            GameData.names[0] = font.stringOf(39);
            GameData.names[1] = font.stringOf(40);
            GameData.names[2] = font.stringOf(41);
            Sudoku.resetAll();
        }
        Sudoku.loadTileImage();
        namePlateImage = GfxUtil.loadImage(14, 11);
        namePlateWidth = GfxUtil.getImageWidth(namePlateImage);
        namePlateHeight = GfxUtil.getImageHeight(namePlateImage);
        logoImage = GfxUtil.loadImage(10, 11);
        logoWidth = GfxUtil.getImageWidth(logoImage);
        logoHeight = GfxUtil.getImageHeight(logoImage);
        titleMiddleImage = GfxUtil.loadImage(11, 11);
        titleMiddleHeight = GfxUtil.getImageHeight(titleMiddleImage);
        titleLeftImage = GfxUtil.loadImage(12, 11);
        titleRightImage = GfxUtil.loadImage(13, 11);
        titleLeftWidth = GfxUtil.getImageWidth(titleLeftImage);
        titleLeftHeight = GfxUtil.getImageHeight(titleLeftImage);
        // When GfxUtil.getWaplinkMode() returns 0, row 0 of both tables is swapped for the
        // fallback pair, so the top menu shows one item fewer.
        if(GfxUtil.getWaplinkMode() == 0) {
            transitions[0] = fallbackTransitions;
            layouts[0] = fallbackLayout;
        }
        // Entry codes pick the starting screen: 24 gives 29, 25 gives 14, 102 gives 37 and 202
        // gives 45. Screens 29, 37 and 45 show Sudoku.pendingText and cannot be left with back.
        switch(entryCode) {
            case 24:
                screen = 29;
                break;

            case 25:
                screen = 14;
                break;

            case 102:
                screen = 37;
                break;

            case 202:
                screen = 45;
                break;

            default:
                if(firstRun) {
                    screen = 22;
                    firstRun = false;
                } else {
                    screen = 0;
                    selectedIndex = 1;
                }
                break;
        }
        if(savedSelections == null)
            savedSelections = new int[layouts.length];
        // The first count is (17 - 1) / 2 = 8, derived from the same 17-character string passed to
        // setKerning.
        iconSprite = new TileSet(iconsImage, ("[0102030405060708".length() - 1) / 2, 1);
        // The profile's slot is opened only while GameData.loaded is false. The open result
        // becomes the new loaded flag.
        if(GameData.currentProfile != -1 && !GameData.loaded)
            GameData.loaded = GfxUtil.loadGame(1, GameData.currentProfile);
        return 3;
    }

    public final int enterState() {
        GfxUtil.placeholder();
        lastKeyCode = 0;
        // An alias is followed one level only, so an alias row must never point at another alias.
        // The screen number, not tableRow, still picks the special cases below.
        tableRow = this.screen;
        layoutType = layouts[tableRow][0];
        // For example, screen 15 holds {-1, 2}, so row 2 is used, a menu with four items. Screens
        // 16 and 17 reuse rows 1 and 6 in the same way.
        if(layoutType == -1) {
            tableRow = layouts[tableRow][1];
            layoutType = layouts[tableRow][0];
        }
        titleId = layouts[tableRow][1];
        // For layout 8 {2,60,53,3,39,40,41,3,0}: the text is 53, 3 values start at column 4, and
        // the soft keys come from columns 7 and 8.
        int softKeyColumn = 3;
        if(layoutType == LAYOUT_LIST) {
            valueCount = layouts[tableRow][3];
            valueOffset = 4;
            textId = layouts[tableRow][2];
            softKeyColumn += valueCount + 1;
        } else {
            // Text and panel rows have no values, so the soft keys stay at columns 3 and 4. For
            // example, layout 4 {0,10,12,-1,0} gives text 12 and soft keys -1 and 0. Menu rows
            // move the keys past the values, so layout 3 {3,14,3,21,22,23,3,0} reads them from
            // columns 6 and 7.
            valueCount = layouts[tableRow][2];
            valueOffset = 3;
            textId = layouts[tableRow][2];
            // menus and layouts 7 and 11 list their values before the soft keys
            if(layoutType == 3 || tableRow == 11 || tableRow == 7)
                softKeyColumn += valueCount;
        }
        leftSoftKey = layouts[tableRow][softKeyColumn];
        rightSoftKey = layouts[tableRow][softKeyColumn + 1];
        // The title bar image is stretched to this width in paint.
        titleTextWidth = font.measureText(titleId);
        blinkTimer = FLASH_TICKS;
        GfxUtil.resetLayout(0);
        switch(layoutType) {
            default:
                break;

            case LAYOUT_TEXT:
            case LAYOUT_PANEL:
                char text[];
                switch(screen) {
                    case 29:
                    case 37:
                    case 45:
                        // These three screens show text placed in Sudoku.pendingText instead of a
                        // string from the table.
                        text = Sudoku.pendingText;
                        break;

                    // The game index comes from the previous menu. On screen 3, items 0, 1 and 2
                    // lead to screens 24, 32 and 40, with selectedIndex 0, 1 and 2.
                    case 24:
                    case 32:
                    case 40:
                    case 47:
                    case 53:
                    case 59:
                        // Builds three rows of up to five (name, time) pairs each, taken from the
                        // records of the game chosen on the previous list.
                        String records[] = new String[3];
                        int game = selectedIndex;
                        for(int row = 0; row < 3; row++) {
                            records[row] = "";
                            int column = 0;
                            while(column < 10) {
                                // Each pair holds a GameData.names index and then a time. The
                                // column steps 0, 2, ..., 8, so a row has at most five pairs.
                                int nameIndex = GameData.highScores[game][row][column];
                                int finishTime;
                                // 86400 marks an empty record
                                if((finishTime = GameData.highScores[game][row][column + 1]) == 0x15180) {
                                    // Only an empty first pair shows string 48. A later empty pair
                                    // just ends the row after the filled pairs.
                                    if(column == 0)
                                        records[row] = records[row] + font.stringOf(48) + "\n";
                                    break;
                                }
                                records[row] = records[row] + "" + GameData.names[nameIndex] + " : " + Sudoku.formatTime(finishTime) + "\n";
                                column += 2;
                            }
                        }

                        // The three rows fill template 47 through the string argument of
                        // formatText.
                        text = Sudoku.formatText(font, font.getGlyphChars(47), null, 0, records, null);
                        break;

                    case 4:
                        // The version text and a blank line come before the layout's own text.
                        text = font.toChars(GfxUtil.getVersionString() + "\n\n");
                        text = GfxUtil.concatChars(text, font.getGlyphChars(textId));
                        break;

                    case 21:
                    case 23:
                    case 25:
                    case 26:
                    case 33:
                    case 34:
                    case 41:
                    case 42:
                        // These screens take the raw template from GameController.strings rather
                        // than from the font, and fill it with strings 73 and 81.
                        char template[] = GameController.strings[textId].toCharArray();
                        String words[] = new String[2];
                        words[0] = font.stringOf(73);
                        words[1] = font.stringOf(81);
                        text = Sudoku.formatText(font, template, null, 0, words, null);
                        break;

                    default:
                        text = font.getGlyphChars(textId);
                        break;
                }
                showText(text);
                break;

            case LAYOUT_LIST:
                switch(screen) {
                    case 8:
                    case 9:
                        // Screens 8 and 9 list the three profile names from GameData.names instead
                        // of the table's ids 39 to 41, the same ids load uses for the default
                        // names. Text and list each get half the content band.
                        textPercent = 50;
                        showText(font.getGlyphChars(textId));
                        setupMenu(GameData.names);
                        break;

                    default:
                        textPercent = 60;
                        showText(font.getGlyphChars(textId));
                        setupMenu(null);
                        break;
                }
                break;

            case 3:
                switch(screen) {
                    case 1:
                    case 16:
                        setupMenu(null);
                        // Item 0 toggles sound. It shows icon tile 1 while sound is off and tile 0
                        // while it is on, and tick flips the setting on confirm.
                        menu.setItemIcon(0, iconSprite);
                        if(!GfxUtil.isSoundOn())
                            menu.iconTiles[0] = 1;
                        else
                            menu.iconTiles[0] = 0;
                        break;

                    case 6:
                    case 17:
                        setupMenu(null);
                        // Only the item of the current language gets the icon, using tile 0.
                        menu.iconTiles[GfxUtil.getLanguage()] = 0;
                        menu.setItemIcon(GfxUtil.getLanguage(), iconSprite);
                        break;

                    case 30:
                    case 38:
                    case 46:
                        setupMenu(null);
                        // The cursor starts on the current difficulty, overriding the one
                        // setupMenu restored. The puzzle choice resets to 0, and the current game
                        // is marked in levelDone.
                        menu.cursor = Sudoku.selectedDifficulty;
                        Sudoku.selectedPuzzle = 0;
                        Sudoku.levelDone[Sudoku.currentGame] = true;
                        break;

                    default:
                        setupMenu(null);
                        break;
                }
                break;

            case 5:
                switch(screen) {
                    case 11:
                        // Name editor: the text fills the top 60%, and paint draws the edit line
                        // in the lower area. Editing starts at the first character of the current
                        // profile's name.
                        textPercent = 60;
                        showText(font.getGlyphChars(56));
                        editCursor = 0;
                        editText = GameData.names[GameData.currentProfile];
                        break;

                    case 31:
                    case 39:
                        // Each difficulty group reserves 75 flag entries. For difficulty 2 the
                        // group starts at offset 150.
                        int numSlots = Sudoku.groupSizes[Sudoku.selectedDifficulty];
                        String slots[] = new String[numSlots];
                        for(int k = 0; k < numSlots; k++) {
                            char slotFmt[] = font.getGlyphChars(110);
                            // Slot labels come from template 110 with k + 1, so they are numbered
                            // from 1.
                            char slotText[] = Sudoku.formatText(font, slotFmt, null, k + 1, null, null);
                            slots[k] = font.toStr(slotText);
                        }

                        setupMenu(slots);
                        int profile = GameData.currentProfile;
                        int offset = Sudoku.selectedDifficulty * 75;
                        for(int slot = 0; slot < numSlots; slot++) {
                            // Slots with a non-zero flag get the cursor sprite and value 0 as a
                            // marker. The cursor then starts on the slot findFreeSlot returns.
                            if(Sudoku.solvedPuzzles[Sudoku.currentGame][profile][offset + slot] != 0) {
                                menu.setItemIcon(slot, iconSprite);
                                menu.iconTiles[slot] = 0;
                            }
                        }

                        int startSlot = Sudoku.selectedPuzzle;
                        int nextFreeSlot = Sudoku.findFreeSlot(startSlot, Sudoku.selectedDifficulty, profile);
                        menu.cursor = nextFreeSlot;
                        break;

                    default:
                        break;
                }
                break;
        }
        // Shows this layout's two soft-key icons.
        GfxUtil.setSoftKeys(leftSoftKey, rightSoftKey);
        // Screen 14 calls ResourceLoader.unload. Any other screen starts track 0, with -1 as the
        // second argument, unless that track is already playing.
        if(screen == 14)
            ResourceLoader.unload();
        else
        if(!ResourceLoader.isPlaying(0))
            ResourceLoader.playTrack(0, -1);
        // Runs last because textPercent and the menu are only set up in the switch above.
        setPosition(GfxUtil.getLayoutWidth(), GfxUtil.getLayoutHeight(), GfxUtil.getLandscape());
        return 5;
    }

    /**
     * The menu object is reused across screens and rebuilt only after hide. Its selection is
     * restored from savedSelections for the current screen.
     */
    private void setupMenu(String options[]) {
        if(menu == null) {
            menu = new MainMenu();
            Image cursorImage = GfxUtil.loadImage(8, 11);
            menu.showArrows = true;
            menu.scrollArrow = cursorImage;
            // A new menu keeps its own default area until setPosition resizes it.
            menu.setBounds(menu.areaX, menu.areaY, menu.areaW, menu.areaH);
        }
        if(options != null) {
            // Given labels take the place of the table values, and their count sets the number of
            // items.
            menu.labels = options;
            menu.usingLabels = true;
            menu.init(font, options.length, menuX, contentY, menuWidth, contentHeight, 4, 1, true, false, 0);
        } else {
            int valueIds[] = new int[valueCount];
            System.arraycopy(layouts[tableRow], valueOffset, valueIds, 0, valueCount);
            // List layouts place the items in the menu area under the text; other layouts use the
            // whole content band.
            if(layoutType == LAYOUT_LIST)
                menu.initWithIds(font, valueIds, menuX, menuAreaY, menuWidth, menuAreaHeight, 4, 1, true, false);
            else
                menu.initWithIds(font, valueIds, menuX, contentY, menuWidth, contentHeight, 4, 1, true, false);
        }
        // The cursor is restored for each screen. The difficulty and slot screens move it again
        // after this call.
        menu.cursor = savedSelections[screen];
        menu.setMinRowHeight(font.getBackgroundHeight(), -1);
    }

    private void showText(char text[]) {
        // List layouts give the text only the upper text area and scroll direction 2. Other
        // layouts use the whole content band with direction 1. setPosition later lays out the
        // panel again at the final sizes.
        if(layoutType == LAYOUT_LIST) {
            Sudoku.showMessage(text, messageX, contentY, messageWidth, textAreaHeight, false);
            Sudoku.messagePanel.getLabel().scrollDirection = 2;
        } else {
            Sudoku.showMessage(text, messageX, contentY, messageWidth, contentHeight, false);
            Sudoku.messagePanel.getLabel().scrollDirection = 1;
        }
    }

    public final int tick() {
        // A value of -1 means no choice was made this tick; otherwise the value indexes
        // transitions[screen].
        int result = -1;
        // The background scroll advances on every tick, whatever the screen.
        Sudoku.advanceScroll();
        lastKeyCode = GfxUtil.getPolledKey();
        switch(layoutType) {
            default:
                break;

            case LAYOUT_TEXT:
            case LAYOUT_PANEL:
                Sudoku.messagePanel.handleKey(lastKeyCode);
                // -5 and -7 confirm, giving result 1. -6 and 6001 go back, but only when the
                // layout's left soft key is not -1.
                if(-5 == lastKeyCode || -7 == lastKeyCode) {
                    result = 1;
                    switch(screen) {
                        case 13:
                            // Confirming on screen 13 resets the current profile before moving to
                            // screen 12.
                            GameData.resetProfile(GameData.currentProfile);
                            break;
                    }
                } else
                if((-6 == lastKeyCode || 6001 == lastKeyCode) && leftSoftKey != -1) {
                    result = 0;
                }
                break;

            case LAYOUT_LIST:
                Sudoku.messagePanel.handleKey(lastKeyCode);
                int listCmd = menu.handleKey(lastKeyCode);
                // List layouts store the cursor on every tick, so a move made without confirming
                // is remembered too.
                selectedIndex = menu.cursor;
                savedSelections[screen] = selectedIndex;
                if(listCmd == 1) {
                    // Item k gives result k + 1. For example, on screen 10 item 0 leads to screen
                    // 8 and item 1 to screen 12.
                    result = selectedIndex + 1;
                    switch(screen) {
                        case 8:
                        case 9:
                            // When switching profile, the old profile is saved first and the
                            // chosen one is then loaded. If loading fails, the new profile is
                            // reset and saved at once. GameData.loaded keeps the load result.
                            if(GameData.currentProfile != -1)
                                GfxUtil.saveGame(1, GameData.currentProfile);
                            GameData.currentProfile = selectedIndex;
                            if(!(GameData.loaded = GfxUtil.loadGame(1, GameData.currentProfile))) {
                                GameData.resetProfile(GameData.currentProfile);
                                GfxUtil.saveGame(1, GameData.currentProfile);
                            }
                            break;

                        case 27:
                        case 35:
                        case 43:
                            // Item 1 clears the counters and saves. On screen 27 it leads to
                            // screen 28, whose confirm gives code 104 and so difficulty menu 30;
                            // item 0 gives code 102 instead.
                            if(selectedIndex == 1) {
                                GameData.clearCounters();
                                GfxUtil.saveGame(1, GameData.currentProfile);
                            }
                            break;
                    }
                } else
                if((-6 == lastKeyCode || 6001 == lastKeyCode) && leftSoftKey != -1) {
                    result = 0;
                }
                break;

            case 3:
                // Menus store their cursor only on confirm, and reset it to 0 on back.
                int cmd = menu.handleKey(lastKeyCode);
                selectedIndex = menu.cursor;
                if(cmd == 1) {
                    result = selectedIndex + 1;
                    switch(screen) {
                        case 1:
                        case 16:
                            if(selectedIndex == 0) {
                                // Turning sound off also calls ResourceLoader.unload.
                                GfxUtil.setSoundOn(!GfxUtil.isSoundOn());
                                if(!GfxUtil.isSoundOn())
                                    ResourceLoader.unload();
                            }
                            break;

                        case 6:
                        case 17:
                            // A language choice loads the dictionary for that item and saves
                            // through slot 0.
                            GfxUtil.loadDictionary(selectedIndex);
                            GfxUtil.saveGame(0, 0);
                            break;

                        case 7:
                            // On screen 7, items 0 to 2 set the game index and lead to codes 101,
                            // 105 and 109. Item 3 sets the index to 3 and leads to screen 10.
                            Sudoku.currentGame = selectedIndex;
                            break;

                        case 30:
                        case 38:
                            Sudoku.selectedDifficulty = selectedIndex;
                            break;

                        case 46:
                            Sudoku.selectedDifficulty = selectedIndex;
                            gameCPuzzle = (gameCPuzzle + 1) % 150;
                            Sudoku.selectedPuzzle = gameCPuzzle;
                            break;
                    }
                    savedSelections[screen] = selectedIndex;
                } else
                if(-6 == lastKeyCode || 6001 == lastKeyCode) {
                    if(leftSoftKey != -1) {
                        result = 0;
                        savedSelections[screen] = 0;
                    }
                    // On the top screen, 6001 takes the last column, which is 5 with either
                    // version of row 0, even though the back key is disabled there.
                    if(screen == 0 && 6001 == lastKeyCode)
                        result = transitions[0].length - 1;
                }
                break;

            case 5:
                switch(screen) {
                    case 11:
                        switch(lastKeyCode) {
                            case -7:
                            case -5:
                                // Confirm copies the edited name into the profile; back discards
                                // the edit.
                                GameData.names[GameData.currentProfile] = editText;
                                result = 1;
                                break;

                            case -6:
                            case 6001:
                                result = 0;
                                break;

                            case -3:
                                // -3 and -4 move along the name, while -2 and -1 step the
                                // character forward or back through the map in stepChar.
                                if(editCursor > 0)
                                    editCursor--;
                                break;

                            case -4:
                                if(editCursor < editText.length() - 1)
                                    editCursor++;
                                break;

                            case -2:
                                stepChar(editCursor, 1);
                                break;

                            case -1:
                                stepChar(editCursor, -1);
                                break;
                        }
                        break;

                    case 22:
                        // The logo screen waits for a confirm key, and both of its columns lead to
                        // screen 0.
                        if(-5 == lastKeyCode || -7 == lastKeyCode)
                            result = 1;
                        break;

                    case 31:
                    case 39:
                        int slotCmd = menu.handleKey(lastKeyCode);
                        selectedIndex = menu.cursor;
                        // A select made in the menu itself becomes -5, so it shares the confirm
                        // path with the soft key. Screen 31 then returns code 22 through 103 and
                        // screen 39 returns code 100 through 107, while back returns to the
                        // difficulty menu.
                        if(slotCmd == 1)
                            lastKeyCode = -5;
                        switch(lastKeyCode) {
                            case -7:
                            case -5:
                                Sudoku.selectedPuzzle = selectedIndex;
                                result = 1;
                                lastKeyCode = 0;
                                break;

                            case -6:
                            case 6001:
                                result = 0;
                                lastKeyCode = 0;
                                break;

                        }
                        break;
                }
                break;
        }
        lastKeyCode = 0;
        if(blinkTimer > 0)
            blinkTimer--;
        if(result != -1) {
            // A return of 1 leaves in nextScreen the screen that applyNextState will set. Any
            // other non-zero return is passed to the caller, and nextScreen keeps the raw code.
            nextScreen = transitions[screen][result];
            // codes from 100 up either pick a screen here or are handed to the caller
            switch(nextScreen) {
                case 7:
                    // With no profile selected, screen 9 comes first. Its back key is disabled, so
                    // a profile must be picked before screen 7 is reached.
                    if(GameData.currentProfile == -1)
                        nextScreen = 9;
                    return 1;

                case 100:
                    return 28;

                case 101:
                    // GameData.savedGameProfiles[0] marks a saved game of the first game when it is not -1.
                    // If so, screen 27 is shown first, otherwise it goes straight to screen 30.
                    // Codes 105 and 109 do the same for indexes 1 and 2.
                    if(GameData.savedGameProfiles[0] != -1) {
                        nextScreen = 27;
                        return 1;
                    }
                    nextScreen = 30;
                    return 1;

                case 102:
                    return 23;

                case 103:
                    return 22;

                case 104:
                    // Codes 104, 108 and 112 go straight to the difficulty menus 30, 38 and 46.
                    nextScreen = 30;
                    return 1;

                case 105:
                    if(GameData.savedGameProfiles[1] != -1) {
                        nextScreen = 35;
                        return 1;
                    }
                    nextScreen = 38;
                    return 1;

                case 106:
                    return 101;

                case 107:
                    return 100;

                case 108:
                    nextScreen = 38;
                    return 1;

                case 109:
                    if(GameData.savedGameProfiles[2] != -1) {
                        nextScreen = 43;
                        return 1;
                    }
                    nextScreen = 46;
                    return 1;

                case 110:
                    return 201;

                case 111:
                    return 200;

                case 112:
                    nextScreen = 46;
                    return 1;

                case 122:
                    return 26;

                case 123:
                    return 27;

                case 124:
                    return 29;

                default:
                    return 1;
            }
        }
        return 0;
    }

    private void stepChar(int position, int delta) {
        // The map holds 63 symbols: space, A-Z, a-z and 0-9. Stepping wraps at both ends; for
        // example, '9' at index 62 plus 1 gives 63, which becomes 0, a space. A character not in
        // the map has index -1, so it becomes a space going forward or '9' going back.
        String map =    " ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        int lastIndex = map.length() - 1;
        int index = map.indexOf(editText.charAt(position)) + delta;
        if(index < 0)
            index = lastIndex;
        else
        if(index > lastIndex)
            index = 0;
        editText = GfxUtil.replaceChar(editText, editCursor, map.charAt(index));
    }

    public final void paintLoading(Graphics g) {
    }

    public final void paint(Graphics g) {
        // The order is background, then header logo and name plate, then the layout's content, and
        // the title bar last so it stays on top.
        GfxUtil.resetLayout(0);
        GfxUtil.fillLayout(g, 13420165);
        Sudoku.drawScroll(g, screenWidth, screenHeight);

        // The logo screen 22 skips the header and title and draws its own full-screen fill and
        // centred logo.
        if(screen != 22) {
            int logoX = (screenWidth - logoWidth) / 2;
            int logoY = (headerHeight + namePlateHeight - logoHeight) / 2;
            GfxUtil.drawImage(g, logoImage, logoX, logoY);
            if(GameData.currentProfile != -1) {
                GfxUtil.drawImage(g, namePlateImage, 0, 0);
                font.drawAligned(g, font.toChars(GameData.names[GameData.currentProfile]), 0, 0, namePlateWidth, namePlateHeight, 12, false);
            }
        }
        switch(layoutType) {
            case LAYOUT_LIST:
                // List layouts draw the text and then the menu. Type 3 and the slot screens draw
                // only the menu.
                Sudoku.messagePanel.paint(g);
                menu.paint(g);
                break;

            case 3:
                menu.paint(g);
                break;

            case LAYOUT_PANEL:
            case LAYOUT_TEXT:
                Sudoku.messagePanel.paint(g);
                break;

            case 5:
                switch(screen) {
                    case 11:
                        Sudoku.messagePanel.paint(g);
                        editTextChars = font.toChars(editText);
                        // The edit line is centred across the screen and vertically in the menu
                        // area. editCursor tells drawDecorated which character gets the cursor
                        // image.
                        int width = font.measure(editTextChars);
                        font.drawDecorated(g, editCursorImage, editTextChars, centerX - width / 2, (menuAreaY + (menuAreaHeight - lineHeight) / 2), width, editCursor);
                        break;

                    case 22:
                        GfxUtil.fillRect(g, 0, 0, screenWidth, screenHeight);
                        GfxUtil.drawImage(g, logoImage, (screenWidth - logoWidth) / 2, (screenHeight - logoHeight) / 2);
                        break;

                    case 31:
                    case 39:
                        menu.paint(g);
                        break;
                }
                break;
        }
        if(screen != 22 && titleId != -1) {
            GfxUtil.drawImage(g, titleLeftImage, 0, headerY);
            GfxUtil.drawImageRegion(g, titleMiddleImage, titleLeftWidth, headerY, 0, 0, titleTextWidth, titleMiddleHeight);
            // The text box starts a quarter of the cap height above headerY, where the bar images
            // are drawn.
            int textY = headerHeight - (titleLeftHeight / 4);
            // title blinks while the timer is counting down
            if((blinkTimer & 1) == 0)
                font.drawText(g, titleId, titleLeftWidth, textY, titleTextWidth, titleMiddleHeight, 9, false);
            // The right cap follows the measured title, so the bar's width tracks the text.
            GfxUtil.drawImageTransformed(g, titleRightImage, titleLeftWidth + titleTextWidth, headerY, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE);
        }
    }

    public final void applyNextState() {
        // tick only records nextScreen. enterState reads screen, so it sees the new layout only
        // after this runs.
        screen = nextScreen;
    }

    public final void release() {
        // Drops the images and the menu, so the next setupMenu builds a new menu. savedSelections
        // is static and is kept.
        namePlateImage = null;
        logoImage = null;
        titleLeftImage = null;
        titleMiddleImage = null;
        titleRightImage = null;
        menu = null;
        iconSprite = null;
        frames = null;
        cellOrder = null;
        cellMap = null;
        ResourceLoader.unload();
    }

    /**
     * Empty, because this state reads keys by polling GfxUtil.getPolledKey in tick.
     */
    public final void keyPressed(int keyCode) {
    }

    public final void keyReleased(int keyCode) {
    }

    public final void onSessionChange(int command) {
    }
}
