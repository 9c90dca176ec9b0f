/*
 * Runs one Sudoku game for one of two asset variants, from stepwise loading through play, hint
 * reveals, the solved screen and saving. The host calls load repeatedly, one loading phase per
 * call, until it returns 3. After that, key events are buffered by keyPressed and keyReleased,
 * consumed by tick, and cleared at the end of each tick. When tick returns 1 it has set nextState,
 * which applyNextState copies into state; enterState then sets up soft keys and panels for the new
 * state. The board, notes and used-digit tables live in static fields of Sudoku, which this screen
 * reads, edits, paints and serialises. Static helpers at the end keep one byte-array record per
 * RMS record store.
 */
package com.DalleNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * A screen component that ties puzzle state in Sudoku to input, layout, painting and persistence;
 * the states it handles are 0, 1, 4, 5, 6, 7 and 9.
 */
public class SudokuScreen implements Component {
   private int variant; // 22 or 100, selects the asset set and drawing rules
   private int difficulty; // 0-2 = difficulty level
   private int level; // puzzle level within difficulty
   /**
    * Set by layout and input changes; paintBoard sets it again on entry and clears it at the end,
    * so paintCursor sees it true during a paint.
    */
   private boolean dirty;
   /**
    * When true at the end of tick, resources are unloaded and tick returns 25; it also blanks the
    * pending key and action for that tick.
    */
   private boolean quit;
   /**
    * Guards the one-time setup in load and the tip advance; it is cleared when loading reaches
    * phase 40, so the next load sequence repeats them.
    */
   private boolean loaded;
   /**
    * Set to 1, 2 or 3 from difficulty at the end of loading; added as coins on a solve and shown
    * in the result text.
    */
   private int reward;
   private int screenWidth;
   private int screenHeight;
   private int state; // current screen state (0=game, 1/6/7=menu, 4=hint, 5=reveal, 9=solved)
   private int nextState; // state to transition to on next frame
   /**
    * Set by start mode 1; it skips puzzle generation and the reset of cursor, timer and state
    * during setup.
    */
   private boolean restarting;
   /**
    * Set by start mode 3; setup then loads the saved game and reloads the givens instead of
    * picking a new stage.
    */
   private boolean resumed;
   private int phase; // init phase counter for stepwise resource loading
   /**
    * keyPressed sets this and clears pendingAction, keyReleased does the reverse, so at most one
    * of the two is non-zero between ticks.
    */
   private int pendingKey; // key code for current frame's key event
   private int pendingAction; // soft-key code for current frame
   private int[] tipTextIds; // loading tip text ids, one of them is shown when a game starts
   private int tipIndex; // index into tipTextIds
   private int backgroundColor;
   private int boardX; // board origin X
   private int boardY; // board origin Y
   private int paletteY; // top Y of digit palette row
   private int paletteX; // left X of digit palette
   private int paletteCellWidth; // width of each digit cell in palette
   private int paletteCellHeight; // height of each digit cell
   private int highlightWidth; // palette highlight width
   private int highlightHeight; // palette highlight height
   private BitmapFont texts;
   private boolean done; // puzzle solved
   private boolean paused;
   private boolean selecting; // digit selection mode active
   /**
    * Height of the strip above the board that holds the digit palette and timer: 18% of
    * screenHeight.
    */
   private int paletteHeight;
   private int frameTicks; // frame counter for timer
   private int elapsedSeconds; // elapsed time in seconds
   private int lastTime; // final time for record
   private int selectedDigit; // currently selected digit (0-8)
   private int savedValue; // original value before entering selection
   private int profile; // GameData.currentProfile when the game was set up: the profile whose slot it is saved in
   private int stageIndex; // randomized stage index (0-5)
   private int cursorX; // cursor column
   private int cursorY; // cursor row
   private Image cursorImage;
   private TileSet cellSprites; // cell status tiles
   private TileSet digitSprites; // digit tiles (9 per color set)
   private TileSet paletteSprites; // digit palette tiles
   private TileSet highlightSprites; // palette highlight tiles
   private Image bgImage; // board background
   private int bgOffsetX;
   private int bgOffsetY;
   private int bgTileWidth;
   private int bgTileHeight;
   private int idleCount; // frames waited before the hint is revealed
   private int cursorBlink; // cursor blink counter
   /**
    * Written by paintBoard's first pass, one entry per cell in row order, and read by its second
    * pass: tile index into digitSprites, or -1 for an empty cell.
    */
   private int[] digitTiles; // digit tile per cell, -1 if empty
   private int[] cellX; // screen X per cell
   private int[] cellY; // screen Y per cell
   /**
    * 162 values, so 81 x/y pairs, one per cell in row-major order; paintBoard adds fixed offsets
    * and the board origin to each pair.
    */
   private int[] coords; // board cell positions, x/y pairs in row order
   /**
    * Static so the tip shown advances across successive games of the same variant, not per screen
    * instance.
    */
   public static int gameATipIndex;
   public static int gameBTipIndex;

