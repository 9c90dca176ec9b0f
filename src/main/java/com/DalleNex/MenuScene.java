/*
 * Runs the front-end menus as a table-driven state machine. Each state number picks a stateTable
 * row, which says how to present the state: plain text, text with a menu, a menu alone, or a
 * custom screen such as a carousel, name editor or puzzle grid. It also picks a transitions row,
 * which gives the next state for back and for each item. After load picks the starting state,
 * enterState builds that state's widgets and then reruns setPosition, which derives every
 * rectangle from the screen size. tick polls one key per frame and returns 0 while nothing is
 * chosen. When tick returns 1, the target waits in nextState until applyNextState copies it. The
 * static savedSelections, carouselIndex, firstRun and gameCPuzzle outlive any one instance, and
 * Sudoku.messagePanel and GameData are shared with the rest of the program.
 */
package com.DalleNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * getSaveKind always reports 10, while readState and writeState touch neither stream and report
 * success.
 */
public final class MenuScene implements Component {

	// Next state for each state, indexed by the chosen option (0 = back).
	private int[][] transitions = {
		/* 0*/ { -1, 7, 124, 3, 1, 2, 4, 5 },
		/* 1*/ { 0, 1, 6  },
		/* 2*/ { 0, 21, 25, 33, 41  },
		/* 3*/ { 0, 24, 32, 40  },
		/* 4*/ { 0, 0  },
		/* 5*/ { 0, 100  },
		
		/* 6*/ { 1, 6, 6, 6, 6, 6  },
		/* 7*/ { 0, 101, 105, 109, 10  },
		/* 8*/ { 10, 10, 10, 10  },
		/* 9*/ { 0, 7, 7, 7  },
		/*10*/ { 7, 8, 12  },
		/*11*/ { 12, 12  },
		/*12*/ { 10, 11, 13  },
		/*13*/ { 12, 12  },
		/*14*/ { 122, 122, 18, 20, 16, 15, 19  },
		/*15*/ { 14, 23, 26, 34, 42  },
		/*16*/ { 14, 16, 17  },
		/*17*/ { 16, 17, 17, 17, 17, 17  },
		/*18*/ { 14, 123  },
		/*19*/ { 14, 0  },
		/*20*/ { 14, 7  },
		
		/*21*/ { 2, 2  },
		/*22*/ { 0, 0  },
		/*23*/ { 15, 15  },
		
		/*24*/ { 3, 3  },
		/*25*/ { 2, 2  },
		/*26*/ { 15, 15  },
		/*27*/ { 7, 102, 28  },
		/*28*/ { 27, 104  },
		/*29*/ { -1, 31  },
		/*30*/ { 7, 31, 31, 31  },
		/*31*/ { 30, 103  },
		
		/*32*/ { 3, 3  },
		/*33*/ { 2, 2  },
		/*34*/ { 15, 15  },
		/*35*/ { 7, 106, 36  },
		/*36*/ { 35, 108  },
		/*37*/ { -1, 39  },
		/*38*/ { 7, 39, 39, 39  },
		/*39*/ { 38, 107  },
		
		/*40*/ { 3, 3  },
		/*41*/ { 2, 2  },
		/*42*/ { 15, 15  },
		/*43*/ { 7, 110, 44  },
		/*44*/ { 43, 112  },
		/*45*/ { -1, 46  },
		/*46*/ { 7, 111, 111, 111  },
	};
	/**
	 * Swapped in for row 0 when GfxUtil.getWaplinkMode() is 0, together with defaultStateRow. Every
	 * transitions row needs one more entry than its state has items, because column 0 is back.
	 * This row has 7 entries for the 6 items of defaultStateRow.
	 */
	private int[] defaultTransitionRow = { -1, 7, 1, 2, 3, 4, 5 };
	
	
	// Per state: type, title id, then type-dependent text/item ids, then the left and right soft-key icons.
	private int[][] stateTable = 
	{
		/* 0*/ {3, 13, 7, 7, 6, 14, 8, 28, 10, 9,-1, 0 },
		/* 1*/ {3, 8, 2, 69, 11, 3,      0 },
		/* 2*/ {3, 28, 4, 33, 21, 22, 23, 3,    0 },
		/* 3*/ {3, 14, 3, 21, 22, 23, 3,        0 },
		/* 4*/ {0, 10, 12,-1,0},
		/* 5*/ {1, 9, 42, 1,0},
		/* 6*/ {3, 11, 5, 0, 1, 2, 3, 4,3,0},
		/* 7*/ {5, 7, 4, 21, 22, 23, 60, 3,0},
		/* 8*/ {2, 60, 53, 3, 39, 40, 41,3,0},
		/* 9*/ {2, 60, 53, 3, 39, 40, 41,-1,0},
		/*10*/ {2, 60, 54, 2, 61, 58, 3,0},
		/*11*/ {5, 62, 2, 56, 63, 3,0},
		/*12*/ {2, 58, 55, 2, 62, 63, 3,0},
		/*13*/ {1, 63, 67, 3,0},
		
		/*14*/ { 3, 59, 6, 18, 20, 19, 8, 28, 13,-1, 0},
		
		/*15*/ {-1, 2},
		/*16*/ {-1, 1},
		/*17*/ {-1, 6},
		/*18*/ {1, 20, 108, 1,0},
		/*19*/ {1, 59, 64, 1,0},  
		/*20*/ {1, 59, 65, 1,0},  
		
		/*21*/ {0, 28, 38,-1,0},
		
		/*22*/ {5, 13, 63,-1,0},
		/*23*/ {-1, 21},
		/*24*/ {0, 15, 15,-1,0},
		
		/*25*/ {0, 21, 29, -1, 0},
		/*26*/ {-1, 25},
		/*27*/ {2, 49, 51, 2, 57, 52, 3, 0},
		/*28*/ {1, 49, 66, 3, 0},
		/*29*/ {0, 21, 43, -1, 0},
		/*30*/ {3, 21, 3, 24, 25, 26, 3, 0},  
		/*31*/ {5, 21, 21, 3, 0},  
		
		/*32*/ {0, 16, 16,-1,0},
		
		/*33*/ {0, 22, 30, -1, 0},
		/*34*/ {-1, 33},
		/*35*/ {2, 49, 51, 2, 57, 52, 3, 0},
		/*36*/ {1, 49, 66, 3, 0},
		/*37*/ {0, 22, 44, -1, 0},
		/*38*/ {3, 22, 3, 24, 25, 26, 3, 0},  
		/*39*/ {5, 22, 22, 3, 0},  
		
		/*40*/ {0, 17, 17,-1,0},
		
		/*41*/ {0, 23, 31, -1, 0},
		/*42*/ {-1, 41},
		/*43*/ {2, 49, 51, 2, 57, 52, 3, 0},
		/*44*/ {1, 49, 66, 3, 0},
		/*45*/ {0, 23, 45, -1, 0},
		/*46*/ {3, 23, 3, 24, 25, 26, 3, 0},  
	};
	/**
	 * Six items (7, 8, 28, 14, 10, 9) followed by the soft keys (-1, 0). This must stay in step with
	 * defaultTransitionRow.
	 */
	private static int[] defaultStateRow = new int[]{3, 13, 6, 7, 8, 28, 14, 10, 9, -1, 0};

	
	
	/**
	 * Set in load. setPosition calls getLineHeight on it, so load must run before the first
	 * layout.
	 */
	private BitmapFont font;
 
	private int fontHeight;
	private Image editCursorImage;
	private Image iconsImage;

