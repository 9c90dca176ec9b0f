/*
 * Runs a table-driven menu system. load() fetches fonts and images and picks a starting screen
 * from the entry code. enterState() builds the current screen from its screenTable row, tick()
 * polls one key per frame and turns it into a result, and paint() draws the header, the title
 * strip and the screen's panel, menu, carousel or puzzle grid. A result indexes the current
 * screen's screenLinks row: an ordinary target is stored in nextState and tick() returns 1 so
 * applyNextState() can commit it, while link values from 100 up become other return codes. The
 * static savedSelections, carouselIndex, firstRun and arrowCancelled outlive each instance, and
 * Sudoku.messagePanel is shared for all text and grid display.
 */
package com.DalleNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu and navigation screen driven by two tables: screenLinks gives the next screen for each
 * result, and screenTable gives each screen's layout, texts, options and soft keys. enterState()
 * builds a screen from its row, tick() returns a transition code, and applyNextState() commits
 * nextState.
 */
public final class MenuScene2 implements Screen {
    /**
     * Link table in use. load() swaps row 0 for defaultLinks when GfxUtil.getWaplinkMode() returns
     * 0, and tick() always reads row currentScreen, never tableRow.
     */
    private int[][] screenLinks;
    /**
     * Row 0 without the 124 link. Together with defaultScreenRow, which drops option id 6, each
     * remaining item keeps its target: id 7 goes to screen 7, 8 to 1, 28 to 2, 14 to 3, 10 to 4
     * and 9 to 5.
     */
    private int[] defaultLinks;
    /**
     * Layout rows per screen, with the entry layout described in the constructor. load() may swap
     * row 0 for defaultScreenRow.
     */
    private int[][] screenTable;
    /**
     * Static replacement for screenTable row 0: type 3, title 13, six options and soft keys -1 and
     * 0, matching the six non-back entries of defaultLinks.
     */
    private static int[] defaultScreenRow;
    /**
     * Puzzle number for screen 46. Each confirm there advances it by one modulo 150 and copies it
     * to Sudoku.selectedPuzzle, and because it is static it carries on across instances.
     */
    public static int gameCPuzzle;
    private BitmapFont textRenderer;
    private int textHeight;
    /**
     * Marker image passed to drawDecorated() to show the character being edited on screen 11.
     */
    private Image editCursorImage;
    /**
     * Icon strip used both as the font's kerning image and as the source of iconSprite.
     */
    private Image iconsImage;
    /**
     * Key polled this tick. Touch hits on screen 7 overwrite it with the key they stand for, and
     * tick() clears it to 0 at the end.
     */
    private int lastKeyCode;
    /**
     * Grid page arrow chosen by a press: 0 none, 1 left, 2 right. A release only pages when it
     * lands in the box of the same arrow.
     */
    private int armedArrow;
    /**
     * Pointer positions from the last press, release and drag. The value -1 means no such event
     * since the previous tick, and tick() resets all six at its end.
     */
    private int pressX;
    private int pressY;
    private int releaseX;
    private int releaseY;
    private int dragX;
    private int dragY;
    /**
     * Screen metrics from setPosition(). The layout fields below all derive from them.
     */
    private int screenWidth;
    private int centerX;
    private int screenHeight;
    /**
     * The text panel starts half a soft-key width in and spans the width minus one soft-key width,
     * so it sits centred.
     */
    private int panelX;
    private int menuX;
    private int infoX;
    private int panelCenterX;
    /**
     * Side margin of the grid screens, 10% of the width. The page arrows sit centred inside it.
     */
    private int gridMargin;
    private int contentY;
    private int infoY;
    private int contentCenterY;
    private int panelWidth;
    private int menuWidth;
    private int gridWidth;
    private int infoWidth;
    private int contentHeight;
    private int infoHeight;
    private int gridHeight;
    /**
     * Share of the content band given to text on type 2 screens and on screen 11. It is 50 on
     * screens 8 and 9 and 60 otherwise, and it must be set before setPosition() runs.
     */
    private int textPercent;
    private int textAreaHeight;
    private int menuAreaY;
    private int menuAreaHeight;
    /**
     * Top 30% of the screen. The same value is used as headerY, the top of the title strip.
     */
    private int headerHeight;
    private int titleTextWidth;
    private int headerY;
    /**
     * Index of the shown screen into screenLinks, screenTable and savedSelections. Only load() and
     * applyNextState() change it.
     */
    private int currentScreen;
    /**
     * Row actually read from screenTable. It differs from currentScreen when the screen's row
     * aliases another row.
     */
    private int tableRow;
    /**
     * Target picked by tick(). For links that tick() turns into other return codes, it keeps the
     * raw link value of 100 or more.
     */
    private int nextState;
    /**
     * 0 and 1 show text only, 2 shows text above a menu, 3 a menu only, and 5 a per-screen view:
     * carousel, name editor or puzzle grid.
     */
    private int menuType;
    private int titleId;
    private int optionCount;
    /**
     * Position where the option ids start in the row: 4 for type 2 and 3 otherwise.
     */
    private int optionOffset;
    /**
     * Body text id. For rows that are not type 2, it is read from the same entry as optionCount.
     */
    private int textId;
    /**
     * Left soft key id, or -1 when there is none. tick() refuses the back result while it is -1.
     */
    private int leftSoftKey;
    private int rightSoftKey;
    /**
     * Menu cursor per screen, indexed by currentScreen. It is static and allocated once, so
     * cursors survive reloads. A back press clears the entry on type 3 screens.
     */
    private static int[] savedSelections;
    /**
     * True until the first load() with an unlisted entry code. That load opens splash screen 22
     * instead of screen 0.
     */
    private static boolean firstRun;
    /**
     * Set when a drag leaves the box of the armed arrow. The next release then pages nothing and
     * clears the flag.
     */
    private static boolean arrowCancelled;
    private Image namePlateImage;
    private int namePlateWidth;
    private int namePlateHeight;
    private Image logoImage;
    private int logoWidth;
    private int logoHeight;
    private Image bannerImage;
    private int bannerHeight;
    private Image titleMiddleImage;
    private int titleMiddleHeight;
    private Image titleLeftImage;
    private Image titleRightImage;
    private int titleLeftWidth;
    private int titleLeftHeight;
    private int blinkTimer;
    private BoardGrid gridView;
    private TileSet cellSprite;
    /**
     * One array per puzzle cell, shared as gridView.grid. Entry 0 is 1 only at the grid cursor,
     * and cells marked solved get a second entry of 2.
     */
    private int[][] cellStates;
    /**
     * Grid shape. enterState() sets it for screens 31 and 39 so that rowCount × columnCount equals
     * the cell count.
     */
    private int rowCount;
    private int columnCount;
    private int cellWidth;
    private int cellHeight;
    private int selectorWidth;
    private int selectorHeight;
    private int selectorRightX;
    private int selectorLeftX;
    private int selectorY;
    /**
     * Created by the first showMenu() and reused by every later screen of this instance. release()
     * drops it.
     */
    private MainMenu menuList;
    private TileSet iconSprite;
    /**
     * Cursor of the last handled menu. High-score screens also use it as the slot to list, and the
     * grid screens use it as the chosen puzzle.
     */
    private int lastSelection;
    /**
     * Name being edited on screen 11. It is copied to GameData.names only on confirm.
     */
    private String editText;
    /**
     * Position in editText, kept between 0 and its last index.
     */
    private int editCursor;
    private char[] editTextChars;
    private Image splashImage;
    private TileSet difficultySprite;
    /**
     * Item at the front of the carousel. It is static, so screen 7 reopens on the last choice, and
     * setCarouselItems() rotates the angle table by it.
     */
    private static int carouselIndex;
    /**
     * Direction of the running spin. True moves every item one slot forward per tick, false moves
     * it one slot back.
     */
    private boolean carouselForward;
    private TileSet carouselArrows;
    private Image[] carouselImages;
    private int carouselRadiusX;
    private int carouselRadiusY;
    private int leftArrowX;
    private int rightArrowX;
    private int arrowY;
    private int arrowHeight;
    private int arrowWidth;
    private int carouselCount;
    /**
     * -1 while the carousel is idle. Otherwise it counts the ticks of the running spin, which ends
     * when it equals carouselSpacing.
     */
    private int spinStep;
    private int maxItemWidth;
    /**
     * Scroll position of the caption marquee on screen 7, in the range 0–99. A finished spin
     * restarts it at 0.
     */
    private int marqueeOffset;
    /**
     * Number of slots between neighbouring items: 5 on screen 7 and 100 on screen 22.
     */
    private int carouselSpacing;
    /**
     * Total slots around the ellipse, carouselCount × carouselSpacing.
     */
    private int carouselSlots;
    private int marqueeX;
    private int marqueeY;
    private int marqueeWidth;
    /**
     * Per item: [0] its slot, [1] and [2] the centre x and y, [3] and [4] the image width and
     * height.
     */
    private int[][] carouselSlotState;
    /**
     * Angle value for each slot, passed to GfxUtil.getCos() and getSin(). The values all lie in
     * 0–179.
     */
    private int[] carouselAngles;

