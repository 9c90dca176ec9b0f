/*
 * Hosts the active scene as a child Component, forwards keys, painting and ticks to it, and swaps
 * in a new child when the child's tick returns a switching state code. enterState is called
 * repeatedly: on its first call it picks the new child from state, then calls child.load(phase)
 * until that returns 3 and child.enterState until that returns 5, answering 4 while busy and 5
 * when done. During this pass paintLoading draws the scrolling background, the message panel and a
 * progress bar driven by ticks. applyNextState afterwards releases the old child, while previous
 * keeps a parked child across codes 25, 26 and 27.
 */
package com.DalleNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

 public final class GameScreen implements Component {

    /**
     * Shows the text in the message panel above the loading bar. Callers pass mode 1 and 40 ticks,
     * but both arguments are ignored: mode 1 and a 40-tick bar are always set.
     */
    public static void showMessage(int requestedMode, int requestedDuration, char text[]) {
        mode = 1;
        duration = 40;
        Sudoku.showMessage(text, padX, padY, barWidth, messageHeight, false);
    }

    public final void keyPressed(int keyCode) {
        if (child != null)
            child.keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        if (child != null)
            child.keyReleased(keyCode);
    }

    public final void onSessionChange(int command) {
        if (child != null)
            child.onSessionChange(command);
    }

    /**
     * Margins are 10% of each dimension; for 240x320 padX is 24, padY is 32, barWidth 192, barY
     * 288 and messageHeight 224.
     */
    public final void setPosition(int width, int height, int spacing) {
        screenWidth = width;
        screenHeight = height;
        padX = 10 * width / 100;
        padY = 10 * height / 100;
        barWidth = width - (padX << 1);
        barY = height - padY;
        messageHeight = height - (padY * 3);
        // While a loading pass is active only the message panel is reflowed; otherwise the child
        // receives the new size.
        if (active) {
            if (Sudoku.messagePanel != null)
                Sudoku.messagePanel.layout(padX, padY, barWidth, messageHeight);
        } else if (child != null)
            child.setPosition(width, height, spacing);
    }

    public final int getSaveKind() {
        return 11;
    }

    public final boolean readState(DataInputStream in) {
        return true;
    }

    public final boolean writeState(DataOutputStream out) {
        return true;
    }

    /**
     * Returning 3 tells the caller loading finished in one step. Setting state to 21 makes the
     * first enterState build a MenuScene loaded from phase 21.
     */
    public final int load(int startState) {
        GfxUtil.resetLayout(0);
        setPosition(GfxUtil.getLayoutWidth(), GfxUtil.getLayoutHeight(), GfxUtil.getLandscape());
        GfxUtil.setSoftKeyTiles(new TileSet(9, 31, 11));
        state = 21;
        running = false;
        finishing = false;
        active = false;
        mode = 1;
        barFrameImage = GfxUtil.loadImage(34, 13);
        barFillImage = GfxUtil.loadImage(35, 13);
        return 3;
    }

    public final int enterState() {
        if (!active) {
            active = true;
            ticks = 0;
            // State 1 keeps the current child and goes straight to its enterState.
            if (state != 1) {
                phase = 0;
                releaseTileWhenLoaded = true;
                switch (state) {
                    default:
                        break;

                    // Falls through, so 25 parks the current child in previous before a new
                    // MenuScene replaces it; 26 or 27 can bring the parked child back later.
                    case 25:
                        previous = child;
                    case 21:
                    case 24:
                    case 102:
                    case 202:
                        child = new MenuScene();
                        phase = state;
                        releaseTileWhenLoaded = false;
                        break;

                    case 200:
                        child = new InfoScreen();
                        break;

                    // Codes 201, 101 and 23 build the same child as 200, 100 and 22 but start its
                    // load at phase 3.
                    case 201:
                        child = new InfoScreen();
                        phase = 3;
                        break;

                    case 100:
                        child = new SudokuScreen(100);
                        break;

                    case 101:
                        child = new SudokuScreen(100);
                        phase = 3;
                        break;

                    case 23:
                        child = new SudokuScreen(22);
                        phase = 3;
                        break;

                    case 22:
                        child = new SudokuScreen(22);
                        break;

                    case 27:
                        child = previous;
                        previous = null;
                        break;

                    // Restores the parked child like 27 but reloads it from phase 1.
                    case 26:
                        child = previous;
                        previous = null;
                        phase = 1;
                        break;
                }
                running = true;
            } else {
                finishing = true;
            }
        }
        if (running) {
            // load runs once per enterState call until it returns 3; every other call adds a tick,
            // which paintLoading turns into bar progress.
            if (child.load(phase) == 3) {
                running = false;
                finishing = true;
                if (releaseTileWhenLoaded)
                    Sudoku.releaseTile();
            } else {
                ticks++;
            }
        }
        if (finishing) {
            // The child's enterState is likewise repeated until it returns 5, which ends the
            // loading pass and makes this method return 5.
            if (child.enterState() == 5) {
                finishing = false;
                active = false;
                mode = 1;
            } else {
                ticks++;
            }
        }
        if (active)
            return 4;
        else
            return 5;
    }

    public final int tick() {
        int result = 1;
        if (child != null) {
            // Child codes 28 and 29 become 9 and 8, 0 becomes -1, and any other code gives 1. The
            // code stays in state for the next enterState and applyNextState.
            state = child.tick();
            switch (state) {
                case 28:
                    result = 9;
                    break;

                case 29:
                    result = 8;
                    break;

                case 0:
                    result = -1;
                    break;
            }
        }
        return result;
    }

    public final void paintLoading(Graphics g) {
        // In mode 0 the child draws its own loading screen; load, showMessage and the end of each
        // loading pass set mode 1.
        if (mode == 0) {
            child.paintLoading(g);
            return;
        }
        Sudoku.advanceScroll();
        GfxUtil.fillLayout(g, 0xccc685);
        Sudoku.drawScroll(g, screenWidth, screenHeight);
        Sudoku.messagePanel.paint(g);
        int frameWidth = GfxUtil.getImageWidth(barFrameImage);
        int frameHeight = GfxUtil.getImageHeight(barFrameImage);
        // Each cap is 5% of the frame image width, so a 200-pixel frame gives 10-pixel caps and a
        // 180-pixel repeating middle.
        int capWidth = 5 * frameWidth / 100;
        int middleWidth = frameWidth - (capWidth << 1);
        // With barWidth 192 and duration 40, ten ticks fill 48 pixels.
        int fillWidth = (barWidth * ticks) / duration;
        int fillHeight = GfxUtil.getImageHeight(barFillImage);
        int fillY = barY + (frameHeight - fillHeight) / 2;
        int fillImageWidth = GfxUtil.getImageWidth(barFillImage);
        GfxUtil.pushClip(g);
        GfxUtil.drawImageRegion(g, barFrameImage, padX, barY, 0, 0, capWidth, frameHeight);
        GfxUtil.drawImageRegion(g, barFillImage, padX, fillY, 0, 0, capWidth, fillHeight);
        // Repeats the middle slice from the left cap to the right margin. The frame clip stops
        // before the right cap, and the fill clip stops at fillWidth.
        for (int x = padX + capWidth; x < screenWidth - padX; x += middleWidth) {
            GfxUtil.setClipRect(g, padX, barY, barWidth - capWidth, frameHeight);
            GfxUtil.drawImageRegion(g, barFrameImage, x, barY, capWidth, 0, middleWidth, frameHeight);
            GfxUtil.setClipRect(g, padX, fillY, fillWidth, fillHeight);
            GfxUtil.drawImageRegion(g, barFillImage, x, fillY, capWidth, 0, middleWidth, fillHeight);
        }

        GfxUtil.setClipRect(g, padX, barY, barWidth, frameHeight);
        GfxUtil.drawImageRegion(g, barFrameImage, (padX + barWidth) - capWidth, barY, frameWidth - capWidth, 0, capWidth, frameHeight);
        // The fill's right cap is drawn only once the bar is full.
        if (fillWidth == barWidth)
            GfxUtil.drawImageRegion(g, barFillImage, (padX + barWidth) - capWidth, fillY, fillImageWidth - capWidth, 0, capWidth, fillHeight);
        GfxUtil.popClip(g);
    }

    public final void paint(Graphics g) {
        child.paint(g);
    }

    public final void applyNextState() {
        child.applyNextState();
        // Codes of 20 and above switch screens, so the old child is released. A parked child is
        // released unless the code is 26, and forgotten unless it is 26 or 27.
        if (state >= 20) {
            child.release();
            if (previous != null) {
                if (state != 26)
                    previous.release();
                if (state != 26 && state != 27)
                    previous = null;
            }
        }
    }

    public final void release() {
        child.release();
    }

    private Component child;
    private int state;
    private Component previous;
    /**
     * Loading progress lives in static fields, so every GameScreen and the static showMessage
     * share one loading pass.
     */
    private static int phase = 0;
    private static boolean running = false;
    private static boolean finishing = false;
    private static boolean active = false;
    private static int ticks = 0;
    private static int mode = 0;
    private static int duration = 0;
    // A game child no longer needs the scrolling background tile once it has loaded; MenuScene
    // keeps drawing it.
    private static boolean releaseTileWhenLoaded = false;
    private Image barFrameImage;
    private Image barFillImage;
    private int screenWidth;
    private int screenHeight;
    /**
     * Static so the static showMessage can place the message panel with them.
     */
    private static int padX = 0;
    private static int padY = 0;
    private static int barWidth = 0;
    private static int messageHeight = 0;
    private static int barY = 0;
}
