/*
 * Runs the frame loop of a MIDlet game and routes its input and lifecycle events to one Component
 * scene at a time. On the first tick it resets settings, reads application properties into static
 * fields, loads the dictionary and lays out the screen. Each later frame it counts down a resource
 * retry, may collect garbage, and walks a scene change through load and enterState. It also
 * auto-releases held keys and steps the scene, whose return value becomes nextScene. paint draws
 * the loading or steady scene and up to two HUD tiles. Start and pause callbacks pair through
 * beginSession and endSession, which start or stop the canvas and notify the scene.
 */
package com.DalleNex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * tick does the per-frame work: one-time setup, scene transitions and scene stepping. paint
 * draws. frameDone makes the two alternate, since a new tick runs only after paint clears it.
 */
public final class GameController extends AppScreen {
      /**
       * Set true by pressKey and at the end of each frame's work, false by a key release.
       */
      protected static boolean lastKeyPressed;
      /**
       * Index 0 is sized to the whole canvas by relayout; only index 1's extent is handed to
       * GfxUtil.layoutCenter.
       */
      protected static Viewport[] viewports = new Viewport[2];
      protected static TileSet hud;
      /**
       * One row per HUD slot. Column 0 is the tile to draw (-1 hides the slot), columns 1 and 2
       * are its x and y, and column 3 holds the key code -6 or -7 set at startup.
       */
      protected static int[][] hudRects;
      /**
       * Holds the last key pressed or released; tick zeroes it once the frame's work is done.
       */
      protected static int lastKey;
      /**
       * Filled from application properties on the first tick: 0 when INFUSIO-WAPLINK-ACTIVATE is
       * absent, 2 when it is "yes", 1 for any other value.
       */
      public static int waplinkMode;
      public static String waplinkUrl;
      public static int waplinkColor;
      public static boolean waplinkPrevScreen;
      public static String midletName;
      public static String midletVersion;
      static DalleNex midlet;
      /**
       * Argument for the next scene.load, chosen from nextScene: 6 gives -1, 7 gives 0 and 8 gives
       * 10.
       */
      private static int sceneStartMode;
      private Component scene;
      private Image background = null;
      public static final String[] LANGUAGES = new String[]{"en", "fr", "de", "es", "it"};
      protected static int language;
      private static boolean releaseDeferred;
      public static String[] strings = null;
      private static int canvasWidth;
      private static int canvasHeight;
      private static int screenWidth;
      private static int screenHeight;
      private static boolean sizeChanged;
      private static boolean initialized;
      public static boolean soundOn;
      /**
       * starting, building and sceneLoading are the transition phases: starting waits on load,
       * building waits on enterState, and sceneLoading covers both.
       */
      private static boolean starting;
      private static boolean building;
      private static boolean sceneLoading;
      /**
       * Key handed to the scene after mapKey; transitions reset it to 0.
       */
      private static int currentKey;
      /**
       * Ticks since the last press or repeat, or -1 while no key is held.
       */
      private static int keyHoldTicks;
      /**
       * frameCount at the last press; used to defer a release that arrives within the same frame.
       */
      private static int keyPressFrame;
      private static boolean lockedLandscape = false;
      private static int orientation;
      /**
       * Advanced only by frames that step the scene, so it stands still during a scene change.
       */
      public static int frameCount = 0;
      /** Pointer state for the touch widgets (GridNavigator); the running program has no touch input. */
      public static boolean pointerDown;
      public static int pointerX, pointerY;
      public static boolean exitRequested;
      /**
       * -1 means steady; 1 rebuilds the current scene; 6, 7 and 8 pick a new scene; 9 saves and 10
       * quits. Other values keep the current scene but still run load.
       */
      private static int nextScene;
      private int gcTimer;
      private static boolean sessionEnded;
      private static boolean sessionStartPending;
      /**
       * frameCount recorded at pause; paint restarts the session once frameCount differs from it.
       */
      private static int pauseFrame;
      private static int retryCountdown;
      public static boolean settingsLoaded;
      private static boolean frameDone;