    public MenuScene2() {
        // These are fallbacks. load() replaces the cell and selector sizes with sprite tile sizes,
        // and enterState() recomputes rowCount and columnCount for the grid screens.
        this.rowCount = 10;
        this.columnCount = 7;
        this.cellWidth = 30;
        this.cellHeight = 30;
        this.selectorWidth = 20;
        this.selectorHeight = 20;
        // Each row is indexed by the current screen; entry k is the next screen when tick()
        // yields result k. Result 0 is the back action and result k ≥ 1 is menu item k-1. Values
        // of 100 and above are not screens; tick() maps them to other return codes. For
        // example, row 2 {0, 21, 25, 33, 41} sends item 0 (result 1) to screen 21.
        this.screenLinks = new int[][]{new int[]{-1, 7, 124, 3, 1, 2, 4, 5}, new int[]{0, 1, 6}, new int[]{0, 21, 25, 33, 41}, new int[]{0, 24, 32, 40}, new int[]{0, 0}, new int[]{0, 100}, new int[]{1, 6, 6, 6, 6, 6}, new int[]{0, 101, 105, 109, 10}, new int[]{10, 10, 10, 10}, new int[]{0, 7, 7, 7}, new int[]{7, 8, 12}, new int[]{12, 12}, new int[]{10, 11, 13}, new int[]{12, 12}, new int[]{122, 122, 18, 20, 16, 15, 19}, new int[]{14, 23, 26, 34, 42}, new int[]{14, 16, 17}, new int[]{16, 17, 17, 17, 17, 17}, new int[]{14, 123}, new int[]{14, 0}, new int[]{14, 7}, new int[]{2, 2}, new int[]{0, 0}, new int[]{15, 15}, new int[]{3, 3}, new int[]{2, 2}, new int[]{15, 15}, new int[]{7, 102, 28}, new int[]{27, 104}, new int[]{-1, 31}, new int[]{7, 31, 31, 31}, new int[]{30, 103}, new int[]{3, 3}, new int[]{2, 2}, new int[]{15, 15}, new int[]{7, 106, 36}, new int[]{35, 108}, new int[]{-1, 39}, new int[]{7, 39, 39, 39}, new int[]{38, 107}, new int[]{3, 3}, new int[]{2, 2}, new int[]{15, 15}, new int[]{7, 110, 44}, new int[]{43, 112}, new int[]{-1, 46}, new int[]{7, 111, 111, 111}};
        this.defaultLinks = new int[]{-1, 7, 1, 2, 3, 4, 5};
        // One row per screen. Entry 0 is the menu type, and -1 means "use the row named in entry
        // 1". Entry 1 is the title text id. For type 2, entry 2 is the body text, entry 3 the
        // option count, options start at 4, and the two soft-key ids follow the options. For other
        // types, entry 2 is both the option count and the text id, and options start at 3. Example
        // row 8 {2, 60, 53, 3, 39, 40, 41, 3, 0}: title 60, text 53, options 39-41, soft keys 3
        // and 0.
        this.screenTable = new int[][]{new int[]{3, 13, 7, 7, 6, 14, 8, 28, 10, 9, -1, 0}, new int[]{3, 8, 2, 69, 11, 3, 0}, new int[]{3, 28, 4, 33, 21, 22, 23, 3, 0}, new int[]{3, 14, 3, 21, 22, 23, 3, 0}, new int[]{0, 10, 12, -1, 0}, new int[]{1, 9, 42, 1, 0}, new int[]{3, 11, 5, 0, 1, 2, 3, 4, 3, 0}, new int[]{5, 7, 4, 21, 22, 23, 60, 3, 0}, new int[]{2, 60, 53, 3, 39, 40, 41, 3, 0}, new int[]{2, 60, 53, 3, 39, 40, 41, -1, 0}, new int[]{2, 60, 54, 2, 61, 58, 3, 0}, new int[]{5, 62, 2, 56, 63, 3, 0}, new int[]{2, 58, 55, 2, 62, 63, 3, 0}, new int[]{1, 63, 67, 3, 0}, new int[]{3, 59, 6, 18, 20, 19, 8, 28, 13, -1, 0}, new int[]{-1, 2}, new int[]{-1, 1}, new int[]{-1, 6}, new int[]{1, 20, 108, 1, 0}, new int[]{1, 59, 64, 1, 0}, new int[]{1, 59, 65, 1, 0}, new int[]{0, 28, 38, -1, 0}, new int[]{5, 13, 63, -1, 0}, new int[]{-1, 21}, new int[]{0, 15, 15, -1, 0}, new int[]{0, 21, 29, -1, 0}, new int[]{-1, 25}, new int[]{2, 49, 51, 2, 57, 52, 3, 0}, new int[]{1, 49, 66, 3, 0}, new int[]{0, 21, 43, -1, 0}, new int[]{3, 21, 3, 24, 25, 26, 3, 0}, new int[]{5, 21, 21, 3, 0}, new int[]{0, 16, 16, -1, 0}, new int[]{0, 22, 30, -1, 0}, new int[]{-1, 33}, new int[]{2, 49, 51, 2, 57, 52, 3, 0}, new int[]{1, 49, 66, 3, 0}, new int[]{0, 22, 44, -1, 0}, new int[]{3, 22, 3, 24, 25, 26, 3, 0}, new int[]{5, 22, 22, 3, 0}, new int[]{0, 17, 17, -1, 0}, new int[]{0, 23, 31, -1, 0}, new int[]{-1, 41}, new int[]{2, 49, 51, 2, 57, 52, 3, 0}, new int[]{1, 49, 66, 3, 0}, new int[]{0, 23, 45, -1, 0}, new int[]{3, 23, 3, 24, 25, 26, 3, 0}};
    }

    /**
     * Key events are ignored here; tick() reads input through GfxUtil.getPolledKey() instead.
     */
    @Override
    public final void keyPressed(int keyCode) {
    }

    @Override
    public final void keyReleased(int keyCode) {
    }

    @Override
    public final void onSessionChange(int command) {
    }

    static {
        defaultScreenRow = new int[]{3, 13, 6, 7, 8, 28, 14, 10, 9, -1, 0};
        gameCPuzzle = 0;
        arrowCancelled = false;
        // firstRun starts true so that the first default load() opens splash screen 22.
        firstRun = true;
    }

