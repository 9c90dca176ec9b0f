package com.DalleNex;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/** Common interface of the UI components */
public interface Component {
    public void setSelection(int keyCode);
    public void setIndex(int command);
    public int getCount();
    public boolean readState(DataInputStream in);
    public boolean writeState(DataOutputStream out);
    public int getValue(int startMode);
    public int getSize();
    public void paintTo(Graphics g);
    public void handleKey(int keyCode);
    public void paintOverlay(Graphics g);
    public int getIndex();
    public void setPosition(int width, int height, int layoutMode);
    public void update();
    public void reset();
}
