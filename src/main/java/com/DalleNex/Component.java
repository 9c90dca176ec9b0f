/*
 * Declares the methods a UI component provides: loading with load and paintLoading, entering a
 * state, per-frame tick and paint, key press and release, layout through setPosition, saving and
 * restoring state through data streams with getSaveKind, session changes and release.
 */
package com.DalleNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/** Common interface of the UI components */
public interface Component {
    public void keyReleased(int keyCode);
    public void onSessionChange(int command);
    public int getSaveKind();
    public boolean readState(DataInputStream in);
    public boolean writeState(DataOutputStream out);
    public int load(int startMode);
    public int enterState();
    public void paintLoading(Graphics g);
    public void keyPressed(int keyCode);
    public void paint(Graphics g);
    public int tick();
    public void setPosition(int width, int height, int layoutMode);
    public void release();
    public void applyNextState();
}
