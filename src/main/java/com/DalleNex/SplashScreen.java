package com.DalleNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash flow driven by m_state: 0 runs the logo animation, 1 shows the language menu, 2 shows
 * the sound prompt and 10 handles the link screen.
 */
public final class SplashScreen implements Screen {


	private int m_screenWidth;
	private int m_screenHeight;
	private int m_posX;
	private int m_posY;
	private int m_width;
	private int m_height;
	private BitmapFont m_font;
	private int m_state;
	private int m_timer;
	private Image m_logo;
	private int m_logoX;
	private int m_logoY;
	private Image m_linkImage;
	private MainMenu m_languageMenu;
	private FramedPanel m_soundPanel;
	private ScrollText m_label;


	public final boolean readState(DataInputStream dataInputStream)
	{
		return true;
	}

	public final boolean writeState(DataOutputStream dataOutputStream)
	{
		return true;
	}

	public final void setPosition(int width, int height, int layoutMode)
	{
		m_screenWidth = width;
		m_screenHeight = height;

		// The margin is 5% of the width and the header gap is 2% of the height. For a 240x320
		// screen that gives margin 12 and headerSpace 6.
		int margin = (width * 5) / 100;
		int headerSpace = (height*2)/100;

		m_posX = margin + GfxUtil.getSoftKeyWidth();
		// Widgets fill the lower half of the screen. For a height of 320, m_posY is 166 and
		// m_height is 160 - 12 = 148.
		m_posY = headerSpace + (height>>1);
		m_width = width - (margin << 1);
		m_width -= GfxUtil.getSoftKeyWidth()<<1;
		m_height = (height >> 1) - (headerSpace<<1);

		// The logo is centred horizontally; its vertical position is recomputed every tick.
		m_logoX = (width - GfxUtil.getImageWidth(m_logo))/2;

		// m_languageMenu and m_soundPanel are only created in enterState() for states 1 and 2, so they
		// may still be null here.
		if( m_languageMenu != null )
			m_languageMenu.setBounds(m_posX, m_posY, m_width, m_height);
		if( m_soundPanel != null )
			m_soundPanel.layout(m_posX, m_posY, m_width, m_height);

	}

	public final int tick()
	{
		int retVal = -1;

		int keyVal = GfxUtil.getPolledKey();
		// the logo moves upwards while the timer runs
		int offset = ( ( m_screenHeight >> 2 ) * m_timer ) / 56 ;
		m_logoY = (( m_screenHeight - GfxUtil.getImageHeight(m_logo))/2) - offset;

		switch( m_state )
		{

			case 0:
				// 56 must match the divisor above, so the logo stops exactly where the state
				// changes.
				if( m_timer >= 56 )
				{
					GfxUtil.setSoftKeysVisible( true );
					// Once a saved game was loaded at start (not a first run) state 2 is entered and
					// the language menu of state 1 is skipped.
					if( GameController.settingsLoaded )
					{
						m_state = 2;
						// A return value of 1 is passed back to GameCanvas2 as its new state.
						retVal = 1;
					}
					else
					{
						m_state = 1;
						retVal = 1;
					}
				}
				else
				{
					m_timer++;
				}
			break;

			case 1:
				{
					// A result of 1 from the menu means an entry was chosen; its index becomes the
					// language.
					if( m_languageMenu.handleKey( keyVal ) == 1 )
					{
						GfxUtil.loadDictionary( m_languageMenu.cursor );
						m_state = 2;
						retVal = 1;
					}
				}
				break;

			case 2:
				switch( keyVal )
				{
					// Key codes -7 and -5 continue with sound on; -6 and 6001 continue with sound
					// off. Both return 6.
					case -7:
					case -5:
						GfxUtil.setSoundOn(true);
						GfxUtil.saveGame(0,0);
						retVal = 6;
						break;

					case -6:
					case 6001:
						GfxUtil.setSoundOn(false);
						GfxUtil.saveGame(0, 0);
						retVal = 6;
						break;
			   }
			   break;


			case 10:

				// When no link is configured the URL is opened at once, with no prompt.
				if(!GfxUtil.hasWaplinkPrevScreen())
				{
					GameController.openUrl(GfxUtil.getWaplinkUrl());
				}
				else if(GfxUtil.getWaplinkMode() == 2)
				{
					switch(keyVal)
					{
					case -6:
					case 6001:

						retVal = 6;
						break;

					case -7:
					case -5:

						GameController.openUrl(GfxUtil.getWaplinkUrl());
					}
				}

				break;


			default:
				break;
		}

		return retVal;

	}