    /**
     * Derives every region from the screen size. It reads textRenderer and titleLeftHeight, so it
     * is only meaningful after load() has run. Example: height 320 and titleLeftHeight 20 give
     * headerHeight 96, smallGap 9, contentY 125 and contentHeight 186.
     */
    @Override
    public final void setPosition(int width, int height, int layoutMode) {
        this.screenWidth = width;
        this.centerX = this.screenWidth >> 1;
        this.screenHeight = height;
        this.headerHeight = this.screenHeight * 30 / 100;
        this.headerY = this.headerHeight;
        // smallGap separates header, content and menu. largeGap frames the info panel used by type
        // 1 screens.
        int smallGap = this.screenHeight * 3 / 100;
        int largeGap = this.screenHeight * 10 / 100;
        this.panelX = GfxUtil.getSoftKeyWidth() / 2;
        this.panelWidth = this.screenWidth - GfxUtil.getSoftKeyWidth();
        this.panelCenterX = this.panelX + this.panelWidth / 2;
        // The info panel and the grid both keep a 10% margin on each side. Example: width 240
        // gives infoX 24 and infoWidth 192.
        this.infoX = this.screenWidth * 10 / 100;
        this.infoWidth = this.screenWidth - (this.infoX << 1);
        this.gridMargin = this.screenWidth * 10 / 100;
        this.gridWidth = this.screenWidth - (this.gridMargin << 1);
        int fontHeight = GfxUtil.getSoftKeyWidth();
        GfxUtil.getLineSpacing();
        // The menu list is inset by menuX on both sides.
        this.menuX = fontHeight + 4;
        this.menuWidth = this.screenWidth - (this.menuX << 1);
        // Content starts below the header, a small gap and the title strip, whose height is
        // titleLeftHeight from load().
        this.contentY = this.headerHeight + smallGap + this.titleLeftHeight;
        this.infoY = this.headerHeight + largeGap + this.titleLeftHeight;
        this.contentHeight = this.screenHeight - this.contentY - smallGap;
        this.infoHeight = this.screenHeight - this.infoY - largeGap;
        this.gridHeight = this.contentHeight - this.textRenderer.getLineHeight();
        this.contentCenterY = this.contentY + this.contentHeight / 2;
        // For type 2 screens, text takes the top textPercent of the content band and the menu
        // starts below it. Example: 186 at 60% gives text 111 and a menu from 125 + 111 + 9 = 245
        // with height 75.
        this.textAreaHeight = this.contentHeight * this.textPercent / 100;
        this.menuAreaY = this.contentY + this.textAreaHeight + smallGap;
        this.menuAreaHeight = this.contentHeight - this.textAreaHeight;
        // The arrows flank the widest item with a 5% gap. Example: width 240, maxItemWidth 100 and
        // arrowWidth 20 give arrowGap 12, leftArrowX 38 and rightArrowX 182, so each arrow ends or
        // starts 12 pixels from the centred item span 70–170. arrowY sits 25% of the content
        // height below centre, and tick() clamps it above the soft keys.
        if(this.currentScreen == 7) {
            int arrowGap = this.screenWidth * 5 / 100;
            this.leftArrowX = (this.screenWidth - this.maxItemWidth) / 2 - arrowGap - this.arrowWidth;
            this.rightArrowX = this.leftArrowX + this.maxItemWidth + arrowGap * 2 + this.arrowWidth;
            this.arrowY = this.contentY + (this.contentHeight - this.arrowHeight) / 2 + this.contentHeight * 25 / 100;
            // The marquee line sits at the bottom of the screen, one text line high, and is inset
            // past the soft-key area on both sides.
            this.marqueeX = GfxUtil.getSoftKeyWidth() + GfxUtil.getLineSpacing() + this.screenWidth / 100;
            this.marqueeY = this.screenHeight - this.screenHeight / 100 - this.textRenderer.getLineHeight();
            this.marqueeWidth = this.screenWidth - (this.marqueeX << 1);
            this.recalcCarousel();
        }

        // Screen 22 only needs new ellipse radii, since it has no arrows or caption.
        if(this.currentScreen == 22) {
            this.recalcCarousel();
        }

        // These defaults cover the whole content band. They shrink to the lower menu area for type
        // 2 screens and screen 11.
        int areaHeight = this.contentHeight;
        int areaTop = this.contentY;
        if(this.menuList != null) {
            if(this.menuType == 2 || this.currentScreen == 11) {
                areaHeight = this.menuAreaHeight;
                areaTop = this.menuAreaY;
            }

            this.menuList.setBounds(this.menuX, areaTop, this.menuWidth, areaHeight);
        }

        if(Sudoku.messagePanel != null) {
            // Type 1 text uses the narrower info box with the larger gaps. Every other type uses
            // the full-width panel.
            if(this.menuType == 1) {
                Sudoku.messagePanel.layout(this.infoX, this.infoY, this.infoWidth, this.infoHeight);
            }
            else {
                // Screen 11 is type 5, but its text takes only the top textAreaHeight, which
                // leaves the area from menuAreaY down for the name editor that paint() draws.
                if((this.menuType == 2) || (this.currentScreen == 11)) {
                    areaHeight = this.textAreaHeight;
                }

                Sudoku.messagePanel.layout(this.panelX, this.contentY, this.panelWidth, areaHeight);
            }
        }

        // Screens 31 and 39 narrow the panel to the side margins, which hold the selector arrows.
        // gridHeight leaves one text line free for the counter drawn under the grid.
        if(this.gridView != null && Sudoku.messagePanel != null && (this.currentScreen == 31 || this.currentScreen == 39)) {
            Sudoku.messagePanel.layout(this.gridMargin, this.contentY, this.gridWidth, this.gridHeight);
        }
    }

    @Override
    public final void onPointerPressed(int x, int y) {
        this.pressX = x;
        this.pressY = y;
    }

    @Override
    public final void onPointerDragged(int x, int y) {
    }

    @Override
    public final void onPointerReleased(int x, int y) {
        this.releaseX = x;
        this.releaseY = y;
    }

    @Override
    public final int getSaveKind() {
        return 10;
    }

    @Override
    public final boolean readState(DataInputStream stream) {
        return true;
    }

    @Override
    public final boolean writeState(DataOutputStream stream) {
        return true;
    }

    /**
     * Loads fonts, images and sprites, chooses the first screen from entryCode and returns 3. It
     * must run before setPosition(), which reads textRenderer and titleLeftHeight.
     */
    @Override
    public final int load(int entryCode) {
        this.textRenderer = GfxUtil.getGameFont();
        this.textHeight = this.textRenderer.getLineHeight();
        this.iconsImage = GfxUtil.loadImage(31, 11);
        // glyph order of the digit font image
        this.textRenderer.setKerning(this.iconsImage, "[0102030405060708");
        this.editCursorImage = ResourceReader.loadImage(25, 11);
        this.textRenderer.setBackground(GfxUtil.loadImage(15, 11));
        // Without a chosen slot, default names are set before Sudoku.resetAll() runs.
        if(GameData.currentProfile == -1) {
            GameData.names[0] = this.textRenderer.stringOf(39);
            GameData.names[1] = this.textRenderer.stringOf(40);
            GameData.names[2] = this.textRenderer.stringOf(41);
            Sudoku.resetAll();
        }

        Sudoku.loadTileImage();
        this.namePlateImage = GfxUtil.loadImage(30, 11);
        this.namePlateWidth = GfxUtil.getImageWidth(this.namePlateImage);
        this.namePlateHeight = GfxUtil.getImageHeight(this.namePlateImage);
        this.logoImage = GfxUtil.loadImage(26, 11);
        this.logoWidth = GfxUtil.getImageWidth(this.logoImage);
        this.logoHeight = GfxUtil.getImageHeight(this.logoImage);
        this.bannerImage = GfxUtil.loadImage(23, 11);
        this.bannerHeight = GfxUtil.getImageHeight(this.bannerImage);
        this.titleMiddleImage = GfxUtil.loadImage(27, 11);
        GfxUtil.getImageWidth(this.titleMiddleImage);
        this.titleMiddleHeight = GfxUtil.getImageHeight(this.titleMiddleImage);
        this.titleLeftImage = GfxUtil.loadImage(28, 11);
        this.titleRightImage = GfxUtil.loadImage(29, 11);
        this.titleLeftWidth = GfxUtil.getImageWidth(this.titleLeftImage);
        this.titleLeftHeight = GfxUtil.getImageHeight(this.titleLeftImage);
        // Two-tile arrow strip. Tile 0 is drawn as the left arrow and tile 1 as the right one,
        // both for the carousel and for the grid pages.
        this.carouselArrows = new TileSet(18, 11, 2, 1);
        this.arrowHeight = this.carouselArrows.tileHeight;
        this.arrowWidth = this.carouselArrows.tileWidth;
        // The grid page arrows use the same tile size, which also sizes their touch boxes in
        // tick().
        this.selectorWidth = this.arrowWidth;
        this.selectorHeight = this.arrowHeight;
        this.cellSprite = new TileSet(13, 24, 11);
        this.cellWidth = this.cellSprite.tileWidth;
        this.cellHeight = this.cellSprite.tileHeight;
        // Both row 0 entries are replaced together, so option ids and links stay aligned.
        if(GfxUtil.getWaplinkMode() == 0) {
            this.screenLinks[0] = this.defaultLinks;
            this.screenTable[0] = MenuScene2.defaultScreenRow;
        }

        // Entry codes 24, 25, 102 and 202 open screens 29, 14, 37 and 45 directly. Screens 29, 37
        // and 45 show Sudoku.pendingText.
        switch(entryCode) {
            case 24:
                this.currentScreen = 29;
                break;
            case 25:
                this.currentScreen = 14;
                break;
            case 102:
                this.currentScreen = 37;
                break;
            case 202:
                this.currentScreen = 45;
                break;
            default:
                if(MenuScene2.firstRun) {
                    this.currentScreen = 22;
                    MenuScene2.firstRun = false;
                    break;
                }
                // Later default loads open screen 0 with lastSelection set to 1.
                this.currentScreen = 0;
                this.lastSelection = 1;
                break;
        }

        // Sized by screenTable.length so every screen index has a slot. It is allocated only once
        // because the array is static.
        if(MenuScene2.savedSelections == null) {
            MenuScene2.savedSelections = new int[this.screenTable.length];
        }

        // The tile count comes from the length of the kerning string: (17 - 1) / 2 = 8 tiles in
        // one row.
        this.iconSprite = new TileSet(this.iconsImage, ("[0102030405060708".length() - 1) / 2, 1);
        this.difficultySprite = new TileSet(12, 21, 11);
        // A chosen profile is loaded from storage once, and GameData.loaded keeps later loads from
        // reading it again.
        if((GameData.currentProfile != -1) && !GameData.loaded) {
            GameData.loaded = GfxUtil.loadGame(1, GameData.currentProfile);
        }

        return 3;
    }