	/**
	 * Filled once per tick by polling, and cleared at the end of tick and in enterState, so a key
	 * acts in at most one frame.
	 */
	private int lastKeyCode;
	private int screenWidth;
	private int centerX;
	private int screenHeight;
	private int panelX;
	private int menuX;
	private int infoX;
	private int panelCenterX;
	private int innerMargin;
	private int contentY;
	private int infoY;
	private int contentCenterY;
	private int panelWidth;
	private int menuWidth;
	private int innerWidth;
	private int infoWidth;
	private int contentHeight;
	private int infoHeight;
	private int innerHeight;
	/**
	 * Stays 0 until a type 2 state or state 11 sets it, so textAreaHeight is 0 before then.
	 */
	private int textPercent;
	private int textAreaHeight;
	private int menuAreaY;
	private int menuAreaHeight;
	private int headerHeight;
	private int titleTextWidth;
	private int headerY;
	/**
	 * state indexes transitions and savedSelections, while tableRow is the stateTable row after
	 * any -1 redirect. For state 15, tableRow becomes 2 ({-1, 2}), but the next state still comes
	 * from transitions[15].
	 */
	private int state;
	private int tableRow;
	/**
	 * Written by tick and copied into state by applyNextState. When tick returns a code other than
	 * 1, it can still hold a target of 100 or above.
	 */
	private int nextState;
	/**
	 * 0 and 1 show text, 2 shows text above a menu, 3 shows a menu, and 5 selects per-state custom
	 * handling.
	 */
	private int stateType;
	private int titleId;
	private int itemCount;
	/**
	 * The stateTable column where item ids begin: 4 for type 2 rows and 3 for the others.
	 */
	private int itemOffset;
	private int textId;
	private int leftSoftKey;
	private int rightSoftKey;
	/**
	 * One cursor per state, sized to stateTable's row count on the first load. Being static, it
	 * remembers positions across instances.
	 */
	private static int[] savedSelections;
	/**
	 * Static, so the state 22 splash appears only on the first default load while the class stays
	 * loaded.
	 */
	private static boolean firstRun = true;
	private Image namePlateImage;
	private int namePlateWidth;
	private int namePlateHeight;
	private Image headerImage;
	private int headerImageWidth;
	private int headerImageHeight;
	private Image footerImage;
	private int footerImageHeight;
	private Image titleMiddleImage;
	private int titleMiddleHeight;
	private Image titleLeftImage;
	private Image titleRightImage;
	private int titleLeftWidth;
	private int titleLeftHeight;
	/**
	 * enterState sets it to 8 and tick counts it down. paint draws the title only on even values,
	 * so the title flashes a few times and then stays.
	 */
	private int blinkTimer;
	/**
	 * Built only for states 31 and 39. tick reads its cursorIndex each frame.
	 */
	private BoardGrid gridMenu;
	private TileSet cellSprite;
	/**
	 * One array per cell. Column 0 holds 1 for the cell under the cursor and 0 otherwise. Cells of
	 * solved puzzles are replaced by {0, 2}.
	 */
	private int[][] cellStates;
	/**
	 * The constructor's 10 by 7 holds until a grid state recomputes both from the group size.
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
	 * Created lazily by the first buildMenu and reused by every later menu state until release
	 * drops it.
	 */
	private MainMenu menu;
	private TileSet iconSprite;
	private int selectedIndex;
	private String editText;
	private int editCursor;
	private char[] editTextChars;
	private Image splashImage;
	private TileSet difficultySprite;
	/**
	 * Static, so the chosen carousel item survives re-creation of the scene. initCarousel uses it
	 * to rotate the angle table.
	 */
	private static int carouselIndex;
	private boolean carouselForward;
	private TileSet arrowSprite;
	private Image[] carouselImages;
	private int carouselRadiusX;
	private int carouselRadiusY;
	private int leftArrowX;
	private int rightArrowX;
	private int arrowY;
	private int arrowHeight;
	private int arrowWidth;
	private int carouselSize;
	/**
	 * -1 means the state 7 carousel is idle and accepting keys. Otherwise it counts animation
	 * frames up to stepsPerItem.
	 */
	private int scrollStep;
	private int maxItemWidth;
	private int marqueeOffset;
	private int stepsPerItem;
	private int totalSteps;
	private int marqueeX;
	private int marqueeY;
	private int marqueeWidth;
	/**
	 * Per carousel item: current step, centre x, centre y, image width and image height.
	 */
	private int[][] itemPositions;
	/**
	 * Angle in degrees for each step of the carousel track, filled by initCarousel.
	 */
	private int[] itemAngles;
	/**
	 * Public static counter that state 46 advances by one modulo 150 on each choice and uses as
	 * the selected puzzle.
	 */
	public static int gameCPuzzle;

	/**
	 * These sizes are only defaults. load replaces the selector and cell sizes with the arrow and
	 * cell sprite tile sizes.
	 */
	public MenuScene() {
		this.rowCount = 10;
		this.columnCount = 7;
		this.cellWidth = 30;
		this.cellHeight = 30;
		this.selectorWidth = 20;
		this.selectorHeight = 20;
	}

	/**
	 * Input is never taken from these callbacks. tick polls GfxUtil.getPolledKey once per frame
	 * instead.
	 */
	public final void keyPressed(final int keyCode) {
	}

	public final void keyReleased(final int keyCode) {
	}

	public final void onSessionChange(final int command) {
	}