      /**
       * The IntroScreen built here is replaced on the first tick, because nextScene 7 builds a
       * fresh one. Setup waits for that tick because initialized is false. sessionStartPending
       * lets the first start callback run beginSession.
       */
      public GameController(DalleNex midlet) {
         super(midlet);
         GameController.midlet = midlet;
         frameDone = false;
         ResourceReader.enableCache(0);
         canvas.setFullScreenMode(true);
         viewports[0] = new Viewport(this);
         viewports[1] = new Viewport(this);
         hudRects = new int[2][6];
         this.scene = new IntroScreen();
         nextScene = 7;
         initialized = false;
         sessionStartPending = true;
      }

      /**
       * Stops the canvas directly, without the flag and scene bookkeeping of endSession.
       */
      public static void stop() {
         canvas.stop();
      }

      /**
       * Before the first tick's setup, size changes are ignored; that setup runs relayout itself.
       */
      public final void onSizeChanged() {
         if (initialized) {
            this.relayout();
         }

      }

      /**
       * Work happens only when the size differs from the last one seen. The fields start at 0, so
       * the first call counts as a change for any non-empty canvas. Example: under orientation 1,
       * going from 240x320 to 320x240 sets lockedLandscape and unloads resources. Any exception
       * aborts the remaining layout silently.
       */
      private synchronized void relayout() {
         try {
            int oldWidth = canvasWidth;
            int oldHeight = canvasHeight;
            screenWidth = canvasWidth = canvas.getWidth();
            screenHeight = canvasHeight = canvas.getHeight();
            sizeChanged = oldWidth != canvasWidth || oldHeight != canvasHeight;
            if (sizeChanged) {
               viewports[0].setBounds(0, 0, canvasWidth, canvasHeight, screenWidth, screenHeight);
               GfxUtil.layoutCenter(viewports[1].extentW, viewports[1].extentH);
               if (this.scene != null) {
                  this.scene.setPosition(canvasWidth, canvasHeight, GfxUtil.getLandscape());
               }

               // Under orientation 1, a screen wider than tall sets lockedLandscape. paint then
               // skips the scene and onKeyPressed ignores keys until the screen is taller again.
               if (orientation == 1) {
                  if (screenWidth > screenHeight) {
                     lockedLandscape = true;
                     ResourceLoader.unloadKeep();
                  } else {
                     lockedLandscape = false;
                  }
               }

               layoutHud();
            }
         } catch (Exception e) {
         }

      }

      /**
       * Example: a 240x320 canvas with 16-pixel tiles and soft-key width 0 puts slot 0 at (2, 302)
       * and slot 1 at (238, 302). Nothing happens until hud is set.
       */
      protected static void layoutHud() {
         if (hud != null) {
            hudRects[0][1] = 2;
            hudRects[1][1] = canvasWidth - GfxUtil.getSoftKeyWidth() - 2;
            hudRects[0][2] = canvasHeight - hud.tileHeight - 2;
            hudRects[1][2] = hudRects[0][2];
         }
      }

      public final void onAppStart() {
         this.beginSession();
      }

      public final void onStart() {
         this.beginSession();
      }

      /**
       * sessionStartPending makes repeated start calls run once until endSession re-arms it. The
       * retryCountdown of 30 triggers ResourceLoader.retryPending 30 ticks later.
       */
      private void beginSession() {
         if (sessionStartPending) {
            relayout();
            canvas.start(70, 1);
            // The scene's onSessionChange receives 2 when a session starts and 1 when it ends.
            sendSceneCommand(2);
            retryCountdown = 30;
            sessionStartPending = false;
            sessionEnded = false;
         }

      }

      public final void onPause() {
         pauseFrame = frameCount;
         this.endSession();
      }

      public final void onAppPause() {
         pauseFrame = frameCount;
         this.endSession();
      }

      /**
       * sessionEnded makes repeated pause/enter calls run once. Setting retryCountdown to -1 cancels
       * a pending retry.
       */
      private void endSession() {
         if (!sessionEnded) {
            sessionEnded = true;
            canvas.stop();
            sendSceneCommand(1);
            ResourceLoader.unloadKeep();
            retryCountdown = -1;
            sessionStartPending = true;
         }

      }

