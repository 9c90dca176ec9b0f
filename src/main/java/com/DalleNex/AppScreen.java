/*
 * Base class for the application's screens, where subclasses supply the input, lifecycle, paint
 * and tick callbacks. The constructor taking a MIDlet stores it, builds the one shared GameCanvas
 * around this screen and makes that canvas current on the display. wordAt loads a table of 16 ints
 * from a resource on its first call and serves every later lookup from memory.
 */
package com.DalleNex;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class AppScreen {



    /**
     * Static, so every screen and MediaTrack's video setup reach the same canvas; it stays null
     * until the MIDlet constructor runs.
     */
    public static GameCanvas canvas;
    private static MIDlet midlet;

    public abstract void onPointerPressed(int x, int y);
    public abstract void onPointerReleased(int x, int y);

    public abstract void onPointerDragged(int x, int y);
    public abstract void onStart();
    public abstract void onPause();

    public abstract void onKeyRepeated(int keyCode);

    public abstract void onKeyReleased(int keyCode);

    public abstract void onKeyPressed(int keyCode);

    public abstract void onSizeChanged();

    public abstract void paint(Graphics g);

    public abstract void tick();

    /**
     * Null until the first wordAt call fills it.
     */
    private static int wordData[] = null;

    /** For GameBase, another copy of this class, which creates its own canvas. */
    protected AppScreen() {
    }

    public AppScreen(MIDlet midlet) {
        AppScreen.midlet = midlet;
        canvas = new GameCanvas(this);
        Display.getDisplay(AppScreen.midlet).setCurrent(canvas);
    }

    public static int wordAt(int index) {
        if (wordData == null) {
            DataInputStream in = null;
            wordData = new int[16];
            byte bytes[] = new byte[4];

            try {
                int b = 0;
                in = new DataInputStream(ResourceReader.openResource("/res/wrdat.res"));
                // A 4-byte header comes before the 16 words.
                in.skipBytes(4);
                for (int word = 0; word < wordData.length; word++) {
                    for (b = 0; b < 4; b++)
                        bytes[b] = in.readByte();

                    // Each group of four bytes forms one big-endian int, so bytes 00 00 01 02 give
                    // 258.
                    wordData[word] = ((bytes[0] & 0xff) << 24) + ((bytes[1] & 0xff) << 16) + ((bytes[2] & 0xff) << 8) + (bytes[3] & 0xff);
                }

            }  catch(Exception exception) {
            // On any read failure every entry becomes 0, and because the array is now non-null,
            // later calls return zeros without retrying.
            for (int word = 0; word < wordData.length; word++)
                wordData[word] = 0;
        } finally {
                try {
                    in.close();

                } catch (Exception exception1) { }
            }
        }
        // Indexes outside 0 to 15 throw ArrayIndexOutOfBoundsException.
        return wordData[index];
    }






}