    /**
     * Reads the current screen's row and builds its text, menu, carousel, editor or grid. It then
     * sets the soft keys and music, reruns setPosition() and returns 5. savedSelections must
     * already exist, which load() ensures.
     */
    @Override
    public final int enterState() {
        GfxUtil.resetInput(true);
        this.lastKeyCode = 0;
        this.tableRow = this.currentScreen;
        // Only one level of aliasing is followed, so a row named by a -1 entry must not itself
        // start with -1. Table data comes from tableRow, while screen switches, screenLinks
        // and savedSelections still use currentScreen.
        this.menuType = this.screenTable[this.tableRow][0];
        if(this.menuType == -1) {
            this.tableRow = this.screenTable[this.tableRow][1];
            this.menuType = this.screenTable[this.tableRow][0];
        }

        this.titleId = this.screenTable[this.tableRow][1];
        int softKeyIndex = 3;
        if(this.menuType == 2) {
            this.optionCount = this.screenTable[this.tableRow][3];
            this.optionOffset = 4;
            this.textId = this.screenTable[this.tableRow][2];
            // Type 2 rows carry an extra count entry, so the soft keys sit one slot further on.
            // With 3 options, softKeyIndex = 3 + 4 = 7.
            softKeyIndex = 3 + (this.optionCount + 1);
        }
        else {
            this.optionCount = this.screenTable[this.tableRow][2];
            this.optionOffset = 3;
            this.textId = this.screenTable[this.tableRow][2];
            // Soft-key ids follow the option list only for type 3 and for states 7 and 11. Every
            // other non-type-2 row keeps its soft keys at entries 3 and 4. Example: row 7 has 4
            // options, so its soft keys are entries 7 and 8 (3 and 0).
            if(this.menuType == 3 || this.tableRow == 11 || this.tableRow == 7) {
                softKeyIndex = 3 + this.optionCount;
            }
        }

        // Example for type 3 row 1 {3, 8, 2, 69, 11, 3, 0}: there are two options, 69 and 11, so
        // the soft keys are entries 5 and 6, which are 3 and 0.
        this.leftSoftKey = this.screenTable[this.tableRow][softKeyIndex];
        this.rightSoftKey = this.screenTable[this.tableRow][softKeyIndex + 1];
        // Used in paint() as the horizontal extent of the title strip, from its left cap to
        // its right cap.
        this.titleTextWidth = this.textRenderer.measureText(this.titleId);
        this.blinkTimer = 8;
        GfxUtil.resetLayout(0);
        switch(this.menuType) {
            case 0: 
            case 1: {
                char[] text;
                switch(this.currentScreen) {
                    case 4: {
                        // Screen 4 prefixes its text with the version string and a blank line.
                        char[] buildText = this.textRenderer.toChars(GfxUtil.getVersionString() + "\n\n");
                        text = GfxUtil.concatChars(buildText, BitmapFont.getGlyphChars(this.textId));
                        break;
                    }
                    case 21: 
                    case 23: 
                    case 25: 
                    case 26: 
                    case 33: 
                    case 34: 
                    case 41: 
                    case 42: {
                        // For these screens, entry 2 of the row indexes GameController.strings
                        // rather than a text id.
                        char[] levelText = GameController.strings[this.textId].toCharArray();
                        String[] args = new String[2];
                        args[0] = this.textRenderer.stringOf(73);
                        args[1] = this.textRenderer.stringOf(81);
                        text = Sudoku.formatText(this.textRenderer, levelText, null, 0, args, null);
                        break;
                    }
                    case 24: 
                    case 32: 
                    case 40: 
                    case 47: 
                    case 53: 
                    case 59: {
                        // Builds one list per level from the slot held in lastSelection. Each
                        // level has up to five (name index, time) pairs at positions 0, 2, 4, 6
                        // and 8. A list stops at the first empty time, and a level whose first
                        // entry is empty gets the single line of text 48. Example: two filled
                        // pairs followed by an empty third give two lines.
                        String[] records = new String[3];
                        int slot = this.lastSelection;
                        for(int level = 0; level < 3; ++level) {
                            records[level] = "";
                            int pos = 0;
                            while(pos < 10) {
                                int nameIndex = GameData.highScores[slot][level][pos];
                                int time = GameData.highScores[slot][level][pos + 1];
                                // 86400 marks an empty record entry
                                if(time != 86400) {
                                    records[level] = records[level] + GameData.names[nameIndex] + " : " + Sudoku.formatTime(time) + "\n";
                                    pos += 2;
                                    continue;
                                }

                                if(pos == 0) {
                                    records[level] = records[level] + this.textRenderer.stringOf(48) + "\n";
                                }

                                break;
                            }
                        }

                        // The three lists fill the placeholders of text 47.
                        text = Sudoku.formatText(this.textRenderer, BitmapFont.getGlyphChars(47), null, 0, records, null);
                        break;
                    }
                    case 29: 
                    case 37: 
                    case 45: {
                        text = Sudoku.pendingText;
                        break;
                    }
                    default: {
                        text = BitmapFont.getGlyphChars(this.textId);
                        break;
                    }
                }

                this.showText(text);
                break;
            }
            case 2: {
                switch(this.currentScreen) {
                    case 8: 
                    case 9: {
                        // showText() uses the textAreaHeight of the previous layout. The
                        // setPosition() call at the end of this method then re-lays the panel with
                        // the new percentage.
                        this.textPercent = 50;
                        this.showText(BitmapFont.getGlyphChars(this.textId));
                        // Screens 8 and 9 list the slot names as the menu, so in tick() their
                        // cursor maps directly to a profile slot.
                        this.showMenu(GameData.names);
                        break;
                    }
                    default: {
                        this.textPercent = 60;
                        this.showText(BitmapFont.getGlyphChars(this.textId));
                        this.showMenu(null);
                        break;
                    }
                }

                break;
            }
            case 3: {
                switch(this.currentScreen) {
                    case 1: 
                    case 16: {
                        this.showMenu(null);
                        // Item 0 toggles sound. Its icon uses tile 1 while sound is off and tile 0
                        // while it is on.
                        this.menuList.setItemIcon(0, this.iconSprite);
                        if(!GfxUtil.isSoundOn()) {
                            this.menuList.iconTiles[0] = 1;
                            break;
                        }

                        this.menuList.iconTiles[0] = 0;
                        break;
                    }
                    case 6: 
                    case 17: {
                        this.showMenu(null);
                        // Only the item of the current language gets an icon, tile 0.
                        this.menuList.iconTiles[GfxUtil.getLanguage()] = 0;
                        this.menuList.setItemIcon(GfxUtil.getLanguage(), this.iconSprite);
                        break;
                    }
                    case 30: 
                    case 38: 
                    case 46: {
                        this.showMenu(null);
                        this.menuList.setItemIcon(0, this.difficultySprite);
                        this.menuList.iconTiles[0] = 0;
                        this.menuList.setItemIcon(1, this.difficultySprite);
                        this.menuList.iconTiles[1] = 1;
                        this.menuList.setItemIcon(2, this.difficultySprite);
                        this.menuList.iconTiles[2] = 2;
                        // The cursor starts on the stored difficulty rather than on the
                        // savedSelections value set by showMenu().
                        this.menuList.cursor = Sudoku.selectedDifficulty;
                        // Entering the difficulty list resets the puzzle choice and marks the
                        // current game in Sudoku.levelDone.
                        Sudoku.selectedPuzzle = 0;
                        Sudoku.levelDone[Sudoku.currentGame] = true;
                        break;
                    }
                    default: {
                        this.showMenu(null);
                        break;
                    }
                }

                break;
            }
            case 5: {
                switch(this.currentScreen) {
                    case 7: {
                        // Four images with 5 slots between neighbours give 20 slots. Their order
                        // matches option ids 21, 22, 23 and 60 of row 7, which paint() uses for
                        // the caption.
                        Image[] images = new Image[4];
                        images[3] = GfxUtil.loadImage(19, 11);
                        images[0] = GfxUtil.loadImage(37, 15);
                        images[1] = GfxUtil.loadImage(45, 20);
                        images[2] = GfxUtil.loadImage(53, 25);
                        this.setCarouselItems(images, 5, 135);
                        break;
                    }
                    case 11: {
                        this.textPercent = 60;
                        this.showText(BitmapFont.getGlyphChars(56));
                        // editText is indexed by GameData.currentProfile. The route 7 → 10 → 12 →
                        // 11 passes through screen 7, which tick() only allows once a slot has
                        // been chosen.
                        this.editCursor = 0;
                        this.editText = GameData.names[GameData.currentProfile];
                        break;
                    }
                    case 22: {
                        Image[] images = new Image[3];
                        images[0] = GfxUtil.loadImage(37, 15);
                        images[1] = GfxUtil.loadImage(45, 20);
                        images[2] = GfxUtil.loadImage(53, 25);
                        // Splash carousel: three images 100 slots apart, 300 slots in all. tick()
                        // turns it one slot per frame.
                        this.setCarouselItems(images, 100, 135);
                        MenuScene2.carouselIndex = 0;
                        this.splashImage = GfxUtil.loadImage(22, 11);
                        break;
                    }
                    case 31: 
                    case 39: {
                        // Widens the title strip by one level sprite, which paint() draws
                        // just left of the right cap.
                        this.titleTextWidth += this.difficultySprite.tileWidth;
                        // The cell count comes from the difficulty. Solved flags for difficulty d
                        // start at offset d × 75 in the profile's solvedPuzzles row.
                        int cellCount = Sudoku.groupSizes[Sudoku.selectedDifficulty];
                        Sudoku.initMessageScene();
                        // pick the largest column count below 9 that divides the cell count
                        for(int divisor = 1; divisor < 9; ++divisor) {
                            // Example: 50 cells are divisible by 1, 2 and 5 below 9, so the loop
                            // ends with 5 columns and 10 rows.
                            if((cellCount % divisor) == 0) {
                                this.columnCount = divisor;
                                this.rowCount = cellCount / divisor;
                            }
                        }

                        // The grid cursor starts on the slot returned by Sudoku.findFreeSlot() for
                        // this puzzle, difficulty and profile.
                        int cursor = Sudoku.findFreeSlot(Sudoku.selectedPuzzle, Sudoku.selectedDifficulty, GameData.currentProfile);
                        String[] labels = new String[cellCount];
                        // navigateKeys holds -1 followed by every cell index in order, so it is
                        // one entry longer than the cell count.
                        short[] order = new short[cellCount + 1];
                        int slot = GameData.currentProfile;
                        int offset = Sudoku.selectedDifficulty * 75;
                        this.gridView = new BoardGrid(0, this.rowCount, this.columnCount, 0, 0, 50, 50, this.cellWidth, this.cellHeight);
                        order[0] = -1;
                        // Every cell starts as a one-entry array, and solved cells become {0, 2}.
                        // tick() keeps entry 0 at 1 only for the cursor cell.
                        this.cellStates = new int[cellCount][1];
                        for(int index = 0; index < cellCount; ++index) {
                            labels[index] = "" + (index + 1);
                            order[index + 1] = (short) index;
                            if(Sudoku.solvedPuzzles[Sudoku.currentGame][slot][offset + index] != 0) {
                                this.cellStates[index] = new int[]{0, 2};
                            }
                        }

                        this.gridView.font = this.textRenderer;
                        this.gridView.labels = labels;
                        this.gridView.labelAlign = 12;
                        this.gridView.navigateKeys = order;
                        // Colours are 0xRRGGBB ints: 16777215 is 0xFFFFFF, 6710886 is 0x666666,
                        // 65280 is 0x00FF00 and 65535 is 0x00FFFF.
                        this.gridView.colorNormal = 16777215;
                        this.gridView.colorText = 6710886;
                        this.gridView.colorSelected = 65280;
                        this.gridView.colorFocus = 65535;
                        this.gridView.tiles = this.cellSprite;
                        this.gridView.grid = this.cellStates;
                        this.gridView.setCursor(cursor);
                        // The shared message panel is switched to show only the grid, with no menu
                        // or label.
                        Sudoku.messagePanel.setBackgroundColor(6710886);
                        Sudoku.messagePanel.setMenu(null);
                        Sudoku.messagePanel.setLabel(null);
                        Sudoku.messagePanel.setGrid(this.gridView);
                        break;
                    }
                    default:
                        break;
                }

                break;
            }
            default:
                break;
        }

        GfxUtil.setSoftKeys(this.leftSoftKey, this.rightSoftKey);
        // Screen 14 stops the music. Every other screen starts track 0 only if it is not already
        // playing, so switching screens does not restart it.
        if(this.currentScreen == 14) {
            ResourceLoader.unload();
        }
        else if(!ResourceLoader.isPlaying(0)) {
            ResourceLoader.playTrack(0, -1);
        }

        // Runs setPosition() again so bounds follow the new menu type and screen.
        this.setPosition(GfxUtil.getLayoutWidth(), GfxUtil.getLayoutHeight(), GfxUtil.getLandscape());
        return 5;
    }

