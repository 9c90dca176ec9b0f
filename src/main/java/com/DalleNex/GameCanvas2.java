/*
 * Runs the MIDlet's main loop. tick() runs one logic step and paint() draws it, and the two take
 * turns through the needsPaint flag: tick() only does work while it is false, and paint() clears
 * it. Each new screen must finish a load()/enterState() handshake before its own tick() and
 * paint() are used. The state value its tick() returns picks the next screen, saves, or quits. Key
 * presses, swipes, sprite-bar taps and soft-key button taps all become game key codes for the
 * screen's keyPressed()/keyReleased(). The pause and resume hooks stop and restart the canvas,
 * unload resources and pass a command to the screen's onSessionChange().
 */
package com.DalleNex;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameCanvas2 extends AppScreen
{

	/**
	 * Shared by the static helpers so that appProperties can be read and quit() called from the
	 * scene logic.
	 */
	static DalleNex midlet;

	// the sprite bar image
	private static Image spriteImage = null;

	// the sprite bar's buttons: x, y, width, height and key code of each
	private static int[] spriteData = null;
	/**
	 * Number of buttons in one layout. loadSprites() halves the record count read from the data,
	 * so spriteData holds two sets of this many records: portrait first, then landscape.
	 */
	private int spriteCount;
	private static int spriteX;
	private static int spriteY;
	private static int spriteW;
	private static int spriteH;
	protected static boolean hasSprites;
	private static boolean spriteDirty;

	public static boolean redraw = false;
	public static boolean canInput = true;

	public static int cursorX = 0;
	public static int cursorY = 0;
	private static int lastCursorX = 0;
	private static int lastCursorY = 0;
	protected static boolean pointerDown;
	protected static int pressX = 0;
	protected static int pressY = 0;
	private static int lastDragTick;
	protected static boolean released;
	protected static boolean swipeEnabled;
	private static int startX = 0;
	private static int startY = 0;

	protected static Image dragImage = null;
	private static boolean dragging;

	/**
	 * Only the value 1 makes pointer presses and drags re-arm dragTimer; with any other value
	 * dragTimer is left as it was.
	 */
	protected static int inputMode = 1;
	protected static int dragW;
	protected static int dragH;
	/**
	 * Counts down once per tick while dragging. When it reaches 0, tick() ends the drag, so the
	 * drag image disappears about 16 ticks after the last pointer event.
	 */
	private static int dragTimer;

	private static boolean needsPaint;

	private Component screen;
	private static int sceneStartMode;
	private static boolean starting;
	private static boolean building;
	private static boolean sceneLoading;

	private static int currentKey;
        
	protected static int lastKey;
	private static int keyHoldTicks;

	protected static boolean lastKeyPressed;
        
	private static int keyPressFrame;
	private static boolean releaseDeferred;
	private static int fullWidth;
	private static int fullHeight;
	protected static Viewport[] viewports = new Viewport[2];
	private static boolean sizeChanged;

	private static int orientation;

	protected static TileSet hud;
	protected static int[][] buttonData;

	public static int wapLinkMode;
	public static String wapLinkUrl;
	public static int wapLinkColor;
	public static boolean wapLinkPrevScreen;
	public static String appName;
	public static String appVersion;
	/**
	 * -1 means the current screen keeps running. Any other value is a request from the screen that
	 * triggers changeScene() and then, on the next tick, loading of the screen it selects.
	 */
	private static int state;
	private Image spareImage = null;
	private static boolean lockedLandscape = false;
	private static int width;
	private static boolean sessionEnded;
	private static boolean sessionStartPending;
	private static int retryCountdown = 0;
	private static int pauseFrame = 0;
	public static boolean settingsLoaded;

	public static final String[] languages = { "en", "fr", "de", "es", "it" };

	protected static int language;

	public static String[] strings = null;
	public static boolean pointerEnabled;
	public static boolean keyEnabled;
	private static boolean initialized;

	public static int frameCount = 0;
	private static int height;

	private int gcTimer;
        
	public GameCanvas2( DalleNex m )
	{
		super( m );

		midlet = m;

		// Clearing needsPaint lets the first tick() call run its logic.
		needsPaint = false;

		ResourceReader.enableCache(0);

		AppScreen.canvas.setFullScreenMode( true );
		
		viewports[0] = new Viewport( this );
		viewports[1] = new Viewport( this );
		// Each button row holds: [0] hud tile index (-1 hides the button), [1] x, [2] y, [3] key
		// code sent, [4] hold counter in ticks, [5] cleared at init.
		buttonData = new int[2][6];

		screen = new IntroScreen();

		// State 7 makes the first tick() create the intro screen with start mode 0.
		state = 7;
		initialized = false;
		sessionStartPending = true;
	}

	public static void stop()
	{

		AppScreen.canvas.stop();
	}

	public final void onSizeChanged()
	{
		// Before the first tick() the sprite data and hud are not loaded, so a layout here would
		// place nothing.
		if ( false != initialized )
		{
			layout();
		}
	}

	protected final synchronized void layout()
	{

		try
		{

			// The previous size is the usable area after the sprite bar was taken out, so
			// sizeChanged compares like with like.
			int oldWidth = width;
			int oldHeight = height;

			fullWidth = width = AppScreen.canvas.getWidth();
			fullHeight = height = AppScreen.canvas.getHeight();

			// place the sprite bar
			if( hasSprites )
			{
			   // In landscape the bar is drawn rotated on the right edge, so its height is taken
			   // from the width. For example, a 320x240 screen with spriteH 40 gives width 280 and
			   // spriteX 280. In portrait the bar sits along the bottom instead.
			   if ( width > height )
			   {
				   width -= spriteH;

				   spriteX = width;
				   spriteY = ( fullHeight - spriteW ) / 2;
				}
			   else
			   {
				   height -= spriteH;
					spriteX = ( fullWidth - spriteW ) / 2;
					spriteY = height;
				}
			   spriteDirty = true;
			}

			// Viewports, screen position and buttons are only recomputed when the usable area
			// really changed; a repeated call with the same size just marks the sprite bar dirty.
			sizeChanged = ( ( oldWidth != width ) || ( oldHeight != height ) );

			if ( sizeChanged )
			{
				viewports[0].setBounds( 0, 0, width, height, fullWidth, fullHeight );

				GfxUtil.layoutCenter( GameController.viewports[1].extentW, GameController.viewports[1].extentH );

				if ( null != screen )
				{
					screen.setPosition( width, height, GfxUtil.getLandscape() );
				}

				// When the app allows portrait only and the device is landscape, sound is paused
				// and paint() blanks the screen.
				if ( 1 == orientation )
				{
					if ( fullWidth > fullHeight )
					{
						lockedLandscape = true;

						ResourceLoader.unloadKeep();
					}
					else
					{
						lockedLandscape = false;
					}
				}

				layoutButtons();
			}
			
		}
		catch ( Exception e )
		{
		}
	}

	/**
	 * Places the two soft-key buttons in the bottom corners, 2 pixels in from the edges. This
	 * needs hud to be set.
	 */
	protected static void layoutButtons()
	{

		if ( null == hud )
		{
			return;
		}

		// Example: with width 240 and a soft-key width of 40, the right button's x is 198; with
		// height 320 and tileHeight 20, both buttons get y 298.
		buttonData[0][1] = 2;
		buttonData[1][1] = ( width - GfxUtil.getSoftKeyWidth() ) - 2;

		buttonData[0][2] = ( height - hud.tileHeight ) - 2;

		buttonData[1][2] = buttonData[0][2];

	}

	public final void onStart()
	{
		beginSession();
	}

	public final void onAppStart()
	{
		beginSession();
	}

	/**
	 * Runs only once per start or resume; endSession() sets sessionStartPending again.
	 */
	private void beginSession()
	{

		// The flag makes onStart() and onAppStart() idempotent, and it also lets paint() call this
		// on every frame at no cost.
		if ( false != sessionStartPending )
		{
			layout();

			AppScreen.canvas.start( 70, 1 );

			notifyScreen( 2 );

			// Sound resumes after 30 ticks of retryCountdown in tick().
			retryCountdown = 30;

			sessionStartPending = false;
			sessionEnded = false;
		}
	}

	public final void onPause()
	{
		// Recording the frame lets paint() restart the session once frameCount has moved on from
		// the frame of the pause.
		pauseFrame = frameCount;

		endSession();
	}

	public final void onAppPause()
	{
		pauseFrame = frameCount;

		endSession();
	}

	private void endSession()
	{

		// Runs only once per hide or pause; beginSession() clears sessionEnded again.
		if ( false == sessionEnded )
		{
			sessionEnded = true;

			AppScreen.canvas.stop();

			notifyScreen( 1 );

			ResourceLoader.unloadKeep();

			// Forces the sprite bar to be repainted in full on the first paint after resuming.
			spriteDirty = true;

			// -1 is the idle value. tick() only counts down positive values and only retries at
			// exactly 0.
			retryCountdown = -1;

			sessionStartPending = true;
		}
	}

	public final synchronized void tick()
	{

		// The one-time setup runs inside the first tick rather than the constructor, so it happens
		// on the loop thread after the canvas has started.
		if ( false == initialized )
		{
			language = 0;

			pointerEnabled = false;
			keyEnabled = false;

			GameData.reset();

						// settingsLoaded is true when loadGame found saved settings.
						settingsLoaded = GfxUtil.loadGame(0,0);

			gcTimer = 0;

			GfxUtil.init(this );

			currentKey = 0;
			lastKey = 0;

			// Both buttons start hidden (tile -1). They send -6 (left) and -7 (right).
			buttonData[0][0] = -1;
			buttonData[0][3] = -6;
			buttonData[0][5] = 0;

			buttonData[1][0] = -1;
			buttonData[1][3] = -7;
			buttonData[1][5] = 0;

			GfxUtil.setSoftKeys( -1, -1 );

			cursorX = fullWidth / 2;
			cursorY = fullHeight / 2;

			lastCursorX = cursorX;
			lastCursorY = cursorY;

			GfxUtil.setLocked(false);
			GfxUtil.setStyle(1);

			wapLinkColor = 0;
			wapLinkPrevScreen = false;

			wapLinkMode = 0;
			wapLinkUrl = "";

			// 1 means portrait only. Only the value "port-land" in the property switches to 2,
			// which turns off the landscape blanking in paint() and onKeyPressed().
			orientation = 1;

			try
			{

				String data;

				System.gc();

				if ( null != ( data = midlet.getAppProperty( "INFUSIO-ORIENTATION-TYPE" ) ) )
				{
					if ( "port-land".equals( data.toLowerCase() ) )
					{
						orientation = 2;
					}
				}

				if ( null != ( data = midlet.getAppProperty( "INFUSIO-WAPLINK-ACTIVATE" ) ) )
				{
					if ( "yes".equals( data.toLowerCase() ) )
					{
	
						wapLinkMode = 2;

						data = midlet.getAppProperty( "INFUSIO-WAPLINK-NAME" );

						// The NAME property holds the name of a second application property, and
						// the link URL is read from that second property.
						wapLinkUrl = new String( midlet.getAppProperty( data ) );
					}
					else
					{
							wapLinkMode = 1;
					}
	
					if ( null != ( data = midlet.getAppProperty( "INFUSIO-WAPLINK-PREVSCREEN" ) ) )
					{
						if ( "yes".equals( data.toLowerCase() ) )
						{
							wapLinkPrevScreen = true;
						}
					}
					else
					{
							wapLinkPrevScreen = false;
					}

					if ( null != ( data = midlet.getAppProperty( "INFUSIO-WAPLINK-BACKGROUND-COLOR" ) ) )
					{
						wapLinkColor = parseColor( data );
					}
				}

				appVersion = midlet.getAppProperty( "MIDlet-Version" );
				appName = midlet.getAppProperty( "MIDlet-Name" );
			}
			catch ( Exception e )
			{
			}
			
			GfxUtil.loadDictionary( language );

			frameCount = 0;

			// hasSprites stays false if the sprite data fails to load; loadSprites() then also
			// sets spriteData to null, so checkButtons() finds no buttons.
			if ( loadSprites() )
				{
					hasSprites = true;
					spriteDirty = false;
				}

			ResourceLoader.setTrackIds( Sudoku.musicIds );

			layout();

			initialized = true;

			starting = false;
			building = false;
			sceneLoading = false;
		}

		// Counting from 30 reaches 0 after 30 ticks, so retryPending() runs on the 31st tick and
		// is then disabled by -1.
		if ( retryCountdown == 0 )
		{
			ResourceLoader.retryPending();

			retryCountdown = -1;
		}
		else if ( retryCountdown > 0 )
		{
			--retryCountdown;
		}

		if ( false == needsPaint )
		{
			if ( gcTimer > 0 )
			{
				--gcTimer;
			}
			else
			{
				// The memory check runs once every 71 ticks. For example, with 1,000,000 bytes
				// total and 300,000 free (30%), a collection is forced.
				gcTimer = 70;

				long total = Runtime.getRuntime().totalMemory();
				long free = Runtime.getRuntime().freeMemory();

				if ( free <= ( ( total * 30L ) / 100L ) )
				{
					System.gc();
				}
			}


			if ( -1 != state )
			{
				canInput = true;
				dragging = false;
				sessionEnded = false;

				currentKey = 0;

				// sceneLoading is true between choosing a new screen and its enterState() returning 5;
				// paint() paints the loading view during that time.
				if ( false == sceneLoading )
				{
					sceneLoading = true;

					// State 1 re-enters the current screen without creating or loading a new one;
					// states 7, 8 and 6 create a fresh screen first.
					if ( state != 1 )
					{
						switch ( state )
						{
							case 7:
								sceneStartMode = 0;
								screen = new IntroScreen();
								break;
							case 8:
								sceneStartMode = 10;
								screen = new IntroScreen();
								break;
		
							case 6:
								sceneStartMode = -1;
								screen = new GameScreen();
								break;
							
							default:
								break;
						}

						starting = true;
					}
					else
					{
						building = true;
					}
				}

				// Handshake: load() must return 3 before enterState() is tried, and enterState() must
				// return 5 to finish loading.
				if ( ( false != starting ) && ( 3 == screen.load( sceneStartMode ) ) )
				{
					starting = false;
					building = true;
				}

				if ( ( false != building ) && ( 5 == screen.enterState() ) )
				{
					building = false;
					sceneLoading = false;
				}

			}


			// keyHoldTicks is -1 when no key is held. After more than 20 ticks without a press or
			// repeat the key is released.
			if ( keyHoldTicks != -1 )
			{
				keyHoldTicks++;
			}

			// a held key is released automatically after a while
			if ( keyHoldTicks > 20 )
			{
				onKeyReleased( currentKey );

				releaseDeferred = false;
			}

			// A release deferred by onKeyReleased() is delivered here once at least one frame has
			// passed since the press.
			if ( ( false != releaseDeferred ) && ( keyPressFrame != frameCount ) )
			{
				onKeyReleased( currentKey );

				releaseDeferred = false;
			}

			if ( ( false != pointerDown ) || ( false != released ) )
			{
				checkButtonPress();
			}

			if ( dragging )
			{
				--dragTimer;
			}

			if ( dragTimer <= 0 )
			{
				dragging = false;
			}

			// A pointer release resets both soft-key hold counters only after checkButtonPress()
			// has seen the release flag for this tick.
			if ( released )
			{
				int i = 0;

				for ( ; i < 2; ++i )
				{
					buttonData[i][4] = 0;
				}

				dragging = false;
				released = false;
			}

			if ( false ==sceneLoading )
			{
				// In state 10 the screen is no longer ticked; changeScene() then releases the
				// screen and exits the MIDlet.
				if ( state != 10 )
				{
					state = screen.tick();
				}

				if ( -1 != state )
				{
					changeScene();
				}

				// State 9 saves the game and turns into 10, which, through changeScene(), releases
				// the screen and quits.
				if ( 9 == state )
				{
									GfxUtil.saveGame( 0, 0 );

									state = 10;
							}


				++frameCount;
			}

			needsPaint = true;

			// lastKey and lastKeyPressed only describe input for the tick that follows it; they
			// are reset here after each logic step.
			lastKey = 0;
			lastKeyPressed = true;

			redraw = false;
		}
	}

	public final void paint(Graphics g)
	{

		try
		{

			// beginSession() does nothing unless a session start is pending, so this only resumes
			// after a pause.
			if ( pauseFrame != frameCount )
			{
				beginSession();
			}

			GfxUtil.resetLayout( 0 );

			if ( false != needsPaint )
			{
				GfxUtil.setClipRect( g, 0, 0, width, height );

				// When landscape is locked out, only the blank layout is drawn; the screen, the
				// buttons and the drag image are skipped.
				if ( ( 1 == orientation ) && ( false != lockedLandscape ) )
				{

					GfxUtil.fillLayout( g, 0 );
							GfxUtil.drawImageCentered( g, null );



					sizeChanged = false;

					return;
				}

				if ( false != sceneLoading )
				{
					screen.paintLoading( g );

					GfxUtil.resetLayout( 0 );
				}
				else if ( -1 == state )
				{
					screen.paint( g );

					GfxUtil.resetLayout( 0 );
				}

				// The sprite bar lies outside the clip set above, so the clip is widened to the
				// full screen before the bar is drawn.
				if ( ( false != hasSprites ) && ( false != spriteDirty ) )
				{

				g.setClip( 0, 0, fullWidth, fullHeight );

					if (  GfxUtil.getLandscape()== 0 )
					{
								GfxUtil.drawImageTransformed( g, spriteImage, spriteX, spriteY, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_NONE );
					}
					else
					{
						GfxUtil.drawImageTransformed( g, spriteImage, spriteX, spriteY, Graphics.TOP | Graphics.LEFT, Sprite.TRANS_ROT270 );
					}

					spriteDirty = false;
				}

				g.setClip( 0, 0, fullWidth, fullHeight );

				int i = 0;

				for ( ;i < 2; ++i )
				{
					if ( ( buttonData[i][0] != -1 ) && ( null != hud ) )
					{
						hud.paintTile( g, buttonData[i][0], buttonData[i][1], buttonData[i][2] );
					}
				}

				if ( false != dragging )
				{

				// The drag image is centred on the pointer; for example, dragW 30 draws it 15
				// pixels left of cursorX.
				GfxUtil.drawImage( g, dragImage, cursorX - ( dragW >> 1 ), cursorY - ( dragH >> 1 ) );


					// When the drag image reaches the bar's edge it draws over the bar, so the bar
					// is marked for a repaint on the next frame.
					if ( GfxUtil.getLandscape() == 0 )
					{
						if ( ( cursorY + dragH ) >= height )
						{
							spriteDirty = true;
						}
					}
					else if ( ( cursorX + dragW ) >= width )
					{
						spriteDirty = true;
					}
				}
			}
		}
		catch ( Exception e )
		{
		}

		// Clearing needsPaint allows the next tick() to run, even if painting threw an exception.
		needsPaint = false;
		sizeChanged = false;

	}

	public final void onKeyPressed(int keyCode)
	{

		keyHoldTicks = 0;

		keyPressFrame = frameCount;

		// keyHoldTicks and keyPressFrame are still updated here, so a later release is timed
		// correctly even when the press itself is ignored.
		if ( ( 1 == orientation ) && ( false != lockedLandscape ) )
		{
			return;
		}

		currentKey = keyCode;

		mapKey( currentKey );
		pressKey( currentKey );
	}

	public final void onKeyRepeated(int keyCode)
	{

		currentKey = keyCode;

		keyHoldTicks = 0;
		mapKey( currentKey );
		pressKey( currentKey );

		// Resetting keyPressFrame lets a release that follows a repeat be delivered at once
		// instead of being deferred.
		keyPressFrame = 0;
	}

	/**
	 * When a release comes in the same frame as its press, it is postponed through
	 * releaseDeferred so the screen still sees the press.
	 */
	public final void onKeyReleased(int keyCode)
	{

		if ( keyPressFrame == frameCount )
		{
			releaseDeferred = true;
		}
		else
		{
			// If the code has no alias, currentKey keeps the last pressed key, and that key is
			// what the screen receives.
			mapKey( keyCode );

			if ( null != screen )
			{
				screen.keyReleased( currentKey );
			}

			lastKeyPressed = false;
			lastKey = currentKey;

			keyPressFrame = 0;
			keyHoldTicks = -1;
		}
	}

	/**
	 * Turns a character code into its game key through KeyMap. Unknown codes leave currentKey
	 * unchanged.
	 */
	private static void mapKey(int key)
	{
		// The loop does not stop at the first match, so if a code appears in several rows, the
		// last row's game key wins.
		for ( int i = 0; i < KeyMap.keyAliases.length; ++i )
		{
			for ( int j = 1; j < KeyMap.keyAliases[i].length; ++j )
			{
				if ( key == KeyMap.keyAliases[i][j] )
				{
					currentKey = KeyMap.keyAliases[i][0];
				}
			}
		}
	}

	public final void onPointerPressed(int pointerX, int pointerY)
	{

		cursorX = pointerX;
		cursorY = pointerY;

		redraw = true;
		pointerDown = true;

		startX = pressX = pointerX;
		startY = pressY = pointerY;

		released = false;
		canInput = false;
		dragging = true;

		if ( 1 == inputMode )
		{
			dragTimer = 16;
		}

		if ( screen instanceof Screen )
		{
			( (Screen) screen ).onPointerDragged( pointerX, pointerY );
		}

		checkButtons( pointerX, pointerY, true );
	}

	public final void onPointerDragged(int pointerX, int pointerY)
	{

		int dx;
		int dy;

		// redraw is only raised when the cursor moved since the previous drag event.
		if ( ( lastCursorX != cursorX ) || ( lastCursorY != cursorY ) )
		{
			lastCursorX = cursorX;
			lastCursorY = cursorY;

			redraw = true;
		}

		pointerDown = true;

		canInput = false;
		cursorX = pointerX;
		cursorY = pointerY;

		dragging = true;

		if ( 1 == inputMode )
		{
			dragTimer = 16;
		}

		if ( screen instanceof Screen )
		{
			( (Screen) screen ).onPointerReleased( pointerX, pointerY );
		}

		// a swipe of more than 24 pixels acts as a direction key
		if ( ( false != swipeEnabled ) && ( lastDragTick != frameCount ) )
		{
			// Example: startX 100 and pointerX 130 give dx -30, which sends key -4 and moves
			// startX to 124, so each further 24 pixels sends another key. lastDragTick limits this
			// to one key per frame.
			int absdx = Math.abs( dx = startX - pointerX );
			int absdy = Math.abs( dy = startY - pointerY );

			if ( absdx > absdy )
			{
				if ( absdx > 24 )
				{
					if ( dx < -1 )
					{
						currentKey = -4;
						startX += 24;
					}
					else
					{
						currentKey = -3;
						startX -= 24;
					}

					pressKey( currentKey );

					lastDragTick = frameCount;
				}
			}
			else if ( absdy > 24 )
			{
				if ( dy < -1 )
				{
					currentKey = -2;
					startY += 24;
				}
				else
				{
					currentKey = -1;
					startY -= 24;
				}

				pressKey( currentKey );

				lastDragTick = frameCount;
			}
		}
	}

	public final void onPointerReleased(int pointerX, int pointerY)
	{

		if ( false != pointerDown )
		{
			if ( screen instanceof Screen )
			{
				( (Screen) screen ).onPointerPressed( pointerX, pointerY );
			}

			checkButtons( pointerX, pointerY, false );

			released = true;
			pointerDown = false;
			canInput = true;
		}
	}

	private boolean loadSprites()
	{
		try
		{

			byte[] data = ResourceReader.loadBytes(4,1 );

			DataInputStream dataInputStream = new DataInputStream( new ByteArrayInputStream( data ) );

			// The record count is an unsigned byte, and each record is four unsigned shorts (x, y,
			// width, height relative to the bar) followed by an int key code.
			spriteCount = dataInputStream.readByte() & 0xFF;
			spriteData = new int[spriteCount * 5];

			int[] keyMask = { -6, -2, -3, -4, -1, -5, -7, 6004, 6003, -8, 6002, 6001 };
			int[] keyResult = { -6, -2, -3, -4, -1, -5, -7, 6004, 6003, 6000, 6002, 6001 };
			int index = 0;

			for ( int i = 0; i < spriteCount; ++i )
			{
				spriteData[index++] = dataInputStream.readShort() & 0xFFFF;
				spriteData[index++] = dataInputStream.readShort() & 0xFFFF;
				spriteData[index++] = dataInputStream.readShort() & 0xFFFF;
				spriteData[index++] = dataInputStream.readShort() & 0xFFFF;

				int key = dataInputStream.readInt();

				// Every listed code maps to itself except -8, which is stored as 6000; codes not
				// in the list are kept unchanged.
				for ( int j = 0; j < keyMask.length; ++j )
				{
					if ( key == keyMask[j] )
					{
						key = keyResult[j];

						break;
					}
				}

				spriteData[index++] = key;
			}

			spriteCount /= 2;

			// The bar image is stored in the same stream, right after the records.
			spriteImage = Image.createImage( dataInputStream );

			dataInputStream.close();

			spriteW = GfxUtil.getImageWidth( spriteImage );
			spriteH = GfxUtil.getImageHeight( spriteImage );

			return true;
		}
		catch ( Exception e )
		{
		}

		spriteData = null;

		return false;
	}

	private void checkButtons(int x, int y, boolean press)
	{

		int index = 0;

		// Landscape records start after the portrait set; for example, with spriteCount 4 they
		// begin at index 20.
		if ( GfxUtil.getLandscape() != 0 )
		{
			index = spriteCount * 5;
		}

		if ( ( null != spriteData ) && ( false != hasSprites ) )
		{
			for ( int i = 0; i < spriteCount; ++i )
			{
				int buttonX = spriteX + spriteData[index];
				int buttonY = spriteY + spriteData[index + 1];
				int key = spriteData[index + 4];

				if ( GfxUtil.hitTest( x, y, buttonX, buttonY, spriteData[index + 2], spriteData[index + 3] ) )
				{
					if ( false != press )
					{
						pressKey( key );
					}
					else
					{
						// Setting currentKey first makes onKeyReleased() report this button's key
						// even if mapKey() finds no alias for it.
						currentKey = key;

						onKeyReleased( key );
					}

					return;
				}

				index += 5;
			}
		}
	}

	private void notifyScreen(int command)
	{

		if ( null != screen )
		{
			screen.onSessionChange( command );
		}
	}

	private void pressKey(int keyCode)
	{

		lastKeyPressed = true;
		lastKey = keyCode;

		if ( null != screen )
		{
			screen.keyPressed( keyCode );
		}
	}

	private synchronized void changeScene()
	{

		needsPaint = false;

		// The screen's pending state is applied before it is possibly released below.
		screen.applyNextState();

		switch ( state )
		{
			case 6:
			case 7:
			case 8:
				screen.release();
				break;
			case 10:
				screen.release();
				midlet.quit();
			default:
				break;
		}
	}

	private boolean checkButtonPress()
	{

		int i = 0;
		for (; i < 2; ++i )
		{
			// Both the point where the press started and the current cursor must lie in the button
			// box, which is widened by 2 pixels, so a press that slides off the button does not
			// count.
			if ( ( buttonData[i][0] != -1 ) && GfxUtil.hitTest( pressX, pressY, buttonData[i][1], buttonData[i][2], hud.tileWidth + 2, hud.tileHeight + 2 ) && GfxUtil.hitTest( cursorX, cursorY, buttonData[i][1], buttonData[i][2], hud.tileWidth + 2, hud.tileHeight + 2 ) )
			{
				// The key is pressed on the first tick of contact only. At 14 ticks it is released
				// automatically; after that the counter keeps growing past 14, so the key is not
				// pressed again until tick() resets the counter on pointer release.
				if ( buttonData[i][4] == 0 )
				{
					onKeyPressed( buttonData[i][3] );
				}

				++buttonData[i][4];

				if ( buttonData[i][4] == 14 )
				{
					onKeyReleased( buttonData[i][3] );

					return true;
				}

				if ( released && ( buttonData[i][4] < 14 ) )
				{
					onKeyReleased( buttonData[i][3] );

					return true;
				}
			}
		}

		return false;
	}

	// colour string of the form #RRGGBB
	private static int parseColor(String value)
	{

		int g = 0;
		int r = 0;
		int b = 0;

		try
		{
			// Each channel is built from two hex digits as high nibble shifted by 4 plus low
			// nibble; for example, "#1A2B3C" gives 0x1A2B3C. Character 0 is skipped, and a non-hex
			// digit gives 0.
			return ( ( ( ( r = Integer.parseInt( value.substring( 1, 2 ), 16 ) << 4 ) + Integer.parseInt( value.substring( 2, 3 ), 16 ) << 16 ) + ( ( ( g = Integer.parseInt( value.substring( 3, 4 ), 16 ) << 4 ) + Integer.parseInt( value.substring( 4, 5 ), 16 ) << 8 ) ) + ( ( ( b = Integer.parseInt( value.substring( 5, 6 ), 16 ) << 4 ) + Integer.parseInt( value.substring( 6, 7 ), 16 ) ) ) ) );
		}
		catch ( NumberFormatException e )
		{
		}

		return 0;
	}

	public static boolean openUrl(String url)
	{
		// The URL is opened on a separate PlatformRequestThread, so the game loop is not blocked.
		new PlatformRequestThread( url ).start();

		return true;
	}
}
