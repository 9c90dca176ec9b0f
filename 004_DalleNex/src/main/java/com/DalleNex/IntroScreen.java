package com.DalleNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen implements Scene {

    private int screenWidth;

    private int screenHeight;

    private int panelX;

    private int panelY;

    private int panelWidth;

    private int panelHeight;

    private BitmapFont font;

    private int state;

    private int fadeStep;

    private Image logo;

    private int logoX;

    private int logoY;

    private Image linkImage;

    private Menu menu;

    private Panel panel;

    private MessageBox textArea;

    public IntroScreen() {
    }

    public final void onKeyPressed(int key) {
    }

    public final void onKeyReleased(int key) {
    }

    public final void onPointerEvent(int event) {
    }

    /**
     * Panel occupies the lower half of the screen, inset by 5% horizontally plus the side inset,
     * and 2% vertically at top and bottom.
     */
    public final void layout(int width, int height, int mode) {
        screenWidth = width;
        screenHeight = height;
        int marginX = (screenWidth * 5) / 100;
        int marginY = (screenHeight << 1) / 100;
        panelX = marginX;
        panelX += CanvasUtil.getSideInset();
        panelY = (screenHeight >> 1) + marginY;
        panelWidth = screenWidth - (marginX << 1);
        panelWidth -= CanvasUtil.getSideInset() << 1;
        panelHeight = (screenHeight >> 1) - (marginY << 1);
        logoX = (screenWidth - CanvasUtil.imageWidth(logo)) / 2;
        if (menu != null) {
            menu.setBounds(panelX, panelY, panelWidth, panelHeight);
        }
        if (panel != null) {
            panel.setBounds(panelX, panelY, panelWidth, panelHeight);
        }
    }

    public final int getSceneId() {
        return 0;
    }

    public final boolean loadState(DataInputStream datainputstream) {
        return true;
    }

    public final boolean saveState(DataOutputStream dataoutputstream) {
        return true;
    }

    /**
     * Returns 3 to the caller. update() then prepares resources for the current state.
     */
    public final int enter(int startState) {
        state = startState;
        CanvasUtil.selectBackground(0);
        font = CanvasUtil.getDefaultFont();
        font.setColors(6688533, 6821480);
        CanvasUtil.setAnimation(new AnimatedSprite(3, 5, 1));
        return 3;
    }

    /**
     * Allocates what the current state needs before the first poll and paint, then re-lays out
     * with the new objects.
     */
    public final int update() {
        switch (state) {
            case 0:
                logo = CanvasUtil.loadPackedImage(4, 1);
                fadeStep = 0;
                break;

            case 1:
                menu = new Menu();
                menu.init(font, Assets.menuItems, panelX, panelY, panelWidth, panelHeight, 4, 1, true, false);
                CanvasUtil.setSoftKeys(-1, 0);
                break;

            case 2:
                char text[] = Config.strings[68].toCharArray();
                textArea = new MessageBox(font, text, panelX, panelY, panelWidth, panelHeight, 4);
                panel = new Panel();
                panel.setBounds(panelX, panelY, panelWidth, panelHeight);
                panel.setBorderColor(6688533);
                panel.setChild(textArea);
                panel.setFill(6821480);
                CanvasUtil.setSoftKeys(1, 0);
                break;

            case 10:
                SoundPlayer.stop();
                if (CanvasUtil.isLinkEnabled()) {
                    if (CanvasUtil.getLinkMode() == 1) {
                        linkImage = CanvasUtil.loadImage("/NoWapLink1.png");
                        CanvasUtil.setSoftKeys(1, -1);
                    } else {
                        linkImage = CanvasUtil.loadImage("/WapLink1.png");
                        CanvasUtil.setSoftKeys(1, 0);
                    }
                }
                break;
        }

        layout(CanvasUtil.getScreenWidth(), CanvasUtil.getScreenHeight(), CanvasUtil.getLayoutMode());
        return 5;
    }

    public final int poll() {
        int keyAction = CanvasUtil.pollKey();
        int result = -1;
        // Logo slides upward while the intro runs
        int rise = (screenHeight >> 2) * fadeStep / 56;
        logoY = (screenHeight - CanvasUtil.imageHeight(logo)) / 2 - rise;
        switch (state) {
            case 0:
                if (fadeStep >= 56) {
                    result = 1;
                    // Once the slide finishes, the option menu is shown only if no selection was
                    // made before. Otherwise the intro goes straight to the text panel.
                    state = !Config.selectionMade ? 1 : 2;
                    break;
                }
                fadeStep++;
                break;

            case 1:
                int choice = menu.handleKey(keyAction);
                if (choice == 1) {
                    CanvasUtil.applyMenuChoice(menu.selectedIndex);
                    state = 2;
                    result = 1;
                    break;
                }
                break;

            case 2:
                // One soft-key pair starts with sound on, the other pair starts with sound off.
                // Both then return 6.
                if (-7 == keyAction || -5 == keyAction) {
                    CanvasUtil.setSoundEnabled(true);
                    CanvasUtil.startTransition(0, 0);
                    result = 6;
                    break;
                }
                if (-6 == keyAction || 6001 == keyAction) {
                    CanvasUtil.setSoundEnabled(false);
                    CanvasUtil.startTransition(0, 0);
                    result = 6;
                }
                break;

            // With a link configured and mode 2, the keys choose between opening the link and
            // leaving. With no link, the link opens on every poll.
            case 10:
                if (CanvasUtil.isLinkEnabled()) {
                    if (CanvasUtil.getLinkMode() == 2) {
                        if (-7 == keyAction || -5 == keyAction) {
                            Config.openLink(CanvasUtil.getLinkUrl());
                            break;
                        }
                        if (-6 == keyAction || 6001 == keyAction) {
                            result = 6;
                        }
                    }
                } else {
                    Config.openLink(CanvasUtil.getLinkUrl());
                }
                break;
        }
        return result;
    }

    public final void onShow(Graphics g) {
    }

    public final void paint(Graphics g) {
        CanvasUtil.selectBackground(0);
        CanvasUtil.fillBackground(g, 0);
        CanvasUtil.drawImage(g, logo, logoX, logoY);
        switch (state) {
            case 1:
                menu.paint(g);
                break;

            case 2:
                panel.paint(g);
                break;

            case 10:
                CanvasUtil.fillBackground(g, CanvasUtil.getLinkBackground());
                if (CanvasUtil.isLinkEnabled()) {
                    CanvasUtil.drawImageCentered(g, linkImage);
                }
                break;
        }
    }

    public final void onHide() {
    }

    /**
     * Resets the shared default font's backdrop to solid colours, because other scenes reuse that
     * font.
     */
    public final void exit() {
        font.clearOverlay(null);
        font.setBackground((Image) null);
        font = null;
        logo = null;
        linkImage = null;
        CanvasUtil.setAnimation((AnimatedSprite) null);
        menu = null;
        panel = null;
    }
}
