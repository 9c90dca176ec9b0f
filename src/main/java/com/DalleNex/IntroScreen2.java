/*
 * Runs an intro sequence as a state machine: a logo animation (state 0), a language menu (state
 * 1), a sound-choice panel (state 2) and a link screen (state 10). load() records the start state
 * and sets the font colors and soft-key tiles. enterState() builds the objects that state needs
 * and then calls setPosition() to lay them out. tick() reads the polled key, moves the logo and
 * advances the state, and paint() draws the logo plus the widget for the current state.
 */
package com.DalleNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen2 implements Component {

    private int screenWidth;

    private int screenHeight;

    private int panelX;

    private int panelY;

    private int panelWidth;

    private int panelHeight;

    private BitmapFont font;

    /**
     * Holds 0, 1, 2 or 10, the values handled by enterState(), tick() and paint().
     */
    private int state;

    /**
     * Counts ticks in state 0 until it reaches 56, and also sets how far the logo has risen.
     */
    private int frameCount;

    private Image logo;

    private int logoX;

    private int logoY;

    private Image linkImage;

    private MainMenu menu;

    private FramedPanel panel;

    private ScrollText textArea;

    public IntroScreen2() {
    }

    public final void keyPressed(int key) {
    }

    public final void keyReleased(int key) {
    }

    public final void onSessionChange(int command) {
    }

    /**
     * Places the panel in the lower half, inside margins and narrowed by the soft-key width on
     * both sides. For example, width 240, height 320 and soft-key width 0 give marginX 12 and
     * marginY 6, so the panel is at (12, 166) with size 216 by 148.
     */
    public final void setPosition(int width, int height, int mode) {
        screenWidth = width;
        screenHeight = height;
        int marginX = (screenWidth * 5) / 100;
        int marginY = (screenHeight << 1) / 100;
        panelX = marginX;
        panelX += GfxUtil.getSoftKeyWidth();
        panelY = (screenHeight >> 1) + marginY;
        panelWidth = screenWidth - (marginX << 1);
        panelWidth -= GfxUtil.getSoftKeyWidth() << 1;
        panelHeight = (screenHeight >> 1) - (marginY << 1);
        logoX = (screenWidth - GfxUtil.getImageWidth(logo)) / 2;
        // The menu and the panel exist only after their states have been entered, so each is laid
        // out again only if it is non-null.
        if (menu != null) {
            menu.setBounds(panelX, panelY, panelWidth, panelHeight);
        }
        if (panel != null) {
            panel.layout(panelX, panelY, panelWidth, panelHeight);
        }
    }

    public final int getSaveKind() {
        return 0;
    }

    public final boolean readState(DataInputStream datainputstream) {
        return true;
    }

    public final boolean writeState(DataOutputStream dataoutputstream) {
        return true;
    }

    /**
     * Returns 3 to the caller. enterState() then prepares resources for the current state.
     */
    public final int load(int startState) {
        state = startState;
        GfxUtil.resetLayout(0);
        font = GfxUtil.getGameFont();
        font.setColors(6688533, 6821480);
        GfxUtil.setSoftKeyTiles(new TileSet(3, 5, 1));
        return 3;
    }

    /**
     * Builds only what the current state needs, then lays it out with the current layout size so
     * that new widgets get the right bounds.
     */
    public final int enterState() {
        switch (state) {
            case 0:
                logo = GfxUtil.loadImage(4, 1);
                frameCount = 0;
                break;

            case 1:
                menu = new MainMenu();
                menu.initWithIds(font, KeyMap.languageNameIds, panelX, panelY, panelWidth, panelHeight, 4, 1, true, false);
                GfxUtil.setSoftKeys(-1, 0);
                break;

            case 2:
                textArea = new ScrollText(font, GameController.strings[68].toCharArray(), panelX, panelY, panelWidth, panelHeight, 4);
                panel = new FramedPanel();
                panel.layout(panelX, panelY, panelWidth, panelHeight);
                panel.setBackgroundColor(6688533);
                panel.setLabel(textArea);
                panel.setOutlineColor(6821480);
                GfxUtil.setSoftKeys(1, 0);
                break;

            case 10:
                // The link image and the soft keys depend on the link mode: mode 1 gets one image
                // and soft keys (1, -1), and any other mode gets the other image and soft keys (1,
                // 0).
                ResourceLoader.unload();
                if (GfxUtil.hasWaplinkPrevScreen()) {
                    if (GfxUtil.getWaplinkMode() == 1) {
                        linkImage = GfxUtil.loadImage("/NoWapLink1.png");
                        GfxUtil.setSoftKeys(1, -1);
                    } else {
                        linkImage = GfxUtil.loadImage("/WapLink1.png");
                        GfxUtil.setSoftKeys(1, 0);
                    }
                }
                break;
        }

        setPosition(GfxUtil.getLayoutWidth(), GfxUtil.getLayoutHeight(), GfxUtil.getLandscape());
        return 5;
    }

    public final int tick() {
        int keyAction = GfxUtil.getPolledKey();
        int result = -1;
        // Logo slides upward while the intro runs
        int rise = (screenHeight >> 2) * frameCount / 56;
        // At frameCount 0 the logo is vertically centered. With height 320 and frameCount 56, rise
        // is 80 * 56 / 56 = 80, a quarter of the screen height above center.
        logoY = (screenHeight - GfxUtil.getImageHeight(logo)) / 2 - rise;
        switch (state) {
            case 0:
                // Once 56 frames have passed, the counter stops and the method returns 1. The
                // language menu is shown only when settings were not loaded; otherwise the screen
                // goes straight to the sound panel.
                if (frameCount >= 56) {
                    result = 1;
                    state = !GameController.settingsLoaded ? 1 : 2;
                    break;
                }
                frameCount++;
                break;

            case 1:
                // A result of 1 means a choice was made, and the menu cursor index selects the
                // dictionary to load.
                int choice = menu.handleKey(keyAction);
                if (choice == 1) {
                    GfxUtil.loadDictionary(menu.cursor);
                    state = 2;
                    result = 1;
                    break;
                }
                break;

            case 2:
                // Key -7 or -5 turns sound on, and -6 or 6001 turns it off. Both save and return
                // 6, while any other key leaves the result at -1.
                if (-7 == keyAction || -5 == keyAction) {
                    GfxUtil.setSoundOn(true);
                    GfxUtil.saveGame(0, 0);
                    result = 6;
                    break;
                }
                if (-6 == keyAction || 6001 == keyAction) {
                    GfxUtil.setSoundOn(false);
                    GfxUtil.saveGame(0, 0);
                    result = 6;
                }
                break;

            case 10:
                // With a previous screen in mode 2, keys -7 or -5 open the URL and keep the result
                // at -1, while -6 or 6001 return 6. Without a previous screen, the URL is opened
                // on every tick.
                if (GfxUtil.hasWaplinkPrevScreen()) {
                    if (GfxUtil.getWaplinkMode() == 2) {
                        if (-7 == keyAction || -5 == keyAction) {
                            GameController.openUrl(GfxUtil.getWaplinkUrl());
                            break;
                        }
                        if (-6 == keyAction || 6001 == keyAction) {
                            result = 6;
                        }
                    }
                } else {
                    GameController.openUrl(GfxUtil.getWaplinkUrl());
                }
                break;
        }
        return result;
    }

    public final void paintLoading(Graphics g) {
    }

    public final void paint(Graphics g) {
        GfxUtil.resetLayout(0);
        GfxUtil.fillLayout(g, 0);
        GfxUtil.drawImage(g, logo, logoX, logoY);
        switch (state) {
            case 1:
                menu.paint(g);
                break;

            case 2:
                panel.paint(g);
                break;

            case 10:
                // This fill covers the logo drawn just above, so only the link image shows.
                GfxUtil.fillLayout(g, GfxUtil.getWaplinkColor());
                if (GfxUtil.hasWaplinkPrevScreen()) {
                    GfxUtil.drawImageCentered(g, linkImage);
                }
                break;
        }
    }

    public final void applyNextState() {
    }

    public final void release() {
        // Clears the font's cache and background before dropping it, and resets the soft-key tiles
        // set in load().
        font.clearCache(null);
        font.setBackground(null);
        font = null;
        logo = null;
        linkImage = null;
        GfxUtil.setSoftKeyTiles(null);
        menu = null;
        panel = null;
    }
}