    /**
     * Fills menuList either from explicit labels or from the option ids in the current table row,
     * then restores the screen's saved cursor. Type 2 screens place the ids in the lower menu
     * area, and other screens use the full content band.
     */
    private void showMenu(String[] labels) {
        // The list and its scroll-arrow image are made once per instance; later calls only
        // re-initialise the items.
        if(this.menuList == null) {
            this.menuList = new MainMenu();
            Image icon = GfxUtil.loadImage(17, 11);
            this.menuList.showArrows = true;
            this.menuList.scrollArrow = icon;
            this.menuList.setBounds(this.menuList.areaX, this.menuList.areaY, this.menuList.areaW, this.menuList.areaH);
        }

        if(labels != null) {
            this.menuList.labels = labels;
            this.menuList.usingLabels = true;
            this.menuList.init(this.textRenderer, labels.length, this.menuX, this.contentY, this.menuWidth, this.contentHeight, 4, 1, true, false, 0);
        }
        else {
            int[] items = new int[this.optionCount];
            // Copies optionCount ids starting at optionOffset. For example, row 8 gives ids 39, 40
            // and 41.
            System.arraycopy(this.screenTable[this.tableRow], this.optionOffset, items, 0, this.optionCount);
            if(this.menuType == 2) {
                this.menuList.initWithIds(this.textRenderer, items, this.menuX, this.menuAreaY, this.menuWidth, this.menuAreaHeight, 4, 1, true, false);
            }
            else {
                this.menuList.initWithIds(this.textRenderer, items, this.menuX, this.contentY, this.menuWidth, this.contentHeight, 4, 1, true, false);
            }
        }

        // The cursor is restored by currentScreen, so aliased screens such as 15 and 2 keep
        // separate cursors.
        this.menuList.cursor = MenuScene2.savedSelections[this.currentScreen];
        this.menuList.setMinRowHeight(this.textRenderer.getBackgroundHeight(), -1);
    }

    /**
     * Sends text to the shared message panel. The panel is sized to the top text area on type 2
     * screens and to the whole content band otherwise.
     */
    private void showText(char[] text) {
        if(this.menuType == 2) {
            Sudoku.showMessage(text, this.panelX, this.contentY, this.panelWidth, this.textAreaHeight, false);
            // The text panel gets scrollDirection 2 when it shares the area with a menu, and 1 when
            // it fills the content band.
            Sudoku.messagePanel.getLabel().scrollDirection = 2;
            return;
        }

        Sudoku.showMessage(text, this.panelX, this.contentY, this.panelWidth, this.contentHeight, false);
        Sudoku.messagePanel.getLabel().scrollDirection = 1;
    }