	public final void keyPressed(int keyCode)
	{
	}

	public final void keyReleased(int keyCode)
	{
	}

	public final void onSessionChange(int command)
	{
	}

	public final void onPointerDragged(int x, int y)
	{
	}

	public final void onPointerPressed(int x, int y)
	{
	}

	public final void onPointerReleased(int x, int y)
	{
	}

	public final void paintLoading(Graphics graphics)
	{
	}

	public final void paint(Graphics graphics)
	{
		// The background is always cleared before the logo, so the state-specific layers draw over
		// it.
		GfxUtil.resetLayout(0);
		GfxUtil.fillLayout( graphics, 0 );

		GfxUtil.drawImage( graphics, m_logo, m_logoX, m_logoY );
		switch( m_state )
		{
			case 1:
				m_languageMenu.paint( graphics );
				break;
			case 2:
				m_soundPanel.paint( graphics );
				break;
			case 10:
				// State 10 repaints over the logo with the configured background colour.
				GfxUtil.fillLayout( graphics, GfxUtil.getWaplinkColor() );
				if(GfxUtil.hasWaplinkPrevScreen())
				{
					GfxUtil.drawImageCentered( graphics, m_linkImage );
				}
				break;

			default:
				break;
		}

	}

	/**
	 * Called by GameCanvas2 after load(); it must return 5 for GameCanvas2 to treat the screen
	 * as ready.
	 */
	public final int enterState()
	{
		switch( m_state )
		{
			case 0:

				// State 0 loads the logo and restarts the animation timer.
				m_logo = GfxUtil.loadImage( 6, 1 );
				m_timer = 0;


				break;

			case 1:

				m_languageMenu = new MainMenu();
				// State 1 builds the language menu; its items are the strings named by KeyMap.languageNameIds.
				m_languageMenu.initWithIds( m_font, KeyMap.languageNameIds, m_posX, m_posY, m_width, m_height, 4, 1, true, false );
				GfxUtil.setSoftKeys( -1, 0 );
				break;


			case 2:

				// State 2 needs m_font, which load() sets, so enterState() must run after load().
				m_label = new ScrollText( m_font, GameController.strings[68].toCharArray(), m_posX, m_posY, m_width, m_height, 4 );

				m_soundPanel = new FramedPanel();
				m_soundPanel.layout( m_posX, m_posY, m_width, m_height );
				m_soundPanel.setBackgroundColor( 6688533 );
				m_soundPanel.setLabel( m_label );
				m_soundPanel.setFrame( new TileSet( 7, 1, 8, 1 ) );
				GfxUtil.setSoftKeys( 1, 0 );

			break;

			case 10:
				ResourceLoader.unload();
				if(GfxUtil.hasWaplinkPrevScreen())
				{
					if(GfxUtil.getWaplinkMode()==1)
					{
						m_linkImage = GfxUtil.loadImage( "/NoWapLink1.png" );
						GfxUtil.setSoftKeys( 1, -1 );
					}
					else
					{
						m_linkImage = GfxUtil.loadImage( "/WapLink1.png" );
						GfxUtil.setSoftKeys(  1, 0 );
					}
				}
			break;

			default:
				break;
		}
		// The layout is recomputed after every enterState() call so that newly created widgets get bounds.
		setPosition( GfxUtil.getLayoutWidth(), GfxUtil.getLayoutHeight(), GfxUtil.getLandscape() );
		return 5;
	}

	public final void applyNextState()
	{
	}

	/**
	 * GameCanvas2 expects a return value of 3 before it calls enterState(). startState becomes the
	 * initial m_state.
	 */
	public final int load(int startState)
	{
		m_state = startState;
		GfxUtil.resetLayout(0);
		m_font = GfxUtil.getGameFont();
		m_font.setBackground(GfxUtil.loadImage(5,1));
		GfxUtil.setLocked(true);
		GfxUtil.setBackgroundImage(GfxUtil.loadImage(9,1));
		GfxUtil.setStyle(1);
		GfxUtil.setSoftKeysVisible(false);

		GfxUtil.setSoftKeyTiles(new TileSet(3, 8, 1));

		return 3;
	}

	public final int getSaveKind()
	{
		return 0;
	}

	/**
	 * Drops every resource loaded by load() and enterState(); the screen must not paint after this.
	 */
	public final void release()
	{
		m_font.clearCache(null);
		m_font.setBackground(null);
		m_font = null;
		m_logo = null;
		m_linkImage = null;

		GfxUtil.setSoftKeyTiles(null);

		m_languageMenu = null;
		m_soundPanel = null;

	}
}
