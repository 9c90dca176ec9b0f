/*
 * Drives screen transitions: load resets the flow and sets stateCode 21, then repeated enterState
 * calls pick a child for stateCode, poll its load until it reports 3, then poll its enterState
 * until it reports 5, counting frames for the progress bar. tick forwards to the child and stores
 * the child's result as the next stateCode, so the child chooses the following transition. Keys,
 * layout and painting go to the child, while paintLoading draws the scroll, message panel and bar.
 * Transition flags and board geometry are static, so all instances share them.
 */
package com.DalleNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loading screen: creates the next screen for the current state code,
 * draws a progress bar while that screen loads, then hands control to it.
 */
public final class GameFlow implements Component {

    private Component child;
    private int stateCode;
    /**
     * Screen kept aside by code 25, reinstated as child by codes 26 and 27.
     */
    private Component savedChild;
    private static int nextState;
    /**
     * True while child.load is being polled; finished then takes over until child.enterState
     * reports 5.
     */
    private static boolean active;
    private static boolean finished;
    /**
     * Set on the first enterState of a transition and cleared when it completes; while set,
     * setPosition lays out the message panel instead of the child.
     */
    private static boolean started;
    /**
     * Counts polling calls during a transition; paintLoading scales it against totalFrames to size
     * the bar.
     */
    private static int frameCount;
    private static int phase;
    private static int totalFrames;
    private static boolean releaseTileWhenLoaded;
    private Image barFrameImage;
    private Image barFillImage;
    private int width;
    private int height;
    private static int boardX;
    private static int boardY;
    private static int boardW;
    private static int boardH;
    private static int boardBottom;

    /**
     * Shows a message in the board's message area and resets the progress
     * bar to run over 40 frames. The requested mode and duration are ignored.
     */
    public static void showMessage(int requestedMode, int requestedDuration, char[] text) {
        phase = 1;
        totalFrames = 40;
        Sudoku.showMessage(text, boardX, boardY, boardW, boardH, false);
    }

    public final void keyPressed(int key) {
        if (child != null) {
            child.keyPressed(key);
        }
    }

    public final void keyReleased(int key) {
        if (child != null) {
            child.keyReleased(key);
        }
    }

    public final void onSessionChange(int command) {
        if (child != null) {
            child.onSessionChange(command);
        }
    }

    public final void setPosition(int w, int h, int orientation) {
        width = w;
        height = h;
        // Ten percent margins: with w 240 and h 320, boardX is 24, boardY 32, boardW 192,
        // boardBottom 288 and boardH 224, leaving the band from boardBottom down for the progress
        // bar.
        boardX = w * 10 / 100;
        boardY = h * 10 / 100;
        boardW = w - (boardX << 1);
        boardBottom = h - boardY;
        boardH = h - 3 * boardY;
        if (started) {
            if (Sudoku.messagePanel != null) {
                Sudoku.messagePanel.layout(boardX, boardY, boardW, boardH);
            }
        } else if (child != null) {
            child.setPosition(w, h, orientation);
        }
    }

    public final int getSaveKind() {
        return 11;
    }

    /**
     * Nothing is stored for this screen kind; both directions report success without touching the
     * stream.
     */
    public final boolean readState(DataInputStream in) {
        return true;
    }

    public final boolean writeState(DataOutputStream out) {
        return true;
    }

    /**
     * Returns 3, the same value enterState waits for from a child's load, and sets stateCode 21 so
     * the first transition builds a MenuScene.
     */
    public final int load(int prevState) {
        GfxUtil.resetLayout(0);
        setPosition(GfxUtil.getLayoutWidth(), GfxUtil.getLayoutHeight(), GfxUtil.getLandscape());
        GfxUtil.setSoftKeyTiles(new TileSet(7, 16, 11));
        stateCode = 21;
        active = false;
        finished = false;
        started = false;
        phase = 1;
        barFrameImage = GfxUtil.loadImage(19, 13);
        barFillImage = GfxUtil.loadImage(20, 13);
        return 3;
    }

