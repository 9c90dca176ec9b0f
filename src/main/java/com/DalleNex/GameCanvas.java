/*
 * Full-screen Nokia canvas that passes paint, key, pointer, visibility and resize events to an
 * AppScreen controller and drives a fixed-rate frame timer. start schedules a RepaintTask, which
 * reads the running flag, phase and interval through the static accessors, ticks the controller
 * and requests repaints. paint then gives the controller either the screen Graphics or an
 * off-screen image's Graphics.
 */
package com.DalleNex;

import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas {
	private AppScreen controller;
	private boolean running = false;
	private boolean suspended;
	private Timer frameTimer;
	private Timer secondaryTimer;
	private TimerTask frameTask;
	private TimerTask secondaryTask;
	private int frameInterval;
	private int phase;
	private Image backBuffer;
	private Graphics backBufferGraphics;
	private boolean skipFirstPaint = true;
	/**
	 * Shared by all instances; RepaintTask reads these as one rectangle and, when both sizes are
	 * positive, repaints only the screen area around it.
	 */
	public static int dirtyHeight = 0;
	public static int dirtyWidth = 0;
	public static int dirtyX = 0;
	public static int dirtyY = 0;

	static {
		String[] keyMappings = new String[] { " +\n0", ".,-?!'@:;/\\()\"1{}_%", "abc\u00e7\u00e0\u00e2\u00e1\u00e4\u00e62", "def\u00e9\u00e8\u00ea\u00eb3", "ghi\u00ee\u00ef\u00ed4", "jkl5", "mno\u00f4\u00f3\u00f6\u00f16", "pqrs\u00df7", "tuv\u00f9\u00fb\u00fa\u00fc8", "wxyz9" };
	}

	public GameCanvas(AppScreen controller) {
		// The off-screen image is made once, at the size the canvas reports at construction.
		if (!this.isDoubleBuffered()) {
			this.backBuffer = Image.createImage(this.getWidth(), this.getHeight());
			this.backBufferGraphics = this.backBuffer.getGraphics();
		}

		this.controller = controller;
	}

	public final void paint(Graphics g) {
		// The first call draws nothing and only clears the flag; every later call paints the
		// controller and notifies InputTracker.
		if (this.skipFirstPaint) {
			this.skipFirstPaint = false;
		} else {
			if (this.isDoubleBuffered()) {
				this.controller.paint(g);
			} else {
				this.controller.paint(this.backBufferGraphics);
				// Manipulation 0 copies the buffer untransformed, anchored at the top-left corner.
				DirectUtils.getDirectGraphics(g).drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT, 0);
			}

			InputTracker.onPaint();
		}
	}

	protected final void keyPressed(int keyCode) {
		InputTracker.onKeyPressed();

		// Exceptions from the key press and release handlers are discarded, while the repeat and
		// pointer handlers let them reach the caller.
		try {
			this.controller.onKeyPressed(keyCode);
		} catch (Exception e) {
		}

	}

	protected final void keyRepeated(int keyCode) {
		InputTracker.onKeyRepeated();
		this.controller.onKeyRepeated(keyCode);
	}

	protected final void keyReleased(int keyCode) {
		InputTracker.onKeyReleased();

		try {
			this.controller.onKeyReleased(keyCode);
		} catch (Exception e) {
		}

	}

	protected final void pointerPressed(int x, int y) {
		InputTracker.onPointerPressed();
		this.controller.onPointerPressed(x, y);
	}

	protected final void pointerReleased(int x, int y) {
		InputTracker.onPointerReleased();
		this.controller.onPointerReleased(x, y);
	}

	protected final void pointerDragged(int x, int y) {
		InputTracker.onPointerDragged();
		this.controller.onPointerDragged(x, y);
	}

	protected final void hideNotify() {
		try {
			this.controller.onPause();

			// Cleared only after onPause returns, so a throwing onPause leaves it true; while
			// false, RepaintTask skips each firing though the timer keeps running.
			this.running = false;
		} catch (Exception e) {
		}

	}

	protected final void showNotify() {
		try {
			// Set before onStart, so frames resume even if onStart throws.
			this.running = true;
			this.controller.onStart();
		} catch (Exception e) {
		}

	}

	protected final void sizeChanged(int w, int h) {
		this.controller.onSizeChanged();
	}

	public final void setFullScreenMode(boolean fullScreen) {
		super.setFullScreenMode(fullScreen);
	}

	/**
	 * The interval and mode arguments are unused. Any running timer is cancelled first, then frames
	 * run every 70 ms starting at once.
	 */
	public final void start(int interval, int mode) {
		if (this.frameTask != null) {
			this.stop();
		}

		// With phase 1, RepaintTask's lateness check never applies, since that check acts only in
		// phase 4.
		this.phase = 1;
		this.frameInterval = 70;
		this.running = true;
		this.suspended = false;
		this.frameTask = new RepaintTask(this);
		// A new Timer is made each time because a cancelled Timer accepts no further tasks.
		this.frameTimer = new Timer();
		this.frameTimer.schedule(this.frameTask, 0L, 70L);
	}

	public final void stop() {
		// Cancelling the Timer ends its thread, and dropping the references makes start build
		// fresh ones.
		if (this.frameTimer != null) {
			this.frameTimer.cancel();
		}

		if (this.frameTask != null) {
			this.frameTask.cancel();
		}

		this.secondaryTask = null;
		this.running = false;
		this.suspended = false;
		this.secondaryTimer = null;
		this.frameTimer = null;
	}

	public final int getHeight() {
		return super.getHeight();
	}

	/**
	 * Package-level accessors through which RepaintTask reads the canvas's private state on each
	 * firing.
	 */
	static boolean isRunning(GameCanvas canvas) {
		return canvas.running;
	}

	static int getPhase(GameCanvas canvas) {
		return canvas.phase;
	}

	static int getFrameInterval(GameCanvas canvas) {
		return canvas.frameInterval;
	}

	static long getTimeStamp(long time) {
		return time;
	}

	static AppScreen getController(GameCanvas canvas) {
		return canvas.controller;
	}

	static boolean shouldSkipRepaint(GameCanvas canvas) {
		return false;
	}
}
