package com.DalleNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Intro sequence driven by GameController. load picks the start state (0 boot, 10 link screen)
 * and enterState builds that state's objects. tick steps one frame and paint draws it.
 */
public final class IntroScreen implements Component {
    private static final int STATE_BOOT = 0, STATE_LANGUAGE = 1, STATE_SOUND = 2, STATE_URL = 10;
    private int state, frameCount, logoX, logoY;
    private int width, height, areaX, areaY, areaW, areaH;
    private Image logoImage, wapLinkImage;
    private BitmapFont gameFont;
    private ScrollText textBox;
    private MainMenu menu;
    private FramedPanel panel;


    public final void keyPressed(int key) {
    }

    public final void keyReleased(int selection) {
    }

    public final void onSessionChange(int index) {
    }

    public final void setPosition(int width, int height, int spacing) {
        this.width = width;
        this.height = height;

        // Margin is 5% of the width and padding 2% of the height. For example, 240x320 gives
        // margin 12 and padding 6, so areaY = 166 and areaH = 148.
        int margin = width * 5 / 100;
        int padding = (this.height << 1) / 100;
        
        // content area sits in the lower half of the screen
        areaX = margin;
        // The area is shifted right by getSoftKeyWidth() and narrowed by twice that, so it
        // stays centred.
        areaX += GfxUtil.getSoftKeyWidth();
        areaY = (this.height >> 1) + padding;
        areaW = this.width - (margin << 1);
        areaW -= GfxUtil.getSoftKeyWidth() << 1;
        areaH = (this.height >> 1) - (padding << 1);
        logoX = (this.width - GfxUtil.getImageWidth(logoImage)) / 2;

        // menu and panel exist only once enterState has built them for their state, so a resize can
        // arrive before either is set.
        if (menu != null) menu.setBounds(areaX, areaY, areaW, areaH);
        if (panel != null) panel.layout(areaX, areaY, areaW, areaH);
    }

    public final int getSaveKind() {
        return 0;
    }

    public final boolean readState(DataInputStream dataInputStream) {
        return true;
    }

    public final boolean writeState(DataOutputStream dataOutputStream) {
        return true;
    }

    /**
     * Returning 3 tells GameController the transition step is done and it should move on to
     * enterState.
     */
    public final int load(int state) {
        this.state = state;
        GfxUtil.resetLayout(0);
        gameFont = GfxUtil.getGameFont();
        gameFont.setBackground(GfxUtil.loadImage(4, 1));
        GfxUtil.setSoftKeyTiles(new TileSet(3, 7, 1));
        return 3;
    }

    /**
     * Builds the objects for the current state. Returning 5 tells GameController loading is
     * finished. It is called again whenever tick signals 1.
     */
    public final int enterState() {
        switch (state) {
            case STATE_URL:
                ResourceLoader.unload();
                if (GfxUtil.hasWaplinkPrevScreen()) {
                    // A counter of 1 selects the no-link image and cursor (1, -1). Any other value
                    // selects the link image and cursor (1, 0).
                    if (GfxUtil.getWaplinkMode() == 1) {
                        wapLinkImage = GfxUtil.loadImage("/NoWapLink1.png");
                        GfxUtil.setSoftKeys(1, -1);
                    } else {
                        wapLinkImage = GfxUtil.loadImage("/WapLink1.png");
                        GfxUtil.setSoftKeys(1, 0);
                    }
                }
                break;
            case STATE_LANGUAGE:
                menu = new MainMenu();
                menu.initWithIds(gameFont, KeyMap.languageNameIds, areaX, areaY, areaW, areaH, 4, 1, true, false);
                GfxUtil.setSoftKeys(-1, 0);
                break;
            case STATE_BOOT:
                logoImage = GfxUtil.loadImage(5, 1);
                frameCount = 0;
                break;
            case STATE_SOUND:
                textBox = new ScrollText(gameFont, GameController.strings[68].toCharArray(), areaX, areaY, areaW, areaH, 4);
                panel = new FramedPanel();
                panel.layout(areaX, areaY, areaW, areaH);
                panel.setBackgroundColor(0x660F15);
                panel.setLabel(textBox);
                panel.setFrame(new TileSet(6, 1, 8, 1));
                GfxUtil.setSoftKeys(1, 0);
                break;
        }
        // Runs after the objects are created so a new menu or panel receives the current area at
        // once.
        setPosition(GfxUtil.getLayoutWidth(), GfxUtil.getLayoutHeight(), GfxUtil.getLandscape());
        return 5;
    }