    /**
     * Handles one frame: it polls a key, lets the current menu type turn it into a result (-1 for
     * none), then maps the result through screenLinks[currentScreen]. It returns 0 when nothing is
     * chosen, 1 when nextState holds a screen to enter, and another code for link values of 100
     * and above. In this code -5 and -7 confirm, and -6 and 6001 go back.
     */
    @Override
    public final int tick() {
        int result = -1;
        Sudoku.advanceScroll();
        this.lastKeyCode = GfxUtil.getPolledKey();
        switch(this.menuType) {
            case 0: 
            case 1: {
                // The panel receives every key before the result is decided.
                Sudoku.messagePanel.handleKey(this.lastKeyCode);
                // Confirm gives result 1. Back gives result 0 only when the screen has a left
                // soft key, and a -1 soft key disables back.
                if(-5 != this.lastKeyCode && -7 != this.lastKeyCode) {
                    if((-6 != this.lastKeyCode && 6001 != this.lastKeyCode) || this.leftSoftKey == -1) {
                        break;
                    }

                    result = 0;
                    break;
                }

                result = 1;
                switch(this.currentScreen) {
                    // Confirm on screen 13 resets the current profile before moving on.
                    case 13:
                        GameData.resetProfile(GameData.currentProfile);
                        break;
                    default:
                        break;
                }

                break;
            }
            case 2: {
                Sudoku.messagePanel.handleKey(this.lastKeyCode);
                int menuResult = this.menuList.handleKey(this.lastKeyCode);
                // Type 2 screens store the cursor on every tick, not only on confirm.
                this.lastSelection = this.menuList.cursor;
                MenuScene2.savedSelections[this.currentScreen] = this.lastSelection;
                if(menuResult == 1) {
                    result = this.lastSelection + 1;
                    switch(this.currentScreen) {
                        case 8: 
                        case 9: {
                            // Picking a slot first saves the previous profile, then loads the
                            // chosen one. A slot with nothing stored is reset and written at once.
                            if(GameData.currentProfile != -1) {
                                GfxUtil.saveGame(1, GameData.currentProfile);
                            }

                            GameData.currentProfile = this.lastSelection;
                            GameData.loaded = GfxUtil.loadGame(1, GameData.currentProfile);
                            if(!GameData.loaded) {
                                GameData.resetProfile(GameData.currentProfile);
                                GfxUtil.saveGame(1, GameData.currentProfile);
                            }

                            break;
                        }
                        case 27: 
                        case 35: 
                        case 43: {
                            // Item 1 clears the counters and saves; on screen 27 its link is
                            // screen 28.
                            if(this.lastSelection == 1) {
                                GameData.clearCounters();
                                GfxUtil.saveGame(1, GameData.currentProfile);
                            }

                            break;
                        }
                        default:
                            break;
                    }

                    break;
                }

                if((-6 != this.lastKeyCode && 6001 != this.lastKeyCode) || this.leftSoftKey == -1) {
                    break;
                }

                result = 0;
                break;
            }
            case 3: {
                int menuResult = this.menuList.handleKey(this.lastKeyCode);
                this.lastSelection = this.menuList.cursor;
                if(menuResult == 1) {
                    result = this.lastSelection + 1;
                    switch(this.currentScreen) {
                        case 1: 
                        case 16: {
                            if(this.lastSelection == 0) {
                                GfxUtil.setSoundOn(!GfxUtil.isSoundOn());
                                // The music stops when sound has just been turned off.
                                if(!GfxUtil.isSoundOn()) {
                                    ResourceLoader.unload();
                                }
                            }

                            break;
                        }
                        case 6: 
                        case 17: {
                            // Loads the dictionary for the chosen language and writes it with
                            // saveGame(0, 0).
                            GfxUtil.loadDictionary(this.lastSelection);
                            GfxUtil.saveGame(0, 0);
                            break;
                        }
                        case 7: {
                            Sudoku.currentGame = this.lastSelection;
                            break;
                        }
                        case 30: 
                        case 38: {
                            Sudoku.selectedDifficulty = this.lastSelection;
                            break;
                        }
                        case 46: {
                            Sudoku.selectedDifficulty = this.lastSelection;
                            // Example: 149 wraps to 0.
                            MenuScene2.gameCPuzzle = (MenuScene2.gameCPuzzle + 1) % 150;
                            Sudoku.selectedPuzzle = MenuScene2.gameCPuzzle;
                            break;
                        }
                        default:
                            break;
                    }

                    // On type 3 screens only a confirm stores the cursor.
                    MenuScene2.savedSelections[this.currentScreen] = this.lastSelection;
                    break;
                }

                if(-6 != this.lastKeyCode && 6001 != this.lastKeyCode) {
                    break;
                }

                // Back clears the screen's saved cursor, so the next visit starts at the top item.
                if(this.leftSoftKey != -1) {
                    result = 0;
                    MenuScene2.savedSelections[this.currentScreen] = 0;
                }

                // Screen 0 has left soft key -1, so 6001 is its only way back. It takes the last
                // link, which is screen 5 in both row versions, and screen 5 links confirm to 100,
                // which tick() returns as 28.
                if(this.currentScreen == 0 && 6001 == this.lastKeyCode) {
                    result = this.screenLinks[0].length - 1;
                }

                break;
            }
            case 5: {
                switch(this.currentScreen) {
                    case 7: {
                        // Keeps the arrows above the soft-key bar even when setPosition() placed
                        // them lower.
                        int maxArrowY = this.screenHeight - GfxUtil.getCellSpacing() - GfxUtil.getSoftKeyHeight() - this.arrowHeight;
                        if(this.arrowY > maxArrowY) {
                            this.arrowY = maxArrowY;
                        }

                        // A press on an arrow, or a release on the front item, acts like the
                        // matching key.
                        if(GfxUtil.hitTest(this.pressX, this.pressY, this.leftArrowX, this.arrowY, this.arrowWidth, this.arrowHeight)) {
                            this.lastKeyCode = -3;
                        }

                        if(GfxUtil.hitTest(this.pressX, this.pressY, this.rightArrowX, this.arrowY, this.arrowWidth, this.arrowHeight)) {
                            this.lastKeyCode = -4;
                        }

                        int itemX = this.carouselSlotState[MenuScene2.carouselIndex][1];
                        int itemY = this.carouselSlotState[MenuScene2.carouselIndex][2];
                        int itemWidth = this.carouselSlotState[MenuScene2.carouselIndex][3];
                        int itemHeight = this.carouselSlotState[MenuScene2.carouselIndex][4];
                        if(GfxUtil.hitTest(this.releaseX, this.releaseY, itemX - itemWidth / 2, itemY - itemHeight / 2, itemWidth, itemHeight)) {
                            this.lastKeyCode = -5;
                        }

                        result = -1;
                        // Input is taken only while the carousel is idle; key presses during a
                        // spin are dropped.
                        if(this.spinStep == -1) {
                            // The right arrow brings the previous item to the front and spins
                            // forward, and the left arrow does the reverse. The index wraps, so 0
                            // minus one becomes carouselCount - 1.
                            if(-4 == this.lastKeyCode) {
                                this.spinStep = 0;
                                this.carouselForward = true;
                                if(--MenuScene2.carouselIndex < 0) {
                                    MenuScene2.carouselIndex = this.carouselCount - 1;
                                }
                            }

                            if(-3 == this.lastKeyCode) {
                                this.spinStep = 0;
                                this.carouselForward = false;
                                MenuScene2.carouselIndex = (MenuScene2.carouselIndex + 1) % this.carouselCount;
                            }

                            if(-5 == this.lastKeyCode || -7 == this.lastKeyCode) {
                                // result = 1 + index picks from screenLinks[7][1..4]. Index 0
                                // gives link 101, which opens screen 27 or 30.
                                result = 1 + MenuScene2.carouselIndex;
                                Sudoku.currentGame = MenuScene2.carouselIndex;
                                System.out.println("VALIDATE gameName -> " + Sudoku.currentGame);
                            }

                            if(-6 != this.lastKeyCode && 6001 != this.lastKeyCode) {
                                break;
                            }

                            result = 0;
                            break;
                        }

                        // During a spin each item moves one slot per tick. After carouselSpacing
                        // ticks, 5 on screen 7, each item has reached its neighbour's old
                        // position.
                        if(this.spinStep >= 0) {
                            ++this.spinStep;
                            int direction = this.carouselForward ? 1 : -1;
                            for(int index = 0; index < this.carouselCount; ++index) {
                                this.carouselSlotState[index][0] = GfxUtil.wrapAdd(this.carouselSlotState[index][0], direction, this.carouselSlots);
                            }

                            this.layoutCarousel();
                            if(this.spinStep == this.carouselSpacing) {
                                this.marqueeOffset = 0;
                                this.spinStep = -1;
                            }
                        }

                        break;
                    }
                    case 11: {
                        switch(this.lastKeyCode) {
                            case -7: 
                            case -5: {
                                // Confirm writes the edited name back. Back leaves GameData.names
                                // unchanged.
                                GameData.names[GameData.currentProfile] = this.editText;
                                result = 1;
                                break;
                            }
                            case -6: 
                            case 6001: {
                                result = 0;
                                break;
                            }
                            case -4: {
                                // The cursor stays between 0 and length - 1, so it always rests on
                                // a character.
                                if(this.editCursor < this.editText.length() - 1) {
                                    ++this.editCursor;
                                }

                                break;
                            }
                            case -3: {
                                if(this.editCursor > 0) {
                                    --this.editCursor;
                                }

                                break;
                            }
                            case -2: {
                                // Key -2 steps the character forward through the alphabet and -1
                                // steps it back.
                                this.cycleEditChar(this.editCursor, 1);
                                break;
                            }
                            case -1: {
                                this.cycleEditChar(this.editCursor, -1);
                                break;
                            }
                            default:
                                break;
                        }

                        break;
                    }
                    case 22: {
                        // Screen 22 turns one slot every tick, and any confirm moves on: its link
                        // row sends result 1 to screen 0.
                        if(-5 == this.lastKeyCode || -7 == this.lastKeyCode) {
                            result = 1;
                        }

                        for(int index = 0; index < this.carouselCount; ++index) {
                            this.carouselSlotState[index][0] = GfxUtil.wrapAdd(this.carouselSlotState[index][0], 1, this.carouselSlots);
                        }

                        this.layoutCarousel();
                        break;
                    }
                    case 31: 
                    case 39: {
                        // Each arrow is centred in its side margin.
                        this.selectorRightX = this.gridMargin + this.gridWidth + (this.gridMargin - this.selectorWidth) / 2;
                        this.selectorLeftX = (this.gridMargin - this.selectorWidth) / 2;
                        this.selectorY = this.contentY + (this.gridHeight - this.selectorHeight) / 2;
                        // A press arms the arrow it hits, with the right arrow checked first.
                        if(this.pressX >= 0) {
                            // Touch boxes are three arrow tiles wide and high, reaching one tile
                            // past each side of the arrow.
                            if(GfxUtil.hitTest(this.pressX, this.pressY, this.selectorRightX - this.selectorWidth, this.selectorY - this.selectorHeight, this.selectorWidth * 3, this.selectorHeight * 3)) {
                                this.armedArrow = 2;
                            }
                            else if(GfxUtil.hitTest(this.pressX, this.pressY, this.selectorLeftX - this.selectorWidth, this.selectorY - this.selectorHeight, this.selectorWidth * 3, this.selectorHeight * 3)) {
                                this.armedArrow = 1;
                            }
                        }

                        // A drag outside the armed arrow's box disarms it and sets arrowCancelled.
                        if(this.dragX >= 0) {
                            if(this.armedArrow == 2 && !GfxUtil.hitTest(this.dragX, this.dragY, this.selectorRightX - this.selectorWidth, this.selectorY - this.selectorHeight, this.selectorWidth * 3, this.selectorHeight * 3)) {
                                MenuScene2.arrowCancelled = true;
                                this.armedArrow = 0;
                            }

                            if(this.armedArrow == 1 && !GfxUtil.hitTest(this.dragX, this.dragY, this.selectorLeftX - this.selectorWidth, this.selectorY - this.selectorHeight, this.selectorWidth * 3, this.selectorHeight * 3)) {
                                MenuScene2.arrowCancelled = true;
                                this.armedArrow = 0;
                            }
                        }

                        // A release pages the grid only if nothing cancelled it and it lands in
                        // the armed arrow's box. Either way, arming and cancelling are cleared.
                        if(this.releaseX >= 0) {
                            if(!MenuScene2.arrowCancelled) {
                                if(GfxUtil.hitTest(this.releaseX, this.releaseY, this.selectorRightX - this.selectorWidth, this.selectorY - this.selectorHeight, this.selectorWidth * 3, this.selectorHeight * 3) && this.armedArrow == 2) {
                                    this.gridView.shiftPage(true);
                                }

                                if(GfxUtil.hitTest(this.releaseX, this.releaseY, this.selectorLeftX - this.selectorWidth, this.selectorY - this.selectorHeight, this.selectorWidth * 3, this.selectorHeight * 3) && this.armedArrow == 1) {
                                    this.gridView.shiftPage(false);
                                }
                            }

                            this.armedArrow = 0;
                            MenuScene2.arrowCancelled = false;
                        }

                        // Entry 0 is moved from the old cursor cell to the new one around
                        // moveCursor().
                        this.cellStates[this.gridView.cursorIndex][0] = 0;
                        int gridResult = this.gridView.moveCursor(this.lastKeyCode);
                        this.cellStates[this.gridView.cursorIndex][0] = 1;
                        // A confirm from the key or from the grid clears lastKeyCode, so the
                        // switch below does not handle it a second time.
                        if(-5 == this.lastKeyCode || -7 == this.lastKeyCode || gridResult == -5) {
                            result = 1;
                            this.lastSelection = this.gridView.cursorIndex;
                            Sudoku.selectedPuzzle = this.lastSelection;
                            this.lastKeyCode = 0;
                        }

                        // Back yields result 0, which leads to the first entry of the link row:
                        // screen 30 from 31, and 38 from 39.
                        if(-6 == this.lastKeyCode || 6001 == this.lastKeyCode) {
                            result = 0;
                        }

                        switch(this.lastKeyCode) {
                            case -7: 
                            case -5: {
                                Sudoku.selectedPuzzle = this.lastSelection;
                                result = 1;
                                this.lastKeyCode = 0;
                                break;
                            }
                            case -6: 
                            case 6001: {
                                result = 0;
                                this.lastKeyCode = 0;
                                break;
                            }
                            default:
                                break;
                        }

                        break;
                    }
                    default:
                        break;
                }

                break;
            }
            default:
                break;
        }

        // Key and pointer events are consumed once, so the next tick only sees new ones.
        this.lastKeyCode = 0;
        this.pressX = -1;
        this.pressY = -1;
        this.releaseX = -1;
        this.releaseY = -1;
        this.dragX = -1;
        this.dragY = -1;
        // The title is drawn only on even values, so it blinks for the first 8 frames after
        // enterState() and then stays visible.
        if(this.blinkTimer > 0) {
            --this.blinkTimer;
        }

        if(result != -1) {
            // Example: confirming the first item of screen 3 gives result 1 and link 24.
            this.nextState = this.screenLinks[this.currentScreen][result];
            switch(this.nextState) {
                case 7: {
                    // Screen 7 needs a chosen slot. Without one, the user is sent first to screen
                    // 9, which lists GameData.names as slots.
                    if(GameData.currentProfile == -1) {
                        this.nextState = 9;
                    }

                    return 1;
                }
                // Link values of 100 and up leave the menu. Each returns its own code, and
                // nextState keeps the raw link value.
                case 100: {
                    return 28;
                }
                // Links 101, 105 and 109 belong to games 0, 1 and 2. Each opens screen 27, 35 or
                // 43 when the matching GameData.savedGameProfiles entry is not -1, and otherwise
                // screen 30, 38 or 46.
                case 101: {
                    if(GameData.savedGameProfiles[0] != -1) {
                        this.nextState = 27;
                        return 1;
                    }

                    this.nextState = 30;
                    return 1;
                }
                case 102: {
                    return 23;
                }
                case 103: {
                    return 22;
                }
                case 104: {
                    // Links 104, 108 and 112 always go to screens 30, 38 and 46 respectively.
                    this.nextState = 30;
                    return 1;
                }
                case 105: {
                    if(GameData.savedGameProfiles[1] != -1) {
                        this.nextState = 35;
                        return 1;
                    }

                    this.nextState = 38;
                    return 1;
                }
                case 106: {
                    return 101;
                }
                case 107: {
                    return 100;
                }
                case 108: {
                    this.nextState = 38;
                    return 1;
                }
                case 109: {
                    if(GameData.savedGameProfiles[2] != -1) {
                        this.nextState = 43;
                        return 1;
                    }

                    this.nextState = 46;
                    return 1;
                }
                case 110: {
                    return 201;
                }
                case 111: {
                    return 200;
                }
                case 112: {
                    this.nextState = 46;
                    return 1;
                }
                case 122: {
                    return 26;
                }
                case 123: {
                    return 27;
                }
                case 124: {
                    return 29;
                }
                default: {
                    // Any other link is a screen index and returns 1.
                    return 1;
                }
            }
        }

        return 0;
    }