      /**
       * Setup and the retry countdown run on every call. The frame's work runs only while
       * frameDone is false. synchronized keeps it from overlapping relayout and changeScene.
       */
      public final synchronized void tick() {
         if (!initialized) {
            language = 0;
            soundOn = false;
            exitRequested = false;
            GameData.reset();
            // The loadGame result decides in IntroScreen whether the language menu is shown.
            settingsLoaded = GfxUtil.loadGame(0, 0);
            this.gcTimer = 0;
            GfxUtil.init(this);
            currentKey = 0;
            lastKey = 0;
            // Both HUD slots start hidden, with key codes -6 for slot 0 and -7 for slot 1.
            hudRects[0][0] = -1;
            hudRects[0][3] = -6;
            hudRects[0][5] = 0;
            hudRects[1][0] = -1;
            hudRects[1][3] = -7;
            hudRects[1][5] = 0;
            GfxUtil.setSoftKeys(-1, -1);
            waplinkColor = 0;
            waplinkPrevScreen = false;
            waplinkMode = 0;
            waplinkUrl = "";
            // Orientation 1 is the default; "port-land" gives 2, which turns off the landscape
            // lock in relayout, paint and onKeyPressed.
            orientation = 1;

            // An exception from any property read stops the rest of this block, and the unread
            // fields keep their defaults.
            try {
               String orientationType = null;
               String waplinkActivate = null;
               System.gc();
               orientationType = midlet.getAppProperty("INFUSIO-ORIENTATION-TYPE");
               if (orientationType != null && orientationType.toLowerCase().equals("port-land")) {
                  orientation = 2;
               }

               waplinkActivate = midlet.getAppProperty("INFUSIO-WAPLINK-ACTIVATE");
               String property;
               // With "yes", the URL is read from the property whose name INFUSIO-WAPLINK-NAME
               // gives.
               if (waplinkActivate != null) {
                  if (waplinkActivate.toLowerCase().equals("yes")) {
                     waplinkMode = 2;
                     property = midlet.getAppProperty("INFUSIO-WAPLINK-NAME");
                     waplinkUrl = new String(midlet.getAppProperty(property));
                  } else {
                     waplinkMode = 1;
                  }

                  // Only "yes" sets waplinkPrevScreen; any other value leaves the false assigned
                  // earlier.
                  property = midlet.getAppProperty("INFUSIO-WAPLINK-PREVSCREEN");
                  if (property != null) {
                     if (property.toLowerCase().equals("yes")) {
                        waplinkPrevScreen = true;
                     }
                  } else {
                     waplinkPrevScreen = false;
                  }

                  property = midlet.getAppProperty("INFUSIO-WAPLINK-BACKGROUND-COLOR");
                  if (property != null) {
                     waplinkColor = parseColor(property);
                  }
               }

               midletVersion = midlet.getAppProperty("MIDlet-Version");
               midletName = midlet.getAppProperty("MIDlet-Name");
            } catch (Exception e) {
            }

            // language is 0 here, which is "en" in LANGUAGES.
            GfxUtil.loadDictionary(language);
            frameCount = 0;
            ResourceLoader.setTrackIds(Sudoku.musicIds);
            this.relayout();
            initialized = true;
            starting = false;
            building = false;
            sceneLoading = false;
         }

         // retryCountdown above 0 counts down, 0 fires retryPending once, and -1 is idle.
         if (retryCountdown == 0) {
            ResourceLoader.retryPending();
            retryCountdown = -1;
         } else if (retryCountdown > 0) {
            --retryCountdown;
         }

         if (!frameDone) {
            // collect garbage every 70 frames when less than 30% of the heap is free
            if (this.gcTimer > 0) {
               --this.gcTimer;
            } else {
               this.gcTimer = 70;
               long totalMemory = Runtime.getRuntime().totalMemory();
               long freeMemory = Runtime.getRuntime().freeMemory();
               // Example: with 1000 KB total and 300 KB free, 300 <= 300, so gc runs. gcTimer
               // starts at 0, so the very first frame already checks.
               if (freeMemory <= 30L * totalMemory / 100L) {
                  System.gc();
               }
            }

            // Transition order: the first pass creates the scene, then load runs until it
            // returns 3, then enterState until it returns 5. nextScene 1 keeps the current scene and
            // goes straight to enterState.
            if (nextScene != -1) {
               // Clearing sessionEnded here lets a later pause run endSession again. Zeroing
               // currentKey drops any held key.
               sessionEnded = false;
               currentKey = 0;
               if (!sceneLoading) {
                  sceneLoading = true;
                  // Values other than 6, 7 and 8 fall through the switch, keeping the current
                  // scene and sceneStartMode, yet still set starting.
                  if (nextScene != 1) {
                     switch(nextScene) {
                     case 6:
                        sceneStartMode = -1;
                        this.scene = new GameScreen();
                        break;
                     case 7:
                        sceneStartMode = 0;
                        this.scene = new IntroScreen();
                        break;
                     case 8:
                        sceneStartMode = 10;
                        this.scene = new IntroScreen();
                        break;
                     default:
                        break;
                     }
                     starting = true;
                  } else {
                     building = true;
                  }
               }

               // After load returns 3, building is set and enterState is tried in the same tick.
               // IntroScreen returns 3 and then 5 at once, so its whole transition finishes in one
               // tick.
               if (starting && 3 == this.scene.load(sceneStartMode)) {
                  starting = false;
                  building = true;
               }

               // nextScene is not reset here; the scene.tick call below overwrites it in the same
               // frame.
               if (building && this.scene.enterState() == 5) {
                  building = false;
                  sceneLoading = false;
               }
            }

            if (keyHoldTicks != -1) {
               ++keyHoldTicks;
            }

            // A key not released within 20 ticks is released automatically. keyHoldTicks is -1
            // while no key is down.
            if (keyHoldTicks > 20) {
               this.onKeyReleased(currentKey);
               releaseDeferred = false;
            }

            // The deferred release waits for frameCount to move on, so it can stall during a scene
            // change.
            if (releaseDeferred) {
               if (keyPressFrame != frameCount) {
                  this.onKeyReleased(currentKey);
                  releaseDeferred = false;
               }
            }

            // The scene steps only once loading has finished. After nextScene becomes 10, tick
            // is no longer asked.
            if (!sceneLoading) {
               if (nextScene != 10) {
                  // The scene's return value is the next transition request; -1 keeps the current
                  // scene.
                  nextScene = this.scene.tick();
               }

               if (nextScene != -1) {
                  // Runs for every request, including 1 and 9, so the scene gets applyNextState
                  // each time.
                  this.changeScene();
               }

               // 9 saves and becomes 10. On a following tick changeScene releases the scene and
               // quits.
               if (nextScene == 9) {
                  // changeScene has just run with 9, which only calls applyNextState.
                  GfxUtil.saveGame(0, 0);
                  nextScene = 10;
               }

               ++frameCount;
            }

            // No further frame work runs until paint clears this flag.
            frameDone = true;
            lastKey = 0;
            lastKeyPressed = true;
         }

      }

