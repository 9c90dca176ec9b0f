/*
 * Stand-in for the Nokia UI API interface com.nokia.mid.ui.DirectGraphics, which MicroEmulator
 * does not serve: only the call the program makes.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
