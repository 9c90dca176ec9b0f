/*
 * Base for the game's screen object: constructing it stores the MIDlet, creates the shared
 * GameCanvas bound to this instance and makes it the current display, while subclasses supply the
 * lifecycle, update, paint and key callbacks. A static helper loads sixteen integers from a
 * resource on first use and serves them by index.
 */
package com.DalleNex;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameBase extends AppScreen {
  private static int[] wordTable = null;
  public static GameCanvas screen;
  private static MIDlet midlet;

  /**
   * Valid indexes are 0 to 15; the table is filled once and kept even when loading failed.
   */
  public static int getWord(int index) {
    if (wordTable == null) {
      DataInputStream in = null;
      wordTable = new int[16];
      try {
        in = new DataInputStream(ResourceReader.openResource("/res/wrdat.res"));
        in.skipBytes(4);
        byte[] temp = new byte[4];
        for (int i = 0; i < wordTable.length; i++) {
          for (int j = 0; j < 4; j++) {
            temp[j] = in.readByte();
          }
          // Bytes are masked to 0..255 and joined big-endian, e.g. 00 00 01 02 gives 258.
          wordTable[i] = ((0xFF & temp[0]) << 24) + ((0xFF & temp[1]) << 16)
              + ((0xFF & temp[2]) << 8) + (0xFF & temp[3]);
        }
      } catch (Exception e) {
        // Any read error zeroes the whole table, including entries already read.
        for (int i = 0; i < wordTable.length; i++) {
          wordTable[i] = 0;
        }
      } finally {
        try {
          if (in != null) {
            in.close();
          }
        } catch (Exception e) {
        }
      }
    }
    return wordTable[index];
  }

  public abstract void init();

  public abstract void start();

  public abstract void pause();

  public abstract void resume();

  public abstract void stop();

  public abstract void destroy();

  public abstract void update();

  public abstract void paint(Graphics gc);

  public abstract void keyPressed(int key);

  public abstract void keyReleased(int key);

  public abstract void keyRepeated(int key);

  public GameBase(MIDlet midlet) {
    GameBase.midlet = midlet;
    screen = new GameCanvas(this);
    Display.getDisplay(GameBase.midlet).setCurrent(screen);
  }
}
