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

    private int state;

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
     * Panel occupies the lower half of the screen, inset by 5% horizontally plus the side inset,
     * and 2% vertically at top and bottom.
     */
    public final void setPosition(int width, int height, int mode) {
        screenWidth = width;
        screenHeight = height;
        int marginX = (screenWidth * 5) / 100;
        int marginY = (screenHeight << 1) / 100;
        panelX = marginX;
        panelX += GfxUtil2.getSoftKeyWidth();
        panelY = (screenHeight >> 1) + marginY;
        panelWidth = screenWidth - (marginX << 1);
        panelWidth -= GfxUtil2.getSoftKeyWidth() << 1;
        panelHeight = (screenHeight >> 1) - (marginY << 1);
        logoX = (screenWidth - GfxUtil2.getImageWidth(logo)) / 2;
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
        GfxUtil2.resetLayout(0);
        font = GfxUtil2.getGameFont();
        font.setColors(6688533, 6821480);
        GfxUtil2.setSoftKeyTiles(new TileSet(3, 5, 1));
        return 3;
    }

    /**
     * Allocates what the current state needs before the first poll and paint, then re-lays out
     * with the new objects.
     */
    public final int enterState() {
        switch (state) {
            case 0:
                logo = GfxUtil2.loadImage(4, 1);
                frameCount = 0;
                break;

            case 1:
                menu = new MainMenu();
                menu.initWithIds(font, KeyMap.languageNameIds, panelX, panelY, panelWidth, panelHeight, 4, 1, true, false);
                GfxUtil2.setSoftKeys(-1, 0);
                break;

            case 2:
                textArea = new ScrollText(font, GameController.strings[68].toCharArray(), panelX, panelY, panelWidth, panelHeight, 4);
                panel = new FramedPanel();
                panel.layout(panelX, panelY, panelWidth, panelHeight);
                panel.setBackgroundColor(6688533);
                panel.setLabel(textArea);
                panel.setOutlineColor(6821480);
                GfxUtil2.setSoftKeys(1, 0);
                break;

            case 10:
                ResourceLoader.unload();
                if (GfxUtil2.hasWaplinkPrevScreen()) {
                    if (GfxUtil2.getWaplinkMode() == 1) {
                        linkImage = GfxUtil2.loadImage("/NoWapLink1.png");
                        GfxUtil2.setSoftKeys(1, -1);
                    } else {
                        linkImage = GfxUtil2.loadImage("/WapLink1.png");
                        GfxUtil2.setSoftKeys(1, 0);
                    }
                }
                break;
        }

        setPosition(GfxUtil2.getLayoutWidth(), GfxUtil2.getLayoutHeight(), GfxUtil2.getLandscape());
        return 5;
    }

    public final int tick() {
        int keyAction = GfxUtil2.getPolledKey();
        int result = -1;
        // Logo slides upward while the intro runs
        int rise = (screenHeight >> 2) * frameCount / 56;
        logoY = (screenHeight - GfxUtil2.getImageHeight(logo)) / 2 - rise;
        switch (state) {
            case 0:
                if (frameCount >= 56) {
                    result = 1;
                    // Once the slide finishes, the option menu is shown only if no selection was
                    // made before. Otherwise the intro goes straight to the text panel.
                    state = !GameController.settingsLoaded ? 1 : 2;
                    break;
                }
                frameCount++;
                break;

            case 1:
                int choice = menu.handleKey(keyAction);
                if (choice == 1) {
                    GfxUtil2.loadDictionary(menu.cursor);
                    state = 2;
                    result = 1;
                    break;
                }
                break;

            case 2:
                // One soft-key pair starts with sound on, the other pair starts with sound off.
                // Both then return 6.
                if (-7 == keyAction || -5 == keyAction) {
                    GfxUtil2.setSoundOn(true);
                    GfxUtil2.saveGame(0, 0);
                    result = 6;
                    break;
                }
                if (-6 == keyAction || 6001 == keyAction) {
                    GfxUtil2.setSoundOn(false);
                    GfxUtil2.saveGame(0, 0);
                    result = 6;
                }
                break;

            // With a link configured and mode 2, the keys choose between opening the link and
            // leaving. With no link, the link opens on every poll.
            case 10:
                if (GfxUtil2.hasWaplinkPrevScreen()) {
                    if (GfxUtil2.getWaplinkMode() == 2) {
                        if (-7 == keyAction || -5 == keyAction) {
                            GameController.openUrl(GfxUtil2.getWaplinkUrl());
                            break;
                        }
                        if (-6 == keyAction || 6001 == keyAction) {
                            result = 6;
                        }
                    }
                } else {
                    GameController.openUrl(GfxUtil2.getWaplinkUrl());
                }
                break;
        }
        return result;
    }

    public final void paintLoading(Graphics g) {
    }

    public final void paint(Graphics g) {
        GfxUtil2.resetLayout(0);
        GfxUtil2.fillLayout(g, 0);
        GfxUtil2.drawImage(g, logo, logoX, logoY);
        switch (state) {
            case 1:
                menu.paint(g);
                break;

            case 2:
                panel.paint(g);
                break;

            case 10:
                GfxUtil2.fillLayout(g, GfxUtil2.getWaplinkColor());
                if (GfxUtil2.hasWaplinkPrevScreen()) {
                    GfxUtil2.drawImageCentered(g, linkImage);
                }
                break;
        }
    }

    public final void applyNextState() {
    }

    /**
     * Resets the shared default font's backdrop to solid colours, because other scenes reuse that
     * font.
     */
    public final void release() {
        font.clearCache(null);
        font.setBackground(null);
        font = null;
        logo = null;
        linkImage = null;
        GfxUtil2.setSoftKeyTiles(null);
        menu = null;
        panel = null;
    }
}
