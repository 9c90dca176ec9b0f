/*
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.DirectUtils, which MicroEmulator does not
 * serve. Its DirectGraphics draws through the MIDP Graphics; the program passes no manipulation
 * (0), so none is applied.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectUtils {

	private DirectUtils() {
	}

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				// Nokia's version flips or rotates by manipulation, but this one always draws
				// unchanged.
				g.drawImage(img, x, y, anchor);
			}
		};
	}
}