   /**
    * Allocates the fixed per-cell arrays; loaded starts false so the first load call runs the
    * one-time setup.
    */
   public SudokuScreen(int variant) {
      this.coords = new int[]{
         141,  12, 152,  18, 163,  24, 180,  36, 191,  42, 202,  48, 217,  61, 228,  67, 240,  73,
         131,  22, 142,  28, 153,  34, 170,  46, 181,  52, 192,  58, 207,  71, 219,  77, 230,  83,
         121,  32, 132,  38, 144,  44, 160,  56, 171,  62, 183,  68, 198,  81, 209,  87, 220,  93,
         109,  49, 120,  55, 132,  61, 147,  73, 159,  79, 170,  85, 186,  98, 197, 104, 208, 110,
          99,  59, 111,  65, 122,  71, 138,  83, 149,  89, 160,  95, 176, 108, 187, 114, 198, 120,
          90,  69, 101,  75, 112,  81, 128,  93, 139,  99, 150, 105, 166, 117, 177, 123, 189, 129,
          78,  86,  89,  92, 100,  98, 115, 110, 126, 116, 138, 122, 153, 135, 165, 141, 176, 147,
          68,  96,  79, 102,  90, 108, 105, 120, 117, 126, 128, 132, 144, 144, 155, 150, 166, 156,
          58, 105,  69, 111,  81, 117,  96, 129, 107, 135, 118, 141, 134, 154, 145, 160, 156, 166
      };
      this.digitTiles = new int[81];
      this.cellX = new int[81];
      this.cellY = new int[81];
      this.loaded = false;
      this.tipIndex = 0;
      this.variant = variant;
   }

      /**
       * Stores the key for the next tick and drops any unhandled release from before.
       */
      public final void keyPressed(int keyCode) {
         this.pendingKey = keyCode;
         this.pendingAction = 0;
      }

      /**
       * A release becomes the pending action and cancels the press, so code that checks
       * pendingAction reacts on release.
       */
      public final void keyReleased(int keyCode) {
         this.pendingKey = 0;
         this.pendingAction = keyCode;
      }

      /**
       * Stores the new size, re-runs layoutBoard and marks a repaint; layoutMode is not used.
       */
      public final void setPosition(int w, int h, int layoutMode) {
         this.screenWidth = w;
         this.screenHeight = h;
         this.layoutBoard();
         this.dirty = true;
      }

      /**
       * Command 1 asks the screen to quit, which the next tick carries out; any command re-lays
       * out the board.
       */
      public final void onSessionChange(int command) {
        if(command == 1) {
         quit = true;
        }

         layoutBoard();
         dirty = true;
      }

   /**
    * Places the palette and board from the screen size and palette tile size. For example, with
    * height 320, width 240 and palette cells 20 wide and 20 high, paletteHeight is 57, paletteY is
    * 18 and paletteX is (240 - 160) / 2 = 40. This needs paletteCellWidth and paletteCellHeight
    * from loading phase 14.
    */
   private void layoutBoard() {
      this.paletteHeight = this.screenHeight * 18 / 100;
      this.paletteY = (this.paletteHeight - this.paletteCellHeight) / 2;
      this.paletteX = (this.screenWidth - (this.paletteCellWidth << 3)) / 2;
      // Palette tiles are drawn centred on x, so keeping paletteX at half a cell or more stops the
      // first tile from starting left of the screen edge.
      if (this.paletteX < this.paletteCellWidth / 2) {
         this.paletteX = this.paletteCellWidth / 2;
      }

      this.boardX = (this.screenWidth - Sudoku.spriteWidth) / 2;
      // The board is centred in the space below the palette, but its top may not rise above
      // paletteHeight - slotY.
      this.boardY = (this.screenHeight - this.paletteHeight - Sudoku.spriteHeight) / 2 + this.paletteHeight;
      if (this.boardY < this.paletteHeight - Sudoku.slotY) {
         this.boardY = this.paletteHeight - Sudoku.slotY;
      }

      Sudoku.layoutPanels(this.screenHeight, this.screenWidth);
   }

   /**
    * Maps variant 22 to 12 and variant 100 to 13; any other variant gives -1.
    */
   public final int getSaveKind() {
      return this.variant == 22 ? 12 : (this.variant == 100 ? 13 : -1);
   }

   public final boolean readState(DataInputStream stream) {
      return this.readStateData(stream);
   }

   public final boolean writeState(DataOutputStream stream) {
      // States 8 and 9 write nothing but still report success, so a solved game leaves no board
      // data in the stream.
      if(this.state != 8 && this.state != 9) {
         return this.writeStateData(stream);
      }
      return true;
   }