      /**
       * When a frame is done, paint draws it and clears frameDone so the next tick can work. An
       * exception while drawing is swallowed, and the flags are still cleared.
       */
      public final void paint(Graphics g) {
         try {
            // Restarts a paused session once frames have advanced; beginSession itself ignores
            // repeats.
            if (pauseFrame != frameCount) {
               this.beginSession();
            }

            GfxUtil.resetLayout(0);
            if (frameDone) {
               GfxUtil.setClipRect(g, 0, 0, canvasWidth, canvasHeight);
               // While locked, paint fills the layout, draws a centred null image, and skips the
               // scene and the HUD.
               if (orientation == 1 && lockedLandscape) {
                  GfxUtil.fillLayout(g, 0);
                  GfxUtil.drawImageCentered(g, null);
                  sizeChanged = false;
                  return;
               }

               // While loading, only paintLoading is called. paint is called only while the
               // scene is steady (nextScene -1).
               if (sceneLoading) {
                  this.scene.paintLoading(g);
                  GfxUtil.resetLayout(0);
               } else if (nextScene == -1) {
                  this.scene.paint(g);
                  GfxUtil.resetLayout(0);
               }

               // The HUD is drawn over the full screen after the scene's own clipping.
               g.setClip(0, 0, screenWidth, screenHeight);

               for(int i = 0; i < 2; ++i) {
                  if (hudRects[i][0] != -1 && hud != null) {
                     hud.paintTile(g, hudRects[i][0], hudRects[i][1], hudRects[i][2]);
                  }
               }
            }
         } catch (Exception e) {
         }

         frameDone = false;
         sizeChanged = false;
      }