	public final void setPosition(final int width, final int height, final int layoutMode) {
		this.screenWidth = width;
		this.centerX = this.screenWidth >> 1;
		this.screenHeight = height;
		// With height 320, the header band is 96 pixels and the title bar starts at its bottom
		// edge.
		this.headerHeight = this.screenHeight * 30 / 100;
		this.headerY = this.headerHeight;
		// With height 320, contentGap is 9 and infoGap is 32.
		final int contentGap = this.screenHeight * 3 / 100;
		final int infoGap = this.screenHeight * 10 / 100;
		// With width 240 and getSoftKeyWidth() 20, panelX is 10, panelWidth is 220 and
		// panelCenterX is 120.
		this.panelX = GfxUtil.getSoftKeyWidth() / 2;
		this.panelWidth = this.screenWidth - GfxUtil.getSoftKeyWidth();
		this.panelCenterX = this.panelX + this.panelWidth / 2;
		// With width 240, infoX is 24 and infoWidth is 192. innerMargin and innerWidth come out
		// the same.
		this.infoX = this.screenWidth * 10 / 100;
		this.infoWidth = this.screenWidth - (this.infoX << 1);
		this.innerMargin = this.screenWidth * 10 / 100;
		this.innerWidth = this.screenWidth - (this.innerMargin << 1);
		final int hudTileWidth = GfxUtil.getSoftKeyWidth();
		GfxUtil.getLineSpacing();
		// With soft-key width 20, menuX is 24 and menuWidth is 240 - 48 = 192.
		this.menuX = hudTileWidth + 4;
		this.menuWidth = this.screenWidth - (this.menuX << 1);
		// With height 320 and titleLeftHeight 20, contentY is 96 + 9 + 20 = 125 and contentHeight
		// is 320 - 125 - 9 = 186.
		this.contentY = this.headerHeight + contentGap + this.titleLeftHeight;
		// With the figures above, infoY is 96 + 32 + 20 = 148 and infoHeight is 320 - 148 - 32 =
		// 140.
		this.infoY = this.headerHeight + infoGap + this.titleLeftHeight;
		this.contentHeight = this.screenHeight - this.contentY - contentGap;
		this.infoHeight = this.screenHeight - this.infoY - infoGap;
		// Keeps one text line free below the grid panel, where paint draws the cursor counter for
		// states 31 and 39.
		this.innerHeight = this.contentHeight - this.font.getLineHeight();
		this.contentCenterY = this.contentY + this.contentHeight / 2;
		// textPercent is the share of the content band given to the text. With contentHeight 186 and
		// textPercent 60, textAreaHeight is 111, and the menu gets the remaining 75 starting at
		// menuAreaY.
		this.textAreaHeight = this.contentHeight * this.textPercent / 100;
		this.menuAreaY = this.contentY + this.textAreaHeight + contentGap;
		this.menuAreaHeight = this.contentHeight - this.textAreaHeight;
		// The arrows flank the widest carousel image centred on screen. With width 240,
		// maxItemWidth 100 and arrowWidth 16, arrowGap is 12 and leftArrowX is 70 - 12 - 16 = 42.
		// rightArrowX is 42 + 100 + 24 + 16 = 182, which is 12 pixels past the image's right edge
		// at 170.
		if (this.state == 7) {
			final int arrowGap = this.screenWidth * 5 / 100;
			this.leftArrowX = (this.screenWidth - this.maxItemWidth) / 2 - arrowGap - this.arrowWidth;
			this.rightArrowX = this.leftArrowX + this.maxItemWidth + arrowGap * 2 + this.arrowWidth;
			// Centred in the content band and then pushed down by a quarter of its height. tick
			// later clamps it above the soft-key bar.
			this.arrowY = this.contentY + (this.contentHeight - this.arrowHeight) / 2 + this.contentHeight * 25 / 100;
			this.marqueeX = GfxUtil.getSoftKeyWidth() + GfxUtil.getLineSpacing() + this.screenWidth / 100;
			// One text line above the bottom edge, less a 1% margin.
			this.marqueeY = this.screenHeight - this.screenHeight / 100 - this.font.getLineHeight();
			this.marqueeWidth = this.screenWidth - (this.marqueeX << 1);
			this.computeCarouselRadius();
		}
		// The splash carousel's radii depend on panelWidth and contentHeight, so they are
		// refreshed whenever the layout changes.
		if (this.state == 22) {
			this.computeCarouselRadius();
		}
		// Type 2 states and the name editor split the content band, with text on top and the menu
		// below menuAreaY. Other states give the menu the whole band.
		int areaHeight = this.contentHeight;
		int areaY = this.contentY;
		if (this.menu != null) {
			if (this.stateType == 2 || this.state == 11) {
				areaHeight = this.menuAreaHeight;
				areaY = this.menuAreaY;
			}
			this.menu.setBounds(this.menuX, areaY, this.menuWidth, areaHeight);
		}
		// Type 1 uses the narrower info box. Other types use the panel, cut to the text share when
		// the band is split.
		if (Sudoku.messagePanel != null) {
			if (this.stateType == 1) {
				Sudoku.messagePanel.layout(this.infoX, this.infoY, this.infoWidth, this.infoHeight);
			} else {
				if (this.stateType == 2 || this.state == 11) {
					areaHeight = this.textAreaHeight;
				}
				Sudoku.messagePanel.layout(this.panelX, this.contentY, this.panelWidth, areaHeight);
			}
		}
		// Grid states narrow the panel by innerMargin on each side. tick centres the selector
		// arrows in those margins.
		if (this.gridMenu != null && Sudoku.messagePanel != null && (this.state == 31 || this.state == 39)) {
			Sudoku.messagePanel.layout(this.innerMargin, this.contentY, this.innerWidth, this.innerHeight);
		}
	}

	public final int getSaveKind() {
		return 10;
	}

	public final boolean readState(final DataInputStream in) {
		return true;
	}

	public final boolean writeState(final DataOutputStream out) {
		return true;
	}

	/**
	 * Loads fonts, images and sprites, chooses the starting state from entryCode and returns 3.
	 * Every size that setPosition and enterState use comes from here.
	 */
	public final int load(final int entryCode) {
		this.font = GfxUtil.getGameFont();
		this.fontHeight = this.font.getLineHeight();
		this.iconsImage = GfxUtil.loadImage(30, 11);
		// The same key string sizes iconSprite further down, so the two uses must change together.
		this.font.setKerning(this.iconsImage, "[0102030405060708");
		this.editCursorImage = ResourceReader.loadImage(24, 11);
		this.font.setBackground(GfxUtil.loadImage(14, 11));
		// With no profile chosen, the three profile names default to font strings 39, 40 and 41
		// before Sudoku.resetAll runs.
		if (GameData.currentProfile == -1) {
			GameData.names[0] = this.font.stringOf(39);
			GameData.names[1] = this.font.stringOf(40);
			GameData.names[2] = this.font.stringOf(41);
			Sudoku.resetAll();
		}
		Sudoku.loadTileImage();
		this.namePlateImage = GfxUtil.loadImage(29, 11);
		this.namePlateWidth = GfxUtil.getImageWidth(this.namePlateImage);
		this.namePlateHeight = GfxUtil.getImageHeight(this.namePlateImage);
		this.headerImage = GfxUtil.loadImage(25, 11);
		this.headerImageWidth = GfxUtil.getImageWidth(this.headerImage);
		this.headerImageHeight = GfxUtil.getImageHeight(this.headerImage);
		this.footerImage = GfxUtil.loadImage(22, 11);
		this.footerImageHeight = GfxUtil.getImageHeight(this.footerImage);
		this.titleMiddleImage = GfxUtil.loadImage(26, 11);
		GfxUtil.getImageWidth(this.titleMiddleImage);
		this.titleMiddleHeight = GfxUtil.getImageHeight(this.titleMiddleImage);
		this.titleLeftImage = GfxUtil.loadImage(27, 11);
		this.titleRightImage = GfxUtil.loadImage(28, 11);
		this.titleLeftWidth = GfxUtil.getImageWidth(this.titleLeftImage);
		this.titleLeftHeight = GfxUtil.getImageHeight(this.titleLeftImage);
		// Two tiles, with tile 0 drawn on the left and tile 1 on the right. The grid selectors
		// reuse its size.
		this.arrowSprite = new TileSet(17, 11, 2, 1);
		this.arrowHeight = this.arrowSprite.tileHeight;
		this.arrowWidth = this.arrowSprite.tileWidth;
		this.selectorWidth = this.arrowWidth;
		this.selectorHeight = this.arrowHeight;
		this.cellSprite = new TileSet(12, 23, 11);
		this.cellWidth = this.cellSprite.tileWidth;
		this.cellHeight = this.cellSprite.tileHeight;
		if (GfxUtil.getWaplinkMode() == 0) {
			this.transitions[0] = this.defaultTransitionRow;
			this.stateTable[0] = defaultStateRow;
		}
		// Entry codes 24, 25, 102 and 202 open states 29, 14, 37 and 45. Any other code shows
		// splash state 22 the first time and the main menu afterwards, with selectedIndex 1.
		switch (entryCode) {
			case 24: {
				this.state = 29;
				break;
			}
			case 25: {
				this.state = 14;
				break;
			}
			case 102: {
				this.state = 37;
				break;
			}
			case 202: {
				this.state = 45;
				break;
			}
			default: {
				if (MenuScene.firstRun) {
					this.state = 22;
					MenuScene.firstRun = false;
					break;
				}
				this.state = 0;
				this.selectedIndex = 1;
				break;
			}
		}
		// Allocated once, with one slot per stateTable row.
		if (MenuScene.savedSelections == null) {
			MenuScene.savedSelections = new int[this.stateTable.length];
		}
		// The key string has 17 characters, giving (17 - 1) / 2 = 8 icon tiles.
		this.iconSprite = new TileSet(this.iconsImage, ("[0102030405060708".length() - 1) / 2, 1);
		this.difficultySprite = new TileSet(11, 20, 11);
		// Loads the current profile's save only if it has not been loaded already.
		if (GameData.currentProfile != -1 && !GameData.loaded) {
			GameData.loaded = GfxUtil.loadGame(1, GameData.currentProfile);
		}
		return 3;
	}