    public final int enterState() {
        int childResult;
        if (!started) {
            started = true;
            frameCount = 0;
            // Code 1 builds and loads nothing and goes straight to entering the existing child.
            if (stateCode != 1) {
                // nextState is the value handed to the new child's load; cases below that set none
                // pass 0.
                nextState = 0;
                releaseTileWhenLoaded = true;
                switch (stateCode) {
                    // Code 25 keeps the current child so that codes 26 and 27 can return to it. It
                    // then falls through to build a new MenuScene.
                    case 25:
                        savedChild = child;
                    // fall through
                    case 21:
                    case 24:
                    case 102:
                    case 202:
                        child = new MenuScene();
                        nextState = stateCode;
                        releaseTileWhenLoaded = false;
                        break;
                    case 22:
                        child = new SudokuScreen(22);
                        break;
                    case 23:
                        child = new SudokuScreen(22);
                        nextState = 3;
                        break;
                    case 26:
                        child = savedChild;
                        savedChild = null;
                        nextState = 1;
                        break;
                    case 27:
                        child = savedChild;
                        savedChild = null;
                        break;
                    case 100:
                        child = new SudokuScreen(100);
                        break;
                    case 101:
                        child = new SudokuScreen(100);
                        nextState = 3;
                        break;
                    case 200:
                        child = new InfoScreen();
                        break;
                    case 201:
                        child = new InfoScreen();
                        nextState = 3;
                        break;
                }
                // Codes not matched above keep the current child, which is then loaded again.
                active = true;
            } else {
                finished = true;
            }
        }
        if (active) {
            // Load is polled once per call; once it reports 3, the same call moves straight on to
            // the finished block below.
            childResult = child.load(nextState);
            if (childResult == 3) {
                active = false;
                finished = true;
                if (releaseTileWhenLoaded) {
                    // Called only for the game screens, because the menu cases clear
                    // releaseTileWhenLoaded.
                    Sudoku.releaseTile();
                }
            } else {
                frameCount++;
            }
        }
        if (finished) {
            childResult = child.enterState();
            // 5 ends the transition and clears the flags, so the next enterState starts a new one
            // with the stateCode set by tick.
            if (childResult == 5) {
                finished = false;
                started = false;
                phase = 1;
            } else {
                frameCount++;
            }
        }
        // 4 while the transition is still running, 5 once it has completed.
        return started ? 4 : 5;
    }

    public final int tick() {
        int result = 1;
        if (child != null) {
            // The child's result becomes the code for the next transition; 0 maps to -1, 28 to 9,
            // 29 to 8 and all others to 1.
            stateCode = child.tick();
            switch (stateCode) {
                case 0:
                    result = -1;
                    break;
                case 28:
                    result = 9;
                    break;
                case 29:
                    result = 8;
                    break;
            }
        }
        return result;
    }

    public final void paintLoading(Graphics g) {
        if (phase == 0) {
            child.paintLoading(g);
            return;
        }
        Sudoku.advanceScroll();
        GfxUtil.fillLayout(g, 0x00CCC685);
        Sudoku.drawScroll(g, width, height);
        Sudoku.messagePanel.paint(g);
        int frameW = GfxUtil.getImageWidth(barFrameImage);
        int frameH = GfxUtil.getImageHeight(barFrameImage);
        // End caps are 5 percent of the frame width; e.g. frameW 100 gives capW 5 and a tile step
        // of 90.
        int capW = frameW * 5 / 100;
        int step = frameW - (capW << 1);
        // E.g. boardW 192 at frame 20 of 40 gives a bar 96 pixels wide.
        int barW = boardW * frameCount / totalFrames;
        int fillH = GfxUtil.getImageHeight(barFillImage);
        int fillY = boardBottom + (frameH - fillH) / 2;
        int fillW = GfxUtil.getImageWidth(barFillImage);
        GfxUtil.pushClip(g);
        GfxUtil.drawImageRegion(g, barFrameImage, boardX, boardBottom, 0, 0, capW, frameH);
        GfxUtil.drawImageRegion(g, barFillImage, boardX, fillY, 0, 0, capW, fillH);
        // The middle of each image, without its end caps, is tiled across the board. The fill image
        // is clipped to barW, so it shows only the completed part.
        for (int x = boardX + capW; x < width - boardX; x += step) {
            // The clip ends where the right cap starts, so tiles never overlap it.
            GfxUtil.setClipRect(g, boardX, boardBottom, boardW - capW, frameH);
            GfxUtil.drawImageRegion(g, barFrameImage, x, boardBottom, capW, 0, step, frameH);
            GfxUtil.setClipRect(g, boardX, fillY, barW, fillH);
            GfxUtil.drawImageRegion(g, barFillImage, x, fillY, capW, 0, step, fillH);
        }
        GfxUtil.setClipRect(g, boardX, boardBottom, boardW, frameH);
        // The right end cap of the frame image. The fill image's end cap is drawn only once the bar
        // is full.
        GfxUtil.drawImageRegion(g, barFrameImage, boardX + boardW - capW, boardBottom, frameW - capW, 0, capW, frameH);
        // With a positive boardW this holds only when frameCount reaches exactly totalFrames.
        if (barW == boardW) {
            GfxUtil.drawImageRegion(g, barFillImage, boardX + boardW - capW, fillY, fillW - capW, 0, capW, fillH);
        }
        GfxUtil.popClip(g);
    }

    public final void paint(Graphics g) {
        child.paint(g);
    }

    /**
     * Codes 20 and above mean a transition follows, so the child is released; a saved child is
     * released unless the code is 26, and its reference is kept for 26 and 27, the codes that
     * reinstate it in enterState.
     */
    public final void applyNextState() {
        child.applyNextState();
        if (stateCode >= 20) {
            child.release();
            if (savedChild != null) {
                if (stateCode != 26) {
                    savedChild.release();
                }
                if (stateCode != 26 && stateCode != 27) {
                    savedChild = null;
                }
            }
        }
    }

    public final void release() {
        child.release();
    }
}