   /**
    * Performs one loading phase per call and returns 2 while more phases remain, or 3 once phase
    * 40 has finished. Phases with no case (9, 11, 13, 15, 17 to 19, 21 to 27 and 39) only advance
    * the counter.
    */
   public final int load(int startMode) {
      this.texts = GfxUtil.getGameFont();
      this.difficulty = Sudoku.selectedDifficulty;
      this.level = Sudoku.selectedPuzzle;
      this.restarting = false;
      this.resumed = false;
      Sudoku.hintLabel1 = 96;
      Sudoku.hintLabel2 = 97;
      this.bgOffsetX = 0;
      this.bgOffsetY = 0;
      this.quit = false;
      GfxUtil.setSoftKeys(-1, -1);
      GfxUtil.resetLayout(0);
      if (this.variant == 22) {
         this.tipTextIds = new int[]{84, 85, 86, 87};
         this.backgroundColor = 1473791;
         if (!this.loaded) {
            // Advancing only when loaded is false means repeated calls within one loading sequence
            // keep the same tip. For example, index 3 wraps to (3 + 1) % 4 = 0.
            gameATipIndex = (gameATipIndex + 1) % this.tipTextIds.length;
            this.tipIndex = gameATipIndex;
         }
      }

      if (this.variant == 100) {
         this.tipTextIds = new int[]{88, 89, 90, 91};
         this.backgroundColor = 1473791;
         if (!this.loaded) {
            gameBTipIndex = (gameBTipIndex + 1) % this.tipTextIds.length;
            this.tipIndex = gameBTipIndex;
         }
      }

      // Mode 0 shows the chosen tip and starts in state 0; mode 3 does the same and marks a
      // resume. Mode 1 jumps straight to phase 40, so a restart runs only the final step. Other
      // modes leave state and phase unchanged.
      switch(startMode) {
      case 0:
         GameScreen.showMessage(1, 40, this.texts.getGlyphChars(this.tipTextIds[this.tipIndex]));
         this.state = 0;
         break;
      case 1:
         this.restarting = true;
         this.quit = false;
         this.phase = 40;
         break;
      case 3:
         GameScreen.showMessage(1, 40, this.texts.getGlyphChars(this.tipTextIds[this.tipIndex]));
         this.resumed = true;
         this.quit = false;
         this.state = 0;
         break;
      default:
         break;
      }

      // One-time setup for this loading sequence; it records the profile, takes the base screen
      // size and registers this screen in GameData.
      if (!this.loaded) {
         this.profile = GameData.currentProfile;
         this.screenWidth = GfxUtil.getBaseWidth(0);
         this.screenHeight = GfxUtil.getBaseHeight(0);
         GameData.screen = this;
         if (this.variant == 22) {
            // Records which profile owns the saved game for this variant; a solve resets the entry
            // to -1.
            GameData.savedGameProfiles[0] = this.profile;
         }

         if (this.variant == 100) {
            GameData.savedGameProfiles[1] = this.profile;
         }

         this.quit = false;
         this.pendingKey = 0;
         this.pendingAction = 0;
         this.cursorBlink = 0;
         GfxUtil.placeholder();
         // A restart skips puzzle generation and the reset of cursor, timer, state and loading
         // phase, so the current board and progress are kept. A new game on a screen that has
         // loaded one runs the loading steps again, so its newly chosen stage is set up.
         if (!this.restarting) {
            this.phase = 0;
            Sudoku.generatePuzzle(this.level, this.difficulty);
            GfxUtil.getImageWidth(this.cursorImage);
            GfxUtil.getImageHeight(this.cursorImage);
            this.cursorX = 0;
            this.cursorY = 0;
            this.selecting = false;
            this.selectedDigit = 0;
            this.lastTime = 0;
            this.done = false;
            this.paused = false;
            this.frameTicks = 0;
            this.elapsedSeconds = 0;
            this.dirty = true;
            this.state = 0;
         }

         // In this branch stageIndex is not chosen again, so it keeps the value it already holds.
         if (this.resumed) {
            GfxUtil.loadGame(2, this.profile);
            Sudoku.loadGivens(this.level, this.difficulty);
         } else {
            // turnCounter cycles 0, 1, 2, and stageIndex picks one of two stages for it, giving
            // 0-5; for example turnCounter 2 with a random 1 gives 5.
            Sudoku.turnCounter = (Sudoku.turnCounter + 1) % 3;
            this.stageIndex = (Sudoku.turnCounter << 1) + GfxUtil.nextRandom(0, 1);
         }

         this.loaded = true;
      }

      int step = this.phase;

      // Phases 0 to 7 build the stage in eight steps, and phases 28 to 38 pass steps 0 to 10 to
      // Sudoku.initResources. The sprite phases pick asset ids by variant and leave a field unset
      // for any other variant.
      switch(step) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
         Sudoku.setStage(this.stageIndex, step);
         break;
      case 8:
         this.cursorImage = GfxUtil.loadImage(37, 15);
         break;
      case 10:
         if (this.variant == 22) {
            this.cellSprites = new TileSet(38, 15, 3, 1);
         }

         if (this.variant == 100) {
            this.cellSprites = new TileSet(44, 20, 4, 1);
         }
         break;
      case 12:
         if (this.variant == 22) {
            // Nine columns by three rows: the three 9-tile sets that paintBoard picks with a
            // tileOffset of 0, 9 or 18.
            this.digitSprites = new TileSet(39, 15, 9, 3);
         }

         if (this.variant == 100) {
            this.digitSprites = new TileSet(45, 20, 9, 3);
         }
         break;
      case 14:
         if (this.variant == 22) {
            this.paletteSprites = new TileSet(40, 15, 10, 1);
         }

         if (this.variant == 100) {
            this.paletteSprites = new TileSet(46, 20, 10, 1);
         }

         // The palette layout in layoutBoard uses paletteCellWidth and paletteCellHeight, so
         // layoutBoard must not run before this phase (14) has loaded the palette tiles;
         // setPosition is only called at phase 40.
         this.paletteCellWidth = this.paletteSprites.tileWidth;
         this.paletteCellHeight = this.paletteSprites.tileHeight;
         break;
      case 16:
         if (this.variant == 22) {
            this.highlightSprites = new TileSet(41, 15, 9, 1);
         }

         if (this.variant == 100) {
            this.highlightSprites = new TileSet(47, 20, 9, 1);
         }

         this.highlightWidth = this.highlightSprites.tileWidth;
         this.highlightHeight = this.highlightSprites.tileHeight;
         break;
      case 20:
         if (this.variant == 22) {
            this.bgImage = GfxUtil.loadImage(42, 15);
         }

         if (this.variant == 100) {
            this.bgImage = GfxUtil.loadImage(48, 20);
         }

         // The tiled background's repeat size, which paintBoard also uses as the wrap limit for
         // the scrolling offsets.
         this.bgTileWidth = GfxUtil.getImageWidth(this.bgImage);
         this.bgTileHeight = GfxUtil.getImageHeight(this.bgImage);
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
         Sudoku.initResources(step - 28);
         break;
      default:
         break;
      }