    /**
     * Per-frame step. It returns -1 to stay, 1 to have GameController reload the new state through
     * enterState, or 6 to switch to the game screen.
     */
    public final int tick() {
        // Over frames 0..56 the logo rises by up to a quarter of the height. For example, height
        // 320 at frame 28 gives 28*80/56 = 40.
        int key = GfxUtil.getPolledKey(), signal = -1,
        stepY = (frameCount * (height >> 2)) / 56;

        // the logo slides up while the boot animation runs
        logoY = (height - GfxUtil.getImageHeight(logoImage)) / 2 - stepY;
        switch (state) {
            case STATE_URL:
                if (GfxUtil.hasWaplinkPrevScreen()) {
                    if (GfxUtil.getWaplinkMode() == 2) {
                        // Either key of each pair triggers the same action.
                        if (key == -7 || -5 == key) {
                            GameController.openUrl(GfxUtil.getWaplinkUrl());
                        } else if (key == -6 || 6001 == key) signal = 6;
                    }
                } else GameController.openUrl(GfxUtil.getWaplinkUrl());
                break;
            case STATE_BOOT:
                if (frameCount >= 56) {
                    signal = 1;
                    // When settingsLoaded (the loadGame result at startup) is set, the language
                    // menu is skipped and the sound prompt follows the logo directly.
                    if (GameController.settingsLoaded) state = STATE_SOUND;
                    else state = STATE_LANGUAGE;
                } else frameCount++;
                break;
            case STATE_LANGUAGE:
                // menu.handleKey returns 1 only after its confirm flash ends. Its cursor is then
                // passed to loadDictionary.
                if ((key = this.menu.handleKey(key)) == 1) {
                    GfxUtil.loadDictionary(this.menu.cursor);
                    state = STATE_SOUND;
                    signal = 1;
                }
                break;
            case STATE_SOUND:
                // Yes turns the sound on and No turns it off; both save the settings before leaving
                // with signal 6.
                if (key == -7 || -5 == key) {
                    GfxUtil.setSoundOn(true);
                    GfxUtil.saveGame(0, 0);
                    signal = 6;
                } else if (key == -6 || 6001 == key) {
                    GfxUtil.setSoundOn(false);
                    GfxUtil.saveGame(0, 0);
                    signal = 6;
                }
                break;
        }
        return signal;
    }


    public final void paintLoading(Graphics graphics) {
    }

    /**
     * The logo is drawn in every state, beneath the state's own content.
     */
    public final void paint(Graphics graphics) {
        GfxUtil.resetLayout(0);
        GfxUtil.fillLayout(graphics, 0);
        GfxUtil.drawImage(graphics, logoImage, logoX, logoY);
        switch (state) {
            case STATE_URL:
                GfxUtil.fillLayout(graphics, GfxUtil.getWaplinkColor());
                if (GfxUtil.hasWaplinkPrevScreen()) {
                    GfxUtil.drawImageCentered(graphics, wapLinkImage);
                }
                break;
            case STATE_LANGUAGE:
                menu.paint(graphics);
                break;
            case STATE_SOUND:
                panel.paint(graphics);
                break;
        }
    }

    public final void applyNextState() {
    }

    /**
     * Drops every reference this scene holds. GameController.changeScene calls it before moving to
     * another scene.
     */
    public final void release() {
        gameFont.clearCache(null);
        gameFont.setBackground(null);
        gameFont = null;
        logoImage = null;
        wapLinkImage = null;
        GfxUtil.setSoftKeyTiles(null);
        menu = null;
        panel = null;
    }
}