    /**
     * Steps the character at the cursor through a 63-character alphabet of space, A–Z, a–z and
     * 0–9, wrapping at both ends. Example: '9' plus one gives the space at index 0. A character
     * outside the alphabet has indexOf -1, so +1 gives the space and -1 gives -2, which wraps to
     * '9'.
     */
    private void cycleEditChar(int position, int delta) {
        int lastIndex = " ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".length() - 1;
        int index = " ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".indexOf(this.editText.charAt(position)) + delta;
        if(index < 0) {
            index = lastIndex;
        }
        else if(index > lastIndex) {
            index = 0;
        }

        this.editText = GfxUtil.replaceChar(this.editText, this.editCursor, " ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(index));
    }

    @Override
    public final void paintLoading(Graphics graphics) {
    }

    /**
     * Draws the background, header logo, name plate, the body for the menu type and finally the
     * title strip, so the strip lies over the body.
     */
    @Override
    public final void paint(Graphics graphics) {
        GfxUtil.resetLayout(0);
        GfxUtil.fillLayout(graphics, 13420165);
        Sudoku.drawScroll(graphics, this.screenWidth, this.screenHeight);
        // Screen 22 has its own full-screen logo layout, so the header and title strip are skipped
        // there.
        if(this.currentScreen != 22) {
            int logoX = (this.screenWidth - this.logoWidth) / 2;
            // The logo is centred vertically in the header height plus the name-plate height.
            int logoY = (this.headerHeight + this.namePlateHeight - this.logoHeight) / 2;
            GfxUtil.drawImage(graphics, this.logoImage, logoX, logoY);
            GfxUtil.drawImageTransformed(graphics, this.bannerImage, logoX + this.logoWidth, logoY + this.logoHeight + this.bannerHeight / 4, Graphics.BOTTOM | Graphics.RIGHT, 0);
            // The name plate shows the chosen slot's name at the top left.
            if(GameData.currentProfile != -1) {
                GfxUtil.drawImage(graphics, this.namePlateImage, 0, 0);
                this.textRenderer.drawAligned(graphics, this.textRenderer.toChars(GameData.names[GameData.currentProfile]), 0, 0, this.namePlateWidth, this.namePlateHeight, 12, false);
            }
        }

        switch(this.menuType) {
            case 0: 
            case 1: {
                Sudoku.messagePanel.paint(graphics);
                break;
            }
            case 2: {
                Sudoku.messagePanel.paint(graphics);
                this.menuList.paint(graphics);
                break;
            }
            case 3: {
                this.menuList.paint(graphics);
                break;
            }
            case 5: {
                switch(this.currentScreen) {
                    case 7: {
                        this.drawCarousel(graphics);
                        this.carouselArrows.paintTile(graphics, 0, this.leftArrowX, this.arrowY);
                        this.carouselArrows.paintTile(graphics, 1, this.rightArrowX, this.arrowY);
                        // The caption is the row 7 option id at the front index: 21, 22, 23 or 60.
                        int captionId = this.screenTable[7][3 + MenuScene2.carouselIndex];
                        // Advances by one per frame and wraps at 100, matching the period passed
                        // to drawMarquee().
                        this.marqueeOffset = (this.marqueeOffset + 1) % 100;
                        this.textRenderer.drawMarquee(graphics, BitmapFont.getGlyphChars(captionId), this.marqueeX, this.marqueeY, this.marqueeWidth, this.textRenderer.getLineHeight(), this.textRenderer.measureString("    "), this.marqueeOffset, 100, true);
                        break;
                    }
                    case 11: {
                        Sudoku.messagePanel.paint(graphics);
                        this.editTextChars = this.textRenderer.toChars(this.editText);
                        int editWidth = this.textRenderer.measure(this.editTextChars);
                        // The edited name is centred horizontally and vertically within the lower
                        // menu area, and editCursor selects the decorated character.
                        this.textRenderer.drawDecorated(graphics, this.editCursorImage, this.editTextChars, this.centerX - editWidth / 2, this.menuAreaY + (this.menuAreaHeight - this.textHeight) / 2, editWidth, this.editCursor);
                        break;
                    }
                    case 22: {
                        GfxUtil.setClipRect(graphics, 0, 0, this.screenWidth, this.screenHeight);
                        // The logo is centred in the top 35% of the screen, and the splash image
                        // is anchored at the bottom left.
                        GfxUtil.drawImage(graphics, this.logoImage, (this.screenWidth - this.logoWidth) / 2, (this.screenHeight * 35 / 100 - this.logoHeight) / 2);
                        this.drawCarousel(graphics);
                        GfxUtil.drawImageTransformed(graphics, this.splashImage, 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT, 0);
                        break;
                    }
                    case 31: 
                    case 39: {
                        // rowCount × columnCount equals the cell count, because enterState() chose
                        // columns that divide it.
                        String counterText = (this.gridView.cursorIndex + 1) + " / " + this.rowCount * this.columnCount;
                        // The counter sits on the spare text line under the grid.
                        this.textRenderer.drawString(graphics, counterText, 0, this.contentY + this.contentHeight - this.textRenderer.getLineHeight(), this.screenWidth, this.textRenderer.getLineHeight(), 4, false);
                        Sudoku.messagePanel.paint(graphics);
                        this.carouselArrows.paintTile(graphics, 1, this.selectorRightX, this.selectorY);
                        this.carouselArrows.paintTile(graphics, 0, this.selectorLeftX, this.selectorY);
                        break;
                    }
                    default:
                        break;
                }

                break;
            }
            default:
                break;
        }

        if(this.currentScreen != 22) {
            if(this.titleId != -1) {
                // Title strip: the left cap at x 0, then titleTextWidth of the middle image, then
                // the right cap.
                GfxUtil.drawImage(graphics, this.titleLeftImage, 0, this.headerY);
                int titleX = 0 + this.titleLeftWidth;
                GfxUtil.drawImageRegion(graphics, this.titleMiddleImage, titleX, this.headerY, 0, 0, this.titleTextWidth, this.titleMiddleHeight);
                // The title text box starts a quarter of the cap height above headerY.
                int titleY = this.headerHeight - this.titleLeftHeight / 4;
                if((this.blinkTimer & 1) == 0) {
                    this.textRenderer.drawText(graphics, this.titleId, titleX, titleY, this.titleTextWidth, this.titleMiddleHeight, 9, false);
                }

                int iconX = titleX + this.titleTextWidth;
                GfxUtil.drawImageTransformed(graphics, this.titleRightImage, iconX, this.headerY, Graphics.TOP | Graphics.LEFT, 0);
                if(this.currentScreen == 31 || this.currentScreen == 39) {
                    // The frame index is the board level, drawn in the space reserved by
                    // titleTextWidth.
                    this.difficultySprite.paintTile(graphics, Sudoku.selectedDifficulty, iconX - this.difficultySprite.tileWidth, titleY);
                }
            }
        }
    }

    /**
     * Commits the screen chosen by tick(). The screen itself is only rebuilt by the next
     * enterState().
     */
    @Override
    public final void applyNextState() {
        this.currentScreen = this.nextState;
        // enterState() loads the splash image again for screen 22.
        if(this.currentScreen == 22) {
            this.splashImage = null;
        }
    }

    /**
     * Drops the references to images, the menu and the carousel arrays, and stops the music.
     */
    @Override
    public final void release() {
        this.logoImage = null;
        this.titleMiddleImage = null;
        this.titleLeftImage = null;
        this.namePlateImage = null;
        this.titleRightImage = null;
        this.menuList = null;
        this.iconSprite = null;
        this.difficultySprite = null;
        if(this.carouselImages != null) {
            for(int index = 0; index < this.carouselImages.length; ++index) {
                this.carouselImages[index] = null;
            }
        }

        this.carouselSlotState = null;
        this.carouselImages = null;
        this.carouselAngles = null;
        // The music stops on every release.
        ResourceLoader.unload();
    }

    /**
     * Places every item on an ellipse around (panelCenterX, contentCenterY) using the angle of its
     * slot. A spin only changes slots, so this must run after each slot change.
     */
    private void layoutCarousel() {
        for(int index = 0; index < this.carouselCount; ++index) {
            int angle = this.carouselAngles[this.carouselSlotState[index][0]];
            // Slot state holds the item centre: [1] x, [2] y, [3] width, [4] height, and [0] its
            // slot. The sin/cos results are divided back by 65670. The y centre is contentCenterY.
            this.carouselSlotState[index][1] = this.panelCenterX + GfxUtil.getCos(angle) * this.carouselRadiusX / 65670;
            this.carouselSlotState[index][2] = this.contentCenterY - GfxUtil.getSin(angle) * this.carouselRadiusY / 65670;
        }
    }

    /**
     * Sets up the ring: item i starts at slot i × spacing, and the slot angles are shifted by
     * carouselIndex × spacing. Example: 4 items with spacing 5 give 20 slots; with carouselIndex
     * 0, the items at slots 0, 5, 10 and 15 get angles 135, 0, 45 and 90.
     */
    private void setCarouselItems(Image[] images, int spacing, int startAngle) {
        this.carouselCount = images.length;
        this.carouselSpacing = spacing;
        this.carouselSlotState = new int[this.carouselCount][5];
        this.spinStep = -1;
        this.marqueeOffset = 0;
        this.carouselImages = images;
        this.carouselSlots = this.carouselCount * spacing;
        this.carouselAngles = new int[this.carouselSlots];
        for(int slot = 0; slot < this.carouselSlots; ++slot) {
            // Slot carouselIndex × spacing, held by item carouselIndex, gets the first angle, 135,
            // so the current item starts where item 0 sits when the index is 0.
            int target = (MenuScene2.carouselIndex * spacing + slot) % this.carouselSlots;
            this.carouselAngles[target] = (slot * 180 / this.carouselSlots + 135) % 180;
        }

        for(int index = 0; index < this.carouselCount; ++index) {
            this.carouselSlotState[index][3] = GfxUtil.getImageWidth(images[index]);
            this.carouselSlotState[index][4] = GfxUtil.getImageHeight(images[index]);
            // maxItemWidth only grows here, so it keeps the widest image set up by this instance.
            // setPosition() uses it to place the arrows.
            this.maxItemWidth = Math.max(this.maxItemWidth, this.carouselSlotState[index][3]);
            this.carouselSlotState[index][0] = index * spacing;
        }

        this.recalcCarousel();
    }

    /**
     * Also called from setPosition(), so the ring follows new panel and content sizes.
     */
    private void recalcCarousel() {
        // The ellipse spans 40% of the panel width horizontally and 25% of the content height
        // vertically.
        this.carouselRadiusX = this.panelWidth * 40 / 100;
        this.carouselRadiusY = this.contentHeight * 25 / 100;
        this.layoutCarousel();
    }

    private void drawCarousel(Graphics graphics) {
        // sort items by y so nearer ones are drawn last
        int[][] order = new int[this.carouselCount][2];
        for(int index = 0; index < this.carouselCount; ++index) {
            order[index][0] = index;
            order[index][1] = this.carouselSlotState[index][2];
        }

        // Insertion sort by y, ascending. Items with equal y keep their index order, because only
        // strictly greater entries shift.
        for(int index = 1; index < this.carouselCount; ++index) {
            int item = order[index][0];
            int itemY = order[index][1];
            int pos;
            for(pos = index; pos > 0 && order[pos - 1][1] > itemY; --pos) {
                order[pos][0] = order[pos - 1][0];
                order[pos][1] = order[pos - 1][1];
            }

            order[pos][0] = item;
            order[pos][1] = itemY;
        }

        for(int index = 0; index < this.carouselCount; ++index) {
            int item = order[index][0];
            int itemX = this.carouselSlotState[item][1];
            int itemY = this.carouselSlotState[item][2];
            int itemWidth = this.carouselSlotState[item][3];
            int itemHeight = this.carouselSlotState[item][4];
            // Each image is drawn centred on its slot point.
            GfxUtil.drawImage(graphics, this.carouselImages[item], itemX - itemWidth / 2, itemY - itemHeight / 2);
        }
    }
}