      /**
       * The press is timed even while the landscape lock is on, but the key reaches neither mapKey
       * nor the scene then.
       */
      public final void onKeyPressed(int key) {
         keyHoldTicks = 0;
         keyPressFrame = frameCount;
         if (orientation != 1 || !lockedLandscape) {
            currentKey = key;
            mapKey(key);
            this.pressKey(currentKey);
         }
      }

      /**
       * Repeats bypass the landscape lock. Setting keyPressFrame to 0 stops a following release
       * from being deferred, unless frameCount is still 0.
       */
      public final void onKeyRepeated(int key) {
         currentKey = key;
         keyHoldTicks = 0;
         mapKey(key);
         this.pressKey(currentKey);
         keyPressFrame = 0;
      }

      /**
       * The scene gets currentKey, not the raw argument. Example: releasing KEY_NUM8 (56) maps it
       * to -2, while an unmapped key passes on whatever currentKey already held.
       */
      public final void onKeyReleased(int key) {
         // a release in the same frame as its press is deferred to the next frame
         if (keyPressFrame == frameCount) {
            releaseDeferred = true;
         } else {
            mapKey(key);
            if (this.scene != null) {
               this.scene.keyReleased(currentKey);
            }

            lastKeyPressed = false;
            lastKey = currentKey;
            keyPressFrame = 0;
            // -1 stops tick's auto-release count.
            keyHoldTicks = -1;
         }
      }

      /**
       * Example: key 50 maps to -1. A key that is in no row leaves currentKey as the caller set
       * it.
       */
      private static void mapKey(int key) {
         // The scan does not stop at a match, so a key listed in several rows takes the last row's
         // code; column 0 is never compared.
         for(int row = 0; row < KeyMap.keyAliases.length; ++row) {
            for(int column = 1; column < KeyMap.keyAliases[row].length; ++column) {
               if (key == KeyMap.keyAliases[row][column]) {
                  currentKey = KeyMap.keyAliases[row][0];
               }
            }
         }

      }

      public final void onPointerPressed(int x, int y) {
      }

      public final void onPointerDragged(int x, int y) {
      }

      public final void onPointerReleased(int x, int y) {
      }

      private void sendSceneCommand(int command) {
         if (this.scene != null) {
            this.scene.onSessionChange(command);
         }

      }

      private void pressKey(int key) {
         lastKeyPressed = true;
         lastKey = key;
         if (this.scene != null) {
            this.scene.keyPressed(key);
         }

      }

      /**
       * Clearing frameDone lets the next tick work without waiting for paint. Requests 6, 7 and 8
       * release the old scene, and tick then builds the new one on its next pass. 10 releases the
       * scene and quits the MIDlet. Other values only apply the scene's next state.
       */
      private synchronized void changeScene() {
         frameDone = false;
         this.scene.applyNextState();
         switch(nextScene) {
         case 6:
         case 7:
         case 8:
            this.scene.release();
            break;
         default:
            break;
         case 10:
            this.scene.release();
            midlet.quit();
         }

      }

      // parses a "#RRGGBB" colour string
      private static int parseColor(String value) {
         int red = 0;
         int green = 0;
         int blue = 0;

         try {
            // Example: "#1A2B3C" gives red 1*16+10 = 26, green 43 and blue 60, so 0x1A2B3C.
            // Character 0 is skipped, and any non-hex digit makes the whole result 0.
            red = Integer.parseInt(value.substring(1, 2), 16) << 4;
            red += Integer.parseInt(value.substring(2, 3), 16);
            green = Integer.parseInt(value.substring(3, 4), 16) << 4;
            green += Integer.parseInt(value.substring(4, 5), 16);
            blue = Integer.parseInt(value.substring(5, 6), 16) << 4;
            blue += Integer.parseInt(value.substring(6, 7), 16);
         } catch (NumberFormatException e) {
            red = 0;
            green = 0;
            blue = 0;
         }

         return red << 16 | green << 8 | blue;
      }

      /**
       * Returns true at once; the request runs on its own thread, which then quits the MIDlet.
       */
      public static boolean openUrl(String url) {
         new PlatformRequestThread(url).start();
         return true;
      }
   
}