      // The final step lays out the screen with the current layout size, which needs the palette
      // and highlight sizes loaded earlier.
      if (this.phase >= 40) {
         this.setPosition(GfxUtil.getLayoutWidth(), GfxUtil.getLayoutHeight(), GfxUtil.getLandscape());
         // Difficulty 0, 1 and 2 give reward 1, 2 and 3: the coins added on a solve and the
         // first value in the result text.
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
         Sudoku.selectedValue = Sudoku.selectedPuzzle;
         Sudoku.hintCost1 = 1;
         Sudoku.hintCost2 = 2;
         Sudoku.hintText1 = this.texts.getGlyphChars(98);
         // Text 109 is formatted with the hint cost, and the result is then put into text 98 as
         // its string argument; hint 2 is built the same way from text 99 with cost 2.
         char[] costText1 = Sudoku.formatText(this.texts, this.texts.getGlyphChars(109), null, Sudoku.hintCost1, null, null);
         Sudoku.hintText1 = Sudoku.formatText(this.texts, Sudoku.hintText1, null, 0, null, this.texts.toStr(costText1));
         Sudoku.hintText2 = this.texts.getGlyphChars(99);
         char[] costText2 = Sudoku.formatText(this.texts, this.texts.getGlyphChars(109), null, Sudoku.hintCost2, null, null);
         Sudoku.hintText2 = Sudoku.formatText(this.texts, Sudoku.hintText2, null, 0, null, this.texts.toStr(costText2));
         // The track is started only if it is not already playing, so a restart or resume does not
         // start it over.
         if (!ResourceLoader.isPlaying(1)) {
            ResourceLoader.playTrack(1, -1);
         }

         // Clearing loaded means the next call of load starts a new one-time setup, including
         // advancing the puzzle text index.
         this.loaded = false;
         return 3;
      } else {
         ++this.phase;
         return 2;
      }
   }

   /**
    * Sets up soft keys and panels for the state just entered; menu states 1, 6 and 7 are handed to
    * Sudoku.setState. It always marks a repaint and returns 5.
    */
   public final int enterState() {
      this.dirty = true;
      switch(this.state) {
      // Entering play always leaves digit selection, so a digit being chosen before a menu or hint
      // is kept as written.
      case 0:
         this.selecting = false;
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
         // Restarts the wait that state 4 counts before it reveals cells.
         this.idleCount = 0;
         GfxUtil.setSoftKeys(-1, -1);
         break;
      case 5:
         Sudoku.gamePanel.visible = false;
         this.idleCount = 0;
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
    * Handles one frame of input for the current state. It returns 0 when nothing changes and 1
    * when nextState has been set. In states 1, 6 and 7 it returns the code from Sudoku.handleKey.
    * On the solved screen it returns 24 or 102, and 25 whenever quitting.
    */
   public final int tick() {
      int result = 0;
      if (this.quit) {
         this.pendingKey = 0;
         this.pendingAction = 0;
      }

      switch(this.state) {
      case 0:
         if (!this.done) {
            // Clears the cursor cell, but never cells whose note is 2 or 4; 4 is the note written
            // by hint reveals.
            if (this.pendingKey == -7) {
               if (Sudoku.getNote(this.cursorY, this.cursorX) != 2 && 4 != Sudoku.getNote(this.cursorY, this.cursorX)) {
                  Sudoku.setCell(this.cursorY, this.cursorX, (byte)0);
               }

               this.selecting = false;
               this.dirty = true;
            }

            if (!this.selecting) {
               switch(this.pendingKey) {
               case -5:
                  // Entering selection turns the stored value into a palette index: value 5 gives
                  // index 4, and an empty cell (0) gives index 0.
                  if (Sudoku.getNote(this.cursorY, this.cursorX) != 2 && 4 != Sudoku.getNote(this.cursorY, this.cursorX)) {
                     this.selecting = true;
                     this.selectedDigit = Sudoku.getCell(this.cursorY, this.cursorX);
                     this.selectedDigit = this.selectedDigit != 0 ? this.selectedDigit - 1 : 0;
                     if (Sudoku.getNote(this.cursorY, this.cursorX) != 2 && Sudoku.getNote(this.cursorY, this.cursorX) != 4) {
                        this.savedValue = Sudoku.getCell(this.cursorY, this.cursorX);
                     }

                     // The chosen digit is written at once, so entering selection on an empty cell
                     // puts 1 in it; savedValue keeps the earlier value for the KEY_NUM0 cancel.
                     if (Sudoku.getCell(this.cursorY, this.cursorX) != -1) {
                        this.selectedDigit = this.savedValue != 0 ? this.savedValue - 1 : 0;
                        this.setCellDigit();
                     }

                     this.pendingKey = 0;
                     this.dirty = true;
                  }
                  break;
               case -4:
                  // Resetting the blink counter makes the cursor show at once after a move, since
                  // count 0 is in the visible part of the cycle. Each move is clamped to columns
                  // and rows 0 to 8.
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

               // The solve check runs every tick outside selection. On a solve it awards coins,
               // keeps the time and marks the puzzle slot, for example difficulty 2 and level 10
               // give 2 * 75 + 10 = 160. It also clears the variant's saved-game owner and inserts
               // the score.
               if (Sudoku.isSolved()) {
                  if (!this.done) {
                     Sudoku.addCoins(this.reward);
                     this.lastTime = this.elapsedSeconds;
                     int puzzleSlot = this.difficulty * 75 + this.level;
                     Sudoku.solvedPuzzles[Sudoku.currentGame][GameData.currentProfile][puzzleSlot] = 1;
                     Sudoku.levelDone[Sudoku.currentGame] = true;
                     if (this.variant == 22) {
                        GameData.savedGameProfiles[0] = -1;
                     }

                     if (this.variant == 100) {
                        GameData.savedGameProfiles[1] = -1;
                     }

                     Sudoku.insertScore(Sudoku.currentGame, this.lastTime, this.difficulty);
                  }

                  this.done = true;
                  this.pendingKey = 0;
                  GfxUtil.setSoftKeys(-1, 0);
               }
            } else if (this.pendingKey == -3) {
               // Moving left from digit index 0 wraps to 8, and moving right from 8 wraps to 0.
               // Each change is written to the cell so the board shows it while choosing.
               if (this.selectedDigit > 0) {
                  --this.selectedDigit;
               } else {
                  this.selectedDigit = 8;
               }

               this.setCellDigit();
               this.dirty = true;
            } else if (this.pendingKey == -4) {
               if (this.selectedDigit < 8) {
                  ++this.selectedDigit;
               } else {
                  this.selectedDigit = 0;
               }

               this.setCellDigit();
               this.dirty = true;
            } else if (this.pendingKey == -5) {
               this.selecting = false;
               this.setCellDigit();
               this.pendingKey = 0;
               this.dirty = true;
            } else if (this.pendingKey == Canvas.KEY_NUM0) {
               if (Sudoku.getNote(this.cursorY, this.cursorX) != 2 && Sudoku.getNote(this.cursorY, this.cursorX) != 4) {
                  Sudoku.setCell(this.cursorY, this.cursorX, (byte)this.savedValue);
               }

               this.selecting = false;
               this.dirty = true;
            }
         }

         // The menu opens on release of this key; a solve in the same tick overrides it with state
         // 9.
         if (this.pendingAction == -6) {
            this.nextState = 1;
            result = 1;
         }

         if (this.done) {
            this.nextState = 9;
            result = 1;
         }
         break;
      case 1:
      case 6:
      case 7:
         result = Sudoku.handleKey(this.pendingAction, this.pendingKey);
         // Sudoku.message supplies the next state; the result is passed through, and 25 also
         // triggers the quit path below.
         this.nextState = Sudoku.message;
         if (result == 25) {
            this.quit = true;
         }
         break;
      case 4:
         ++this.idleCount;
         // The reveal happens on the 15th tick in this state; ticks 1 to 14 only count.
         if (this.idleCount > 14) {
            // reveal two empty cells, at random first, then in order
            int tries = 0;
            int revealed = 0;

            // Tries up to 100 random cells for empty ones. If it reaches 100 tries, a row-major
            // scan fills the rest; when both cells were found on the 100th try, the scan's
            // revealed < 2 guard stops it. With fewer than two empty cells, only those are
            // revealed. Revealed cells take their given value and note 4, so they can no longer be
            // cleared or edited.
            for(; tries < 100 && revealed < 2; ++tries) {
               int col = GfxUtil.nextRandom(0, 8);
               int row = GfxUtil.nextRandom(0, 8);
               if (0 == Sudoku.getCell(row, col)) {
                  ++revealed;
                  Sudoku.setCell(row, col, Sudoku.givens[row][col]);
                  Sudoku.setNote(row, col, (byte)4);
               }
            }

            if (tries >= 100) {
               for(int row = 0; row < 9 && revealed < 2; ++row) {
                  for(int col = 0; col < 9 && revealed < 2; ++col) {
                     if (0 == Sudoku.getCell(row, col)) {
                        Sudoku.setCell(row, col, Sudoku.givens[row][col]);
                        Sudoku.setNote(row, col, (byte)4);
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
         // The reveal state never allows digit selection; the cursor moves as in play with the
         // same bounds.
         this.selecting = false;
         switch(this.pendingKey) {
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

         // On release of either key, the cursor cell gets its given value and note 4. A locked
         // cell changes nothing and the state stays 5, so the player must choose another cell.
         if (this.pendingAction == -7 || this.pendingAction == -5) {
            int col = this.cursorX;
            int row = this.cursorY;
            int revealed = 2 != Sudoku.getNote(row, col) && 4 != Sudoku.getNote(row, col) ? 1 : 0;
            if (revealed != 0) {
               Sudoku.setCell(row, col, Sudoku.givens[row][col]);
               Sudoku.setNote(row, col, (byte)4);
            }

            if (revealed != 0) {
               this.nextState = 0;
               result = 1;
            }
         }
         break;
      case 9:
         // The screen is left by pressing one key or releasing another. A release of -6 instead
         // quits without building the result text.
         if (this.pendingKey != -5 && this.pendingAction != -7) {
            if (this.pendingAction == -6) {
               this.quit = true;
            }
         } else {
            this.pendingKey = 0;
            this.pendingAction = 0;
            this.dirty = true;
            if (this.variant == 22) {
               result = 24;
            }

            if (this.variant == 100) {
               result = 102;
            }

            ResourceLoader.unload();
            String[] params = new String[2];
            // The result text is formatted with reward and elapsedSeconds as numbers and two named
            // strings, the second chosen by variant.
            int[] values = new int[]{this.reward, this.elapsedSeconds};
            params[0] = this.texts.stringOf(72);
            if (this.variant == 22) {
               Sudoku.pendingText = this.texts.getGlyphChars(43);
               params[1] = this.texts.stringOf(34);
            }

            if (this.variant == 100) {
               Sudoku.pendingText = this.texts.getGlyphChars(44);
               params[1] = this.texts.stringOf(35);
            }

            Sudoku.pendingText = Sudoku.formatText(this.texts, Sudoku.pendingText, values, 0, params, null);
         }
         break;
      default:
         break;
      }

      // Quitting overrides any result from the state handling, including the solved-screen codes.
      if (this.quit) {
         ResourceLoader.unload();
         this.quit = true;
         this.pendingKey = 0;
         this.pendingAction = 0;
         result = 25;
      }

      // Clearing here means each key event is handled in one tick only.
      this.pendingKey = 0;
      this.pendingAction = 0;
      return result;
   }

   public final void paintLoading(Graphics g) {
   }

   /**
    * The board is drawn in every handled state; menu, hint and solved states draw their overlay on
    * top of it.
    */
   public final void paint(Graphics g) {
      switch(this.state) {
      case 0:
         this.paintBoard(g);
         break;
      case 1:
      case 6:
      case 7:
         this.paintBoard(g);
         Sudoku.paint(g);
         break;
      case 4:
         this.paintBoard(g);
         Sudoku.drawMessage(g, false, this.texts.stringOf(96), false);
         break;
      case 5:
         this.paintBoard(g);
         Sudoku.drawMessage(g, true, this.texts.stringOf(97), false);
         break;
      case 9:
         this.paintBoard(g);
         this.texts.setBlinking(true);
         // Places the blinking prompt just above the bottom edge, leaving the text background
         // height and one cell spacing below it.
         int textY = this.screenHeight - this.texts.getBackgroundHeight() - GfxUtil.getCellSpacing();
         this.texts.drawText(g, 71, 0, textY, this.screenWidth, this.screenHeight, 4, true);
         this.texts.setBlinking(false);
         break;
      default:
         break;
      }

   }

   /**
    * Draws in two passes. The first draws every cell tile and records each digit's tile and
    * position. The second draws the digits, putting the cursor just before the cursor cell's
    * digit, so cell tiles never cover digits. This also advances the background scroll, cursor
    * blink and timer on each call.
    */
   private void paintBoard(Graphics g) {
      this.dirty = true;
      if (this.dirty) {
         Sudoku.drawTiled(g, this.bgImage, this.bgTileWidth, this.bgTileHeight, this.screenWidth, this.screenHeight, this.bgOffsetX, this.bgOffsetY);
         // The background scrolls one pixel per paint on both axes, wrapping at the tile size;
         // with a width of 32, offset 31 goes to 0.
         this.bgOffsetX = (this.bgOffsetX + 1) % this.bgTileWidth;
         this.bgOffsetY = (this.bgOffsetY + 1) % this.bgTileHeight;
         Sudoku.drawStage(g, this.boardX, this.boardY);
         int cursorPixelY = 0;
         int cursorPixelX = 0;
         int cursorCell = 0;
         int coordIndex = 0;
         int cellIndex = 0;

         for(int row = 0; row < 9; ++row) {
            for(int col = 0; col < 9; ++col) {
               int tileOffset = 0;
               int cellTile = 0;
               byte note = Sudoku.getNote(row, col);
               byte value = Sudoku.getCell(row, col);
               byte cursorValue = Sudoku.getCell(this.cursorY, this.cursorX);
               // the digit being chosen is left out of the validity check
               if (this.variant == 22 && this.selecting && this.difficulty == 1) {
                  // The cursor cell is emptied only around isCellValid and restored from
                  // cursorValue straight after, so the board is unchanged when painting ends.
                  Sudoku.setCell(this.cursorY, this.cursorX, (byte)0);
               }

               if (this.variant == 100 && this.selecting && (this.difficulty == 1 || this.difficulty == 2)) {
                  Sudoku.setCell(this.cursorY, this.cursorX, (byte)0);
               }

               boolean valid = Sudoku.isCellValid(row, col);
               if (this.variant == 22 && this.selecting && this.difficulty == 1) {
                  Sudoku.setCell(this.cursorY, this.cursorX, cursorValue);
               }

               if (this.variant == 100 && this.selecting && (this.difficulty == 1 || this.difficulty == 2)) {
                  Sudoku.setCell(this.cursorY, this.cursorX, cursorValue);
               }

               // For variant 22, cellTile is 2 for note 2, 1 for note 4 and 0 otherwise.
               // tileOffset picks the digit set: difficulty 2 always uses 18. Difficulty 1 uses 18
               // except for invalid entries, which use 0. Difficulty 0 uses 9 for valid entries, 0
               // for invalid ones and 18 for note 2. For example, a valid 5 at difficulty 0 gives
               // tile 4 + 9 = 13.
               if (this.variant == 22) {
                  cellTile = note == 2 ? 2 : (note == 4 ? 1 : 0);
                  if (this.difficulty == 2) {
                     tileOffset = 18;
                  } else if (this.difficulty == 1) {
                     tileOffset = note == 2 ? 18 : (value != 0 ? (!valid ? 0 : 18) : 0);
                  } else if (this.difficulty == 0) {
                     tileOffset = note == 2 ? 18 : (value != 0 ? (!valid ? 0 : 9) : 0);
                  }
               }

               // For variant 100, locked cells keep offset 0 with cell tile 1 or 3. Any invalid
               // value uses offset 18, and cell tile 2 only if the cell is not locked. A valid
               // unlocked value uses offset 9 with cell tile 0.
               if (this.variant == 100) {
                  if (note == 2) {
                    tileOffset = 0;
                    cellTile = 1;
                  } else if (note == 4) {
                    tileOffset = 0;
                    cellTile = 3;
                  }

                  if (value != 0) {
                     if (!valid) {
                        tileOffset = 18;
                        if (note != 2 && note != 4) {
                          cellTile = 2;
                        }
                     } else if (note != 2 && note != 4) {
                        tileOffset = 9;
                        cellTile = 0;
                     }
                  }
               }

               // Cell position is its coords pair shifted by fixed amounts, the board origin and
               // the stage slot offset; cell 0 lands at 90 + boardX + slotX across.
               int x = coords[coordIndex++] + -51 + this.boardX + Sudoku.slotX;
               int y = coords[coordIndex++] + -6 + this.boardY + Sudoku.slotY;
               int liftX = 0;
               int liftY = 0;
               // The cursor cell is drawn 1 pixel left and 4 up, except when its note is 2.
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

               if (value != 0) {
                  this.digitTiles[cellIndex] = value - 1 + tileOffset;
               } else {
                  this.digitTiles[cellIndex] = -1;
               }

               this.cellX[cellIndex] = x + liftX;
               this.cellY[cellIndex] = y + liftY;
               // Digits sit at a fixed offset inside their cell tile that differs by variant; the
               // cursor lift is already included.
               if (this.variant == 22) {
                  this.cellX[cellIndex] += 3;
                  this.cellY[cellIndex] += -1;
               }

               if (this.variant == 100) {
                  this.cellX[cellIndex] += 1;
                  this.cellY[cellIndex] += -6;
               }

               ++cellIndex;
            }
         }

         int drawIndex = 0;

         for(int cell = 0; cell < 81; ++cell) {
            if (cell == cursorCell) {
               this.paintCursor(g, cursorPixelY, cursorPixelX);
            }

            int tile = this.digitTiles[drawIndex];
            int tileX = this.cellX[drawIndex];
            int tileY = this.cellY[drawIndex];
            if (tile != -1) {
               this.digitSprites.paintTile(g, tile, tileX, tileY);
            }

            ++drawIndex;
         }
      }

      if (this.state == 0) {
         this.paintSelector(g);
      }

      this.dirty = false;
   }

   /**
    * Draws the cursor on 5 of every 8 paints, when the low three bits of cursorBlink are 0 to 4,
    * which makes it blink. The counter only moves while dirty is true.
    */
   private void paintCursor(Graphics g, int screenY, int screenX) {
      if (this.dirty) {
         if ((this.cursorBlink & 7) < 5) {
            GfxUtil.drawImage(g, this.cursorImage, screenX - 6, screenY - 4);
         }

         ++this.cursorBlink;
      }
   }

   /**
    * Draws digit tiles 0 to 8 centred at steps of one cell width from paletteX, then the highlight
    * over the selected digit so it is on top. While unsolved, it also draws and advances the
    * timer.
    */
   private void paintSelector(Graphics g) {
      int prevX = this.paletteX;
      int x = this.paletteX;
      int highlightY = 0;
      int selected = this.selectedDigit;
      int digit = 0;
      int highlightX = 0;
      int highlightDigit = 0;

      while(true) {
         if (digit >= 9) {
            if (this.selecting) {
               this.highlightSprites.paintTile(g, highlightDigit, highlightX, highlightY);
            }

            if (!this.done) {
               Sudoku.drawTimer(g, this.elapsedSeconds);
            }

            // The timer counts paints, not real time: one second is added after 15 paints, and the
            // count stops at 3599. It stops once the puzzle is solved.
            if (!this.done) {
               this.frameTicks++;
               if (this.frameTicks > 14) {
                  if (this.elapsedSeconds < 3599) {
                     this.elapsedSeconds++;
                  }

                  this.frameTicks = 0;
               }
            }

            return;
         }

         if (selected == digit) {
            // Centres the highlight on the digit and on the palette row. With highlight height 30,
            // cell height 20 and paletteY 18, highlightY is 18 - 5 = 13; both coordinates are
            // clamped at 0.
            highlightX = x - (this.highlightWidth >> 1);
            highlightY = this.paletteY - (this.highlightHeight - this.paletteCellHeight >> 1);
            highlightDigit = digit;
            if (highlightX < 0) {
               highlightX = 0;
            }

            if (highlightY < 0) {
               highlightY = 0;
            }
         }

         if (x < prevX) {
            x = prevX;
         }

         this.paletteSprites.paintTile(g, digit, x - (this.paletteCellWidth >> 1), this.paletteY);
         x += this.paletteCellWidth;
         prevX = x;
         ++digit;
      }
   }

   /**
    * Commits the state chosen by the last tick that returned 1.
    */
   public final void applyNextState() {
      this.state = this.nextState;
   }

   /**
    * Slot 2 is saved under the profile the game was set up with, which can differ from the current
    * profile used for slot 1.
    */
   public final void release() {
      GfxUtil.saveGame(0, 0);
      GfxUtil.saveGame(1, GameData.currentProfile);
      GfxUtil.saveGame(2, this.profile);
   }

   /**
    * Converts the palette index 0 to 8 into a cell value 1 to 9.
    */
   private void setCellDigit() {
      Sudoku.setCell(this.cursorY, this.cursorX, (byte)(this.selectedDigit + 1));
   }

   /**
    * Reads fields in exactly the order writeStateData writes them, 475 bytes in all. The 3 flags
    * and 10 ints come first, then for each row its 9 cells, each with board and note bytes. After
    * those come 10 digit entries of rowUsed, colUsed and boxUsed, indexed by that same loop index.
    * Any exception returns false, possibly after some fields have been overwritten.
    */
   private boolean readStateData(DataInputStream stream) {
      try {
         this.done = stream.readBoolean();
         this.paused = stream.readBoolean();
         this.selecting = stream.readBoolean();
         this.frameTicks = stream.readInt();
         this.elapsedSeconds = stream.readInt();
         this.lastTime = stream.readInt();
         this.selectedDigit = stream.readInt();
         this.difficulty = stream.readInt();
         this.level = stream.readInt();
         this.cursorX = stream.readInt();
         this.cursorY = stream.readInt();
         this.savedValue = stream.readInt();
         this.stageIndex = stream.readInt();

         for(int row = 0; row < 9; ++row) {
            for(int col = 0; col < 9; ++col) {
               Sudoku.board[row][col] = stream.readByte();
               Sudoku.notes[row][col] = stream.readByte();
            }

            for(int digit = 0; digit < 10; ++digit) {
               Sudoku.rowUsed[row][digit] = stream.readByte();
               Sudoku.colUsed[row][digit] = stream.readByte();
               Sudoku.boxUsed[row][digit] = stream.readByte();
            }
         }

         // Copies the restored difficulty and level back to Sudoku's selection, so the next load
         // uses them.
         Sudoku.selectedDifficulty = this.difficulty;
         Sudoku.selectedPuzzle = this.level;
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Any change to the order or field set must be matched in readStateData, or older saves will be
    * read misaligned.
    */
   private boolean writeStateData(DataOutputStream stream) {
      try {
         stream.writeBoolean(this.done);
         stream.writeBoolean(this.paused);
         stream.writeBoolean(this.selecting);
         stream.writeInt(this.frameTicks);
         stream.writeInt(this.elapsedSeconds);
         stream.writeInt(this.lastTime);
         stream.writeInt(this.selectedDigit);
         stream.writeInt(this.difficulty);
         stream.writeInt(this.level);
         stream.writeInt(this.cursorX);
         stream.writeInt(this.cursorY);
         stream.writeInt(this.savedValue);
         stream.writeInt(this.stageIndex);

         for(int row = 0; row < 9; ++row) {
            for(int col = 0; col < 9; ++col) {
               stream.writeByte(Sudoku.board[row][col]);
               stream.writeByte(Sudoku.notes[row][col]);
            }

            for(int digit = 0; digit < 10; ++digit) {
               stream.writeByte(Sudoku.rowUsed[row][digit]);
               stream.writeByte(Sudoku.colUsed[row][digit]);
               stream.writeByte(Sudoku.boxUsed[row][digit]);
            }
         }

         return true;
      } catch (Exception e) {
         return false;
      }
   }

   public SudokuScreen() {
   }

/**
 * Returns -1 for a zero size or any failure, 0 if the store already holds records, and 1 after
 * creating it. A new store gets one zero-filled record of recordSize bytes, which gets record ID
 * 1, the ID that saveRecord and loadRecord use.
 */
public static int createRecordStore(String storeName, int recordSize) {
        if (recordSize == 0) {
            return -1;
        }

        // A store that exists but has no records counts as missing here, so it is opened and given
        // its first record.
        if (recordStoreExists(storeName)) {
            return 0;
        }

        byte[] buffer = new byte[recordSize];
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);

            rs.addRecord(buffer, 0, recordSize);
            rs.closeRecordStore();

            return 1;
        } catch (Exception e) {
            closeStore(rs);
            return -1;
        }
    }

    /** Closes a store that a failed add, write or read left open; a failing close is ignored. */
    static void closeStore(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Checks if a record store exists by name and holds at least one record.
     *
     * @param storeName the store name
     * @return true if it exists and is not empty
     */
    public static boolean recordStoreExists(String storeName) {
        boolean hasRecords = true;
        try {
            // Opening with create set to false throws for a missing store, which the catch turns
            // into false.
            RecordStore rs = RecordStore.openRecordStore(storeName, false);
            int count = rs.getNumRecords();
            if (count == 0) {
                hasRecords = false;
            } else {
                hasRecords = true;
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            return false;
        }

        if (!hasRecords) {
            return false;
        }
        return true;
    }

    /**
     * Saves binary data to a record store.
     *
     * @param storeName the store name
     * @param data the data to store
     * @return true if successful
     */
    public static boolean saveRecord(String storeName, byte[] data) {
        // Only replaces record 1 of an existing, non-empty store and never creates one; a null
        // array fails inside the try and returns false.
        if (!recordStoreExists(storeName)) {
            return false;
        }

        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, false);

            rs.setRecord(1, data, 0, data.length);

            rs.closeRecordStore();

            return true;
        } catch (Exception e) {
            closeStore(rs);
            return false;
        }
    }

    /**
     * Loads binary data from a record store.
     *
     * @param storeName the store name
     * @return the data, or null if failed
     */
    public static byte[] loadRecord(String storeName) {
        // Returns the whole content of record 1, or null when the store is missing, empty or
        // unreadable.
        if (!recordStoreExists(storeName)) {
            return null;
        }

        byte[] buffer = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, false);

            buffer = rs.getRecord(1);

            rs.closeRecordStore();

            return buffer;
        } catch (Exception e) {
            closeStore(rs);
            return null;
        }
    }
}