	public final int enterState() {
		GfxUtil.placeholder();
		this.lastKeyCode = 0;
		// Row layout: column 0 is the type and column 1 the title id. For type 2, column 2 is a
		// text id, column 3 the item count, the items start at column 4 and the soft-key pair
		// follows them. For other types, column 2 is the count and the items start at column 3. Row
		// 8 {2,60,53,3,39,40,41,3,0} has text 53, items 39-41 and soft keys (3,0).
		this.stateType = this.stateTable[this.tableRow = this.state][0];
		// A type of -1 redirects to the row given in column 1
		if (this.stateType == -1) {
			this.tableRow = this.stateTable[this.tableRow][1];
			this.stateType = this.stateTable[this.tableRow][0];
		}
		this.titleId = this.stateTable[this.tableRow][1];
		// Column 3 holds the soft keys unless a branch below moves it past the items.
		int softKeyColumn = 3;
		if (this.stateType == 2) {
			this.itemCount = this.stateTable[this.tableRow][3];
			this.itemOffset = 4;
			this.textId = this.stateTable[this.tableRow][2];
			// Row 12 {2,58,55,2,62,63,3,0} has 2 items, so the soft keys are read from column 3 +
			// 3 = 6, giving (3, 0).
			softKeyColumn = 3 + (this.itemCount + 1);
		}
		else {
			this.itemCount = this.stateTable[this.tableRow][2];
			this.itemOffset = 3;
			// For menu types this column is the item count, so textId is meaningful only for types
			// 0 and 1.
			this.textId = this.stateTable[this.tableRow][2];
			// Rows of types 0 and 1 hold their text id in column 2, so their soft-key pair always
			// starts at column 3. Row 4 {0,10,12,-1,0} gives text 12 and leftSoftKey -1. Types 3
			// and 5 skip past the items only for state 7 or 11. Row 22 {5,13,63,-1,0} therefore
			// reads its soft keys from column 3.
			if (this.stateType == 3 || this.tableRow == 11 || this.tableRow == 7) {
				// Row 1 {3,8,2,69,11,3,0} has count 2, so its soft keys come from column 5, giving
				// (3, 0).
				softKeyColumn = 3 + this.itemCount;
			}
		}
		this.leftSoftKey = this.stateTable[this.tableRow][softKeyColumn];
		this.rightSoftKey = this.stateTable[this.tableRow][softKeyColumn + 1];
		this.titleTextWidth = this.font.measureText(this.titleId);
		// Starting at 8, the title is hidden on the odd counts 7, 5, 3 and 1 and then stays
		// visible once the count reaches 0.
		this.blinkTimer = 8;
		GfxUtil.resetLayout(0);
		switch (this.stateType) {
			case 5: {
				switch (this.state) {
					case 7: {
						// State 7 has four images and 5 steps per item, so the track has 20 steps
						// and one turn takes 5 ticks.
						final Image[] images = new Image[4];
						images[3] = GfxUtil.loadImage(18, 11);
						images[0] = GfxUtil.loadImage(36, 15);
						images[1] = GfxUtil.loadImage(43, 20);
						images[2] = GfxUtil.loadImage(51, 25);
						this.initCarousel(images, 5, 135);
						break;
					}
					case 11: {
						this.textPercent = 60;
						this.showText(BitmapFont.getGlyphChars(56));
						this.editCursor = 0;
						this.editText = GameData.names[GameData.currentProfile];
						break;
					}
					// The splash uses 3 images with 100 steps each, so the 300-step track turns
					// one step per frame.
					case 22: {
						final Image[] images = new Image[3];
						images[0] = GfxUtil.loadImage(36, 15);
						images[1] = GfxUtil.loadImage(43, 20);
						images[2] = GfxUtil.loadImage(51, 25);
						this.initCarousel(images, 100, 135);
						MenuScene.carouselIndex = 0;
						this.splashImage = GfxUtil.loadImage(21, 11);
						break;
					}
					case 39:
					case 31: {
						// Widens the title frame by one tile for the difficulty icon drawn at its
						// right end in paint.
						this.titleTextWidth += this.difficultySprite.tileWidth;
						// The number of puzzles in the selected difficulty, used for the grid
						// size, the labels and the solved check.
						final int groupSize = Sudoku.groupSizes[Sudoku.selectedDifficulty];
						Sudoku.initMessageScene();
						// Pick the widest column count up to 8 that divides the group evenly
						for (int i = 1; i < 9; ++i) {
							if (groupSize % i == 0) {
								this.columnCount = i;
								this.rowCount = groupSize / i;
							}
						}
						// The cell the grid cursor starts on.
						final int startCell = Sudoku.findFreeSlot(Sudoku.selectedPuzzle, Sudoku.selectedDifficulty, GameData.currentProfile);
						final String[] labels = new String[groupSize];
						// One slot larger than the group: keys[0] is -1 and keys[j + 1] is j.
						final short[] keys = new short[groupSize + 1];
						final int currentProfile = GameData.currentProfile;
						// Each difficulty owns 75 consecutive solvedPuzzles entries. Index
						// groupStart + j stays within that block only while the group size is at
						// most 75.
						final int groupStart = Sudoku.selectedDifficulty * 75;
						this.gridMenu = new BoardGrid(0, this.rowCount, this.columnCount, 0, 0, 50, 50, this.cellWidth, this.cellHeight);
						keys[0] = -1;
						// Every cell starts as {0}. Only solved puzzles receive the second column
						// holding 2.
						this.cellStates = new int[groupSize][1];
						for (int j = 0; j < groupSize; ++j) {
							labels[j] = "" + (j + 1);
							keys[j + 1] = (short) j;
							if (Sudoku.solvedPuzzles[Sudoku.currentGame][currentProfile][groupStart + j] != 0) {
								this.cellStates[j] = new int[] { 0, 2 };
							}
						}
						this.gridMenu.font = this.font;
						this.gridMenu.labels = labels;
						this.gridMenu.labelAlign = 12;
						this.gridMenu.navigateKeys = keys;
						this.gridMenu.colorNormal = 16777215;
						this.gridMenu.colorText = 6710886;
						this.gridMenu.colorSelected = 65280;
						this.gridMenu.colorFocus = 65535;
						this.gridMenu.tiles = this.cellSprite;
						this.gridMenu.grid = this.cellStates;
						this.gridMenu.setCursor(startCell);
						// The shared panel shows the grid in place of its menu and label until
						// another state sets them again.
						Sudoku.messagePanel.setBackgroundColor(6710886);
						Sudoku.messagePanel.setMenu(null);
						Sudoku.messagePanel.setLabel(null);
						Sudoku.messagePanel.setGrid(this.gridMenu);
						break;
					}
				}
				break;
			}
			case 0:
			case 1: {
				char[] text = null;
				switch (this.state) {
					case 21:
					case 23:
					case 25:
					case 26:
					case 33:
					case 34:
					case 41:
					case 42: {
						// These eight text states format a GameController string, passing font
						// strings 73 and 81 as its substitutions.
						text = Sudoku.formatText(this.font, GameController.strings[this.textId].toCharArray(), null, 0, new String[] { this.font.stringOf(73), this.font.stringOf(81) }, null);
						break;
					}
					case 4: {
						// The version string and two blank lines are placed before the state's own
						// text.
						text = GfxUtil.concatChars(this.font.toChars(GfxUtil.getVersionString() + "\n\n"), BitmapFont.getGlyphChars(this.textId));
						break;
					}
					case 24:
					case 32:
					case 40:
					case 47:
					case 53:
					case 59: {
						// Builds one list for each of the three score tables of the game in
						// selectedIndex. A table whose first entry is the end marker shows font
						// string 48 instead.
						final String[] scoreLists = new String[3];
						final int game = this.selectedIndex;
						for (int k = 0; k < 3; ++k) {
							scoreLists[k] = "";
							// Entries are (name index, time) pairs; 86400 marks the end
							for (int l = 0; l < 10; ++l) {
								final int nameIndex = GameData.highScores[game][k][l];
								final int time = GameData.highScores[game][k][l + 1];
								if (time != 86400) {
									scoreLists[k] = scoreLists[k] + GameData.names[nameIndex] + " : " + Sudoku.formatTime(time) + '\n';
									++l;
								}
								else {
									if (l == 0) {
										scoreLists[k] = scoreLists[k] + this.font.stringOf(48) + '\n';
										break;
									}
									break;
								}
							}
						}
						text = Sudoku.formatText(this.font, BitmapFont.getGlyphChars(47), null, 0, scoreLists, null);
						break;
					}
					case 29:
					case 37:
					case 45: {
						// States 29, 37 and 45 show text prepared by other code in
						// Sudoku.pendingText.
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
				switch (this.state) {
					case 8:
					case 9: {
						// The profile list uses the three names from GameData as labels, with half
						// the band given to the text.
						this.textPercent = 50;
						this.showText(BitmapFont.getGlyphChars(this.textId));
						this.buildMenu(GameData.names);
						break;
					}
					default: {
						this.textPercent = 60;
						this.showText(BitmapFont.getGlyphChars(this.textId));
						this.buildMenu(null);
						break;
					}
				}
				break;
			}
			case 3: {
				switch (this.state) {
					case 1:
					case 16: {
						this.buildMenu(null);
						this.menu.setItemIcon(0, this.iconSprite);
						// Item 0's icon mirrors the sound flag. Choosing item 0 toggles it, and
						// transitions[1][1] and transitions[16][1] return to the same state, so
						// this runs again and refreshes the icon.
						if (!GfxUtil.isSoundOn()) {
							// Icon tile 1 shows while sound is off and tile 0 while it is on.
							this.menu.iconTiles[0] = 1;
							break;
						}
						this.menu.iconTiles[0] = 0;
						break;
					}
					case 6:
					case 17: {
						this.buildMenu(null);
						// Only the current language's item gets an icon, which is tile 0.
						this.menu.iconTiles[GfxUtil.getLanguage()] = 0;
						this.menu.setItemIcon(GfxUtil.getLanguage(), this.iconSprite);
						break;
					}
					case 38:
					case 46:
					case 30: {
						// Item i shows difficulty tile i. The cursor is moved to the current
						// difficulty, overriding the cursor that buildMenu restored, and the
						// selected puzzle is reset to 0.
						this.buildMenu(null);
						this.menu.setItemIcon(0, this.difficultySprite);
						this.menu.iconTiles[0] = 0;
						this.menu.setItemIcon(1, this.difficultySprite);
						this.menu.iconTiles[1] = 1;
						this.menu.setItemIcon(2, this.difficultySprite);
						this.menu.iconTiles[2] = 2;
						this.menu.cursor = Sudoku.selectedDifficulty;
						Sudoku.selectedPuzzle = 0;
						Sudoku.levelDone[Sudoku.currentGame] = true;
						break;
					}
					default: {
						this.buildMenu(null);
						break;
					}
				}
				break;
			}
		}
		GfxUtil.setSoftKeys(this.leftSoftKey, this.rightSoftKey);
		// Every state except 14 starts track 0 when it is not already playing, so moving between
		// menus does not restart the music.
		if (this.state == 14) {
			ResourceLoader.unload();
		}
		else if (!ResourceLoader.isPlaying(0)) {
			ResourceLoader.playTrack(0, -1);
		}
		// This must come after the per-state setup. showText and buildMenu above used the previous
		// layout, for example textAreaHeight computed from an older textPercent. This call
		// recomputes it and reapplies the menu and message bounds.
		this.setPosition(GfxUtil.getLayoutWidth(), GfxUtil.getLayoutHeight(), GfxUtil.getLandscape());
		// enterState always returns 5.
		return 5;
	}

	/**
	 * Creates the menu on first use and then refills it, either from string labels or from the
	 * item ids in the current row. Both paths finish by restoring this state's saved cursor.
	 */
	private void buildMenu(final String[] labels) {
		if (this.menu == null) {
			this.menu = new MainMenu();
			this.menu.showArrows = true;
			this.menu.scrollArrow = GfxUtil.loadImage(16, 11);
			this.menu.setBounds(this.menu.areaX, this.menu.areaY, this.menu.areaW, this.menu.areaH);
		}
		if (labels != null) {
			this.menu.labels = labels;
			this.menu.usingLabels = true;
			this.menu.init(this.font, labels.length, this.menuX, this.contentY, this.menuWidth, this.contentHeight, 4, 1, true, false, 0);
		}
		else {
			final int[] itemIds = new int[this.itemCount];
			// Copies itemCount ids starting at itemOffset. Row 2 {3,28,4,33,21,22,23,3,0} has
			// offset 3 and count 4, so the ids are 33, 21, 22 and 23.
			System.arraycopy(this.stateTable[this.tableRow], this.itemOffset, itemIds, 0, this.itemCount);
			if (this.stateType == 2) {
				this.menu.initWithIds(this.font, itemIds, this.menuX, this.menuAreaY, this.menuWidth, this.menuAreaHeight, 4, 1, true, false);
			}
			else {
				this.menu.initWithIds(this.font, itemIds, this.menuX, this.contentY, this.menuWidth, this.contentHeight, 4, 1, true, false);
			}
		}
		// Restores the cursor that this state last saved, so returning to a menu keeps its
		// highlight.
		this.menu.cursor = MenuScene.savedSelections[this.state];
		this.menu.setMinRowHeight(this.font.getBackgroundHeight(), -1);
	}

	/**
	 * Type 2 text fills only the top textAreaHeight and gets scroll direction 2. Other types fill
	 * the whole content band with direction 1.
	 */
	private void showText(final char[] chars) {
		if (this.stateType == 2) {
			Sudoku.showMessage(chars, this.panelX, this.contentY, this.panelWidth, this.textAreaHeight, false);
			Sudoku.messagePanel.getLabel().scrollDirection = 2;
		}
		else {
			Sudoku.showMessage(chars, this.panelX, this.contentY, this.panelWidth, this.contentHeight, false);
			Sudoku.messagePanel.getLabel().scrollDirection = 1;
		}
	}

	/**
	 * Handles one frame. It polls a key, lets the current state type react, and turns a choice
	 * into a column of this state's transitions row. It returns 0 when nothing was chosen, 1 for
	 * an ordinary move, or a special code for targets of 100 and above.
	 */
	public final int tick() {
		int index = -1;
		Sudoku.advanceScroll();
		this.lastKeyCode = GfxUtil.getPolledKey();
		switch (this.stateType) {
			case 1:
			case 0: {
				Sudoku.messagePanel.handleKey(this.lastKeyCode);
				// Codes -5 and -7 confirm and select column 1. Leaving state 13 this way resets
				// the current profile first.
				if (-5 == this.lastKeyCode || -7 == this.lastKeyCode) {
					index = 1;
					switch (this.state) {
						case 13: {
							GameData.resetProfile(GameData.currentProfile);
							break;
						}
					}
				}
				else if ((-6 == this.lastKeyCode || 6001 == this.lastKeyCode) && this.leftSoftKey != -1) {
					// Back is honoured only when the row's leftSoftKey is not -1.
					index = 0;
				}
				break;
			}
			case 5: {
				switch (this.state) {
					case 7: {
						// The bottom limit is recomputed every frame, so the arrows never overlap
						// the soft-key bar.
						final int maxArrowY = this.screenHeight - GfxUtil.getCellSpacing() - GfxUtil.getSoftKeyHeight() - this.arrowHeight;
						if (this.arrowY > maxArrowY) {
							this.arrowY = maxArrowY;
						}
						index = -1;
						if (this.scrollStep == -1) {
							// While idle, -4 moves the index down and -3 moves it up, both
							// wrapping. With 4 items, index 0 moves to 3 under -4. Either key also
							// starts an animation in the matching direction.
							if (-4 == this.lastKeyCode) {
								this.scrollStep = 0;
								this.carouselForward = true;
								if (--MenuScene.carouselIndex < 0) {
									MenuScene.carouselIndex = this.carouselSize - 1;
								}
							}
							if (-3 == this.lastKeyCode) {
								this.scrollStep = 0;
								this.carouselForward = false;
								MenuScene.carouselIndex = (MenuScene.carouselIndex + 1) % this.carouselSize;
							}
							if (-5 == this.lastKeyCode || -7 == this.lastKeyCode) {
								// Maps carousel item k to column k + 1, so the four items lead to
								// targets 101, 105, 109 and 10.
								index = 1 + MenuScene.carouselIndex;
								Sudoku.currentGame = MenuScene.carouselIndex;
								System.out.println("VALIDATE gameName -> " + Sudoku.currentGame);
							}
							if (-6 == this.lastKeyCode || 6001 == this.lastKeyCode) {
								index = 0;
							}
							break;
						}
						// Each frame moves every item one step along the track. After stepsPerItem
						// frames, an item that started at step 0 sits at step 5, and the carousel
						// goes idle again.
						if (this.scrollStep >= 0) {
							++this.scrollStep;
							int step;
							if (this.carouselForward) {
								step = 1;
							}
							else {
								step = -1;
							}
							for (int i = 0; i < this.carouselSize; ++i) {
								this.itemPositions[i][0] = GfxUtil.wrapAdd(this.itemPositions[i][0], step, this.totalSteps);
							}
							this.layoutCarouselItems();
							if (this.scrollStep == this.stepsPerItem) {
								this.marqueeOffset = 0;
								this.scrollStep = -1;
								break;
							}
							break;
						}
						break;
					}
					// Back leaves without changing the name. Confirm stores editText as the
					// profile name. -4 and -3 move the cursor within the text, and -2 and -1 cycle
					// the character under it.
					case 11: {
						switch (this.lastKeyCode) {
							case -6:
							case 6001: {
								index = 0;
								break;
							}
							case -7:
							case -5: {
								GameData.names[GameData.currentProfile] = this.editText;
								index = 1;
								break;
							}
							case -4: {
								if (this.editCursor < this.editText.length() - 1) {
									++this.editCursor;
									break;
								}
								break;
							}
							case -3: {
								if (this.editCursor > 0) {
									--this.editCursor;
									break;
								}
								break;
							}
							case -2: {
								this.cycleChar(this.editCursor, 1);
								break;
							}
							case -1: {
								this.cycleChar(this.editCursor, -1);
								break;
							}
						}
						break;
					}
					case 31:
					case 39: {
						// With innerMargin 24, innerWidth 192 and selectorWidth 16, the right
						// arrow sits at x 220 and the left arrow at x 4, centred in the side
						// margins.
						this.selectorRightX = this.innerMargin + this.innerWidth + (this.innerMargin - this.selectorWidth) / 2;
						this.selectorLeftX = (this.innerMargin - this.selectorWidth) / 2;
						this.selectorY = this.contentY + (this.innerHeight - this.selectorHeight) / 2;
						// The old cell's flag is cleared before moving and the new cell's flag is
						// set after, so only the cell under the cursor is marked.
						this.cellStates[this.gridMenu.cursorIndex][0] = 0;
						final int moveValue = this.gridMenu.moveCursor(this.lastKeyCode);
						this.cellStates[this.gridMenu.cursorIndex][0] = 1;
						// A move result of -5 also counts as a choice. Clearing lastKeyCode stops
						// the switch below from handling the same key again.
						if (-5 == this.lastKeyCode || -7 == this.lastKeyCode || moveValue == -5) {
							index = 1;
							this.selectedIndex = this.gridMenu.cursorIndex;
							Sudoku.selectedPuzzle = this.selectedIndex;
							this.lastKeyCode = 0;
						}
						if (-6 == this.lastKeyCode || 6001 == this.lastKeyCode) {
							index = 0;
						}
						switch (this.lastKeyCode) {
							case -6:
							case 6001: {
								index = 0;
								this.lastKeyCode = 0;
								break;
							}
							case -7:
							case -5: {
								Sudoku.selectedPuzzle = this.selectedIndex;
								index = 1;
								this.lastKeyCode = 0;
								break;
							}
						}
						break;
					}
					case 22: {
						// Confirm leaves through column 1, while the carousel keeps turning one
						// step every frame.
						if (-5 == this.lastKeyCode || -7 == this.lastKeyCode) {
							index = 1;
						}
						for (int j = 0; j < this.carouselSize; ++j) {
							this.itemPositions[j][0] = GfxUtil.wrapAdd(this.itemPositions[j][0], 1, this.totalSteps);
						}
						this.layoutCarouselItems();
						break;
					}
				}
				break;
			}
			case 2: {
				// The message panel gets the key too, so the text above the menu can scroll.
				Sudoku.messagePanel.handleKey(this.lastKeyCode);
				final int menuResult = this.menu.handleKey(this.lastKeyCode);
				// Type 2 records the cursor every frame. Type 3 records it only on a choice and
				// clears it to 0 on back.
				MenuScene.savedSelections[this.state] = (this.selectedIndex = this.menu.cursor);
				// A menu result of 1 is a choice of item selectedIndex, which maps to column
				// selectedIndex + 1.
				if (menuResult == 1) {
					index = 1 + this.selectedIndex;
					switch (this.state) {
						case 8:
						case 9: {
							if (GameData.currentProfile != -1) {
								GfxUtil.saveGame(1, GameData.currentProfile);
							}
							GameData.currentProfile = this.selectedIndex;
							// A failed load applies defaults and saves them at once, so the
							// profile exists on disk afterwards. The outgoing profile is saved
							// first, just above.
							if (!(GameData.loaded = GfxUtil.loadGame(1, GameData.currentProfile))) {
								GameData.resetProfile(GameData.currentProfile);
								GfxUtil.saveGame(1, GameData.currentProfile);
								break;
							}
							break;
						}
						case 27:
						case 43:
						case 35: {
							// Choosing the second item clears the counters, saves, and moves to
							// column 2, which is state 28, 36 or 44.
							if (this.selectedIndex == 1) {
								GameData.clearCounters();
								GfxUtil.saveGame(1, GameData.currentProfile);
								break;
							}
							break;
						}
					}
				}
				else {
					if (-6 == this.lastKeyCode || 6001 == this.lastKeyCode) {
						if (this.leftSoftKey != -1) {
							index = 0;
						}
					}
				}
				break;
			}
			case 3: {
				final int menuResult = this.menu.handleKey(this.lastKeyCode);
				this.selectedIndex = this.menu.cursor;
				if (menuResult == 1) {
					index = 1 + this.selectedIndex;
					switch (this.state) {
						case 30:
						case 38: {
							// Stores the chosen difficulty. Every column of transitions[30] and
							// transitions[38] leads to the level grid.
							Sudoku.selectedDifficulty = this.selectedIndex;
							break;
						}
						case 46: {
							Sudoku.selectedDifficulty = this.selectedIndex;
							// gameCPuzzle cycles 0-149 and becomes the selected puzzle.
							Sudoku.selectedPuzzle = (MenuScene.gameCPuzzle = (MenuScene.gameCPuzzle + 1) % 150);
							break;
						}
						case 1:
						case 16: {
							if (this.selectedIndex == 0) {
								// The music is released when sound is turned off.
								GfxUtil.setSoundOn(!GfxUtil.isSoundOn());
								if (!GfxUtil.isSoundOn()) {
									ResourceLoader.unload();
								}
								break;
							}
							break;
						}
						case 6:
						case 17: {
							// Loads the chosen language and saves the settings in slot (0, 0).
							GfxUtil.loadDictionary(this.selectedIndex);
							GfxUtil.saveGame(0, 0);
							break;
						}
						case 7: {
							Sudoku.currentGame = this.selectedIndex;
							break;
						}
					}
					// Only a choice records the cursor. Back clears it instead, so the menu opens
					// at the top next time.
					MenuScene.savedSelections[this.state] = this.selectedIndex;
				}
				else {
					if (-6 == this.lastKeyCode || 6001 == this.lastKeyCode) {
						if (this.leftSoftKey != -1) {
							index = 0;
							MenuScene.savedSelections[this.state] = 0;
						}
						// The 6001 key on the main menu jumps to its last option
						if (this.state == 0 && 6001 == this.lastKeyCode) {
							// Row 0 has leftSoftKey -1, so the plain back test above never yields 0
							// here. This jumps to the last column instead, which is 5 in both
							// versions of row 0: the eight-entry row gives index 7, and the
							// seven-entry default row gives index 6.
							index = this.transitions[0].length - 1;
						}
					}
				}
				break;
			}
		}
		// Clearing the key here keeps a key from being read twice if tick runs again before the
		// next poll.
		this.lastKeyCode = 0;
		if (this.blinkTimer > 0) {
			--this.blinkTimer;
		}
		// Nothing was chosen, so the state stays as it is.
		if (index == -1) {
			return 0;
		}
		// Index 0 is back and index k is item k-1. A result of 1 means the new state is taken from
		// nextState on applyNextState(). Values of 100 and above never become states: they are either
		// rewritten to a real state or turned into a different return code.
		this.nextState = this.transitions[this.state][index];
		// Values of 100 and above are special targets
		switch (this.nextState) {
			case 7: {
				// Without a chosen profile (currentProfile -1), state 7 is replaced by the profile
				// picker, state 9.
				if (GameData.currentProfile == -1) {
					this.nextState = 9;
				}
				return 1;
			}
			// Returns 28 and leaves nextState at 100.
			case 100: {
				return 28;
			}
			case 101: {
				// savedGameProfiles[n] other than -1 routes through the confirmation state (27, 35 or 43).
				// Otherwise it goes straight to the level list (30, 38 or 46). The same split
				// repeats for 105 and 109.
				if (GameData.savedGameProfiles[0] != -1) {
					this.nextState = 27;
					return 1;
				}
				this.nextState = 30;
				return 1;
			}
			// Targets 102, 103, 106, 107, 110 and 111 return their own codes and leave nextState
			// unchanged. The three games follow the same layout, in states 27-31, 35-39 and 43-46.
			case 102: {
				return 23;
			}
			case 103: {
				return 22;
			}
			// Target 104 is reached from item 1 of state 28 and leads on to level list 30. Targets
			// 108 and 112 do the same for lists 38 and 46.
			case 104: {
				this.nextState = 30;
				return 1;
			}
			case 105: {
				if (GameData.savedGameProfiles[1] != -1) {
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
				if (GameData.savedGameProfiles[2] != -1) {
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
			// Targets 122 to 124 become return codes 26, 27 and 29.
			case 122: {
				return 26;
			}
			case 123: {
				return 27;
			}
			case 124: {
				return 29;
			}
			// Ordinary state numbers below 100 are kept as they are and reported with 1.
			default: {
				return 1;
			}
		}
	}

	/**
	 * position is used for reading and editCursor for writing, and the two agree because tick
	 * passes editCursor. Stepping up from 'Z', at index 26, gives 'a', at index 27.
	 */
	private void cycleChar(final int position, final int step) {
		// The set has 63 characters, so lastIndex is 62. Stepping past the last character wraps to
		// the space, and stepping below the space wraps to the last character. A character not in
		// the set reads as -1, so up gives the space and down gives the last character.
		int lastIndex = " ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".length() - 1;
		int charIndex = " ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".indexOf(this.editText.charAt(position)) + step;
		if (charIndex < 0) {
			charIndex = lastIndex;
		}
		else if (charIndex > lastIndex) {
			charIndex = 0;
		}
		this.editText = GfxUtil.replaceChar(this.editText, this.editCursor, " ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(charIndex));
	}

	public final void paintLoading(final Graphics graphics) {
	}

	/**
	 * Draws in layers: background fill and scroll, then the header logo, footer and name plate,
	 * then the state's own content, and the title bar last, on top. Splash state 22 skips the
	 * header and the title.
	 */
	public final void paint(final Graphics graphics) {
		GfxUtil.resetLayout(0);
		GfxUtil.fillLayout(graphics, 13420165);
		Sudoku.drawScroll(graphics, this.screenWidth, this.screenHeight);
		if (this.state != 22) {
			final int logoX = (this.screenWidth - this.headerImageWidth) / 2;
			// Centres the logo between the bottom of the name plate and headerHeight. With
			// headerHeight 96, plate height 20 and logo height 40, logoY is 38, putting the logo's
			// centre at 58.
			final int logoY = (this.headerHeight + this.namePlateHeight - this.headerImageHeight) / 2;
			GfxUtil.drawImage(graphics, this.headerImage, logoX, logoY);
			// Anchored by its bottom-right corner at the logo's right edge, a quarter of its own
			// height below the logo's bottom.
			GfxUtil.drawImageTransformed(graphics, this.footerImage, logoX + this.headerImageWidth, logoY + this.headerImageHeight + this.footerImageHeight / 4, Graphics.RIGHT | Graphics.BOTTOM, 0);
			if (GameData.currentProfile != -1) {
				GfxUtil.drawImage(graphics, this.namePlateImage, 0, 0);
				this.font.drawAligned(graphics, this.font.toChars(GameData.names[GameData.currentProfile]), 0, 0, this.namePlateWidth, this.namePlateHeight, 4 | 0x8, false);
			}
		}
		switch (this.stateType) {
			case 1:
			case 0: {
				Sudoku.messagePanel.paint(graphics);
				break;
			}
			case 3: {
				this.menu.paint(graphics);
				break;
			}
			case 5: {
				switch (this.state) {
					case 7: {
						this.drawCarousel(graphics);
						this.arrowSprite.paintTile(graphics, 0, this.leftArrowX, this.arrowY);
						this.arrowSprite.paintTile(graphics, 1, this.rightArrowX, this.arrowY);
						// The item ids of row 7 start at column 3, so carousel items 0 to 3 show
						// names 21, 22, 23 and 60.
						final int nameId = this.stateTable[7][3 + MenuScene.carouselIndex];
						// The marquee offset cycles through 0 to 99, and the text repeats with a
						// gap the width of four spaces.
						this.marqueeOffset = (this.marqueeOffset + 1) % 100;
						this.font.drawMarquee(graphics, BitmapFont.getGlyphChars(nameId), this.marqueeX, this.marqueeY, this.marqueeWidth, this.font.getLineHeight(), this.font.measureString("    "), this.marqueeOffset, 100, true);
						break;
					}
					case 11: {
						Sudoku.messagePanel.paint(graphics);
						this.editTextChars = this.font.toChars(this.editText);
						final int measure = this.font.measure(this.editTextChars);
						// The edited name is centred horizontally and vertically in the menu area,
						// with the cursor image marking character editCursor.
						this.font.drawDecorated(graphics, this.editCursorImage, this.editTextChars, this.centerX - measure / 2, this.menuAreaY + (this.menuAreaHeight - this.fontHeight) / 2, measure, this.editCursor);
						break;
					}
					case 22: {
						GfxUtil.setClipRect(graphics, 0, 0, this.screenWidth, this.screenHeight);
						GfxUtil.drawImage(graphics, this.headerImage, (this.screenWidth - this.headerImageWidth) / 2, (this.screenHeight * 35 / 100 - this.headerImageHeight) / 2);
						this.drawCarousel(graphics);
						GfxUtil.drawImageTransformed(graphics, this.splashImage, 0, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM, 0);
						break;
					}
					case 31:
					case 39: {
						// rowCount times columnCount equals the group size, so the counter reads
						// like "5 / 75".
						final String counterText = (this.gridMenu.cursorIndex + 1) + " / " + this.rowCount * this.columnCount;
						this.font.drawString(graphics, counterText, 0, this.contentY + this.contentHeight - this.font.getLineHeight(), this.screenWidth, this.font.getLineHeight(), 4, false);
						Sudoku.messagePanel.paint(graphics);
						this.arrowSprite.paintTile(graphics, 1, this.selectorRightX, this.selectorY);
						this.arrowSprite.paintTile(graphics, 0, this.selectorLeftX, this.selectorY);
						break;
					}
				}
				break;
			}
			case 2: {
				Sudoku.messagePanel.paint(graphics);
				this.menu.paint(graphics);
				break;
			}
		}
		// The left cap goes at x 0, then titleTextWidth pixels of the middle image, then the right
		// cap directly after it.
		if (this.state != 22 && this.titleId != -1) {
			GfxUtil.drawImage(graphics, this.titleLeftImage, 0, this.headerY);
			int titleX = 0 + this.titleLeftWidth;
			GfxUtil.drawImageRegion(graphics, this.titleMiddleImage, titleX, this.headerY, 0, 0, this.titleTextWidth, this.titleMiddleHeight);
			final int titleY = this.headerHeight - this.titleLeftHeight / 4;
			// Title blinks while the timer is running
			if ((this.blinkTimer & 0x1) == 0x0) {
				this.font.drawText(graphics, this.titleId, titleX, titleY, this.titleTextWidth, this.titleMiddleHeight, 1 | 0x8, false);
			}
			titleX += this.titleTextWidth;
			GfxUtil.drawImageTransformed(graphics, this.titleRightImage, titleX, this.headerY, Graphics.LEFT | Graphics.TOP, 0);
			if (this.state == 31 || this.state == 39) {
				// Drawn in the last tile width of the middle section, the slot that enterState
				// added for grid states.
				this.difficultySprite.paintTile(graphics, Sudoku.selectedDifficulty, titleX - this.difficultySprite.tileWidth, titleY);
			}
		}
	}

	public final void applyNextState() {
		// Only the state changes here. Layout and content are rebuilt in enterState.
		this.state = this.nextState;
		if (this.state == 22) {
			this.splashImage = null;
		}
	}

	/**
	 * Drops the images, sprites and menu so they can be collected, and unloads the sound. The next
	 * buildMenu creates a fresh menu.
	 */
	public final void release() {
		this.headerImage = null;
		this.titleMiddleImage = null;
		this.titleLeftImage = null;
		this.namePlateImage = null;
		this.titleRightImage = null;
		this.menu = null;
		this.iconSprite = null;
		this.difficultySprite = null;
		if (this.carouselImages != null) {
			for (int i = 0; i < this.carouselImages.length; ++i) {
				this.carouselImages[i] = null;
			}
		}
		this.itemPositions = null;
		this.carouselImages = null;
		this.itemAngles = null;
		ResourceLoader.unload();
	}

	/**
	 * Each item's centre lies on an ellipse around panelCenterX and contentCenterY. GfxUtil's
	 * cosine and sine are divided by 65670 to scale them to the radii. The sine is subtracted, so
	 * larger sines place items higher on screen.
	 */
	private void layoutCarouselItems() {
		for (int i = 0; i < this.carouselSize; ++i) {
			final int angle = this.itemAngles[this.itemPositions[i][0]];
			this.itemPositions[i][1] = this.panelCenterX + GfxUtil.getCos(angle) * this.carouselRadiusX / 65670;
			this.itemPositions[i][2] = this.contentCenterY - GfxUtil.getSin(angle) * this.carouselRadiusY / 65670;
		}
	}

	/**
	 * Builds the angle table and places every item at an even spacing of stepsPerItem steps. For
	 * state 7 with carouselIndex 0, items at steps 0, 5, 10 and 15 get angles 135, 0, 45 and 90. A
	 * nonzero carouselIndex shifts the table so the chosen item starts at 135 degrees.
	 */
	private void initCarousel(final Image[] carouselImages, final int stepsPerItem, final int startAngle) {
		this.carouselSize = carouselImages.length;
		this.itemPositions = new int[this.carouselSize][5];
		this.carouselImages = carouselImages;
		this.stepsPerItem = stepsPerItem;
		this.scrollStep = -1;
		this.marqueeOffset = 0;
		this.totalSteps = this.carouselSize * stepsPerItem;
		this.itemAngles = new int[this.totalSteps];
		// Spread the steps over a half circle starting at 135 degrees
		for (int i = 0; i < this.totalSteps; ++i) {
			final int slot = (MenuScene.carouselIndex * stepsPerItem + i) % this.totalSteps;
			this.itemAngles[slot] = (i * 180 / this.totalSteps + 135) % 180;
		}
		for (int j = 0; j < this.carouselSize; ++j) {
			this.itemPositions[j][3] = GfxUtil.getImageWidth(carouselImages[j]);
			this.itemPositions[j][4] = GfxUtil.getImageHeight(carouselImages[j]);
			// Keeps the widest image width, which setPosition uses to place the state 7 arrows.
			this.maxItemWidth = Math.max(this.maxItemWidth, this.itemPositions[j][3]);
			this.itemPositions[j][0] = j * stepsPerItem;
		}
		this.computeCarouselRadius();
	}

	/**
	 * With panelWidth 220 and contentHeight 186, the ellipse radii are 88 and 46.
	 */
	private void computeCarouselRadius() {
		this.carouselRadiusX = this.panelWidth * 40 / 100;
		this.carouselRadiusY = this.contentHeight * 25 / 100;
		this.layoutCarouselItems();
	}

	private void drawCarousel(final Graphics graphics) {
		// Sort items by y so nearer ones are drawn last
		final int[][] order = new int[this.carouselSize][2];
		for (int i = 0; i < this.carouselSize; ++i) {
			order[i][0] = i;
			order[i][1] = this.itemPositions[i][2];
		}
		// An insertion sort on y. Items higher on screen are drawn first, and lower ones are
		// painted over them.
		for (int j = 1; j < this.carouselSize; ++j) {
			final int item = order[j][0];
			final int itemY = order[j][1];
			int pos;
			for (pos = j; pos > 0 && order[pos - 1][1] > itemY; --pos) {
				order[pos][0] = order[pos - 1][0];
				order[pos][1] = order[pos - 1][1];
			}
			order[pos][0] = item;
			order[pos][1] = itemY;
		}
		for (int k = 0; k < this.carouselSize; ++k) {
			final int item = order[k][0];
			// Each image is drawn centred on its computed point.
			GfxUtil.drawImage(graphics, this.carouselImages[item], this.itemPositions[item][1] - this.itemPositions[item][3] / 2, this.itemPositions[item][2] - this.itemPositions[item][4] / 2);
		}
	}
}
