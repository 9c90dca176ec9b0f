/*
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.FullCanvas, which MicroEmulator does not
 * serve: a Canvas that covers the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	/**
	 * Nokia's FullCanvas throws on addCommand, but this one keeps Canvas's.
	 */
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
