/*
 * Timer task that, on each firing while the canvas is running, advances the game one tick and
 * repaints the screen synchronously.
 */
package com.DalleNex;

import java.util.TimerTask;

final class RepaintTask extends TimerTask {
	private final GameCanvas canvas;

	RepaintTask(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		if (GameCanvas.isRunning(this.canvas)) {
			// In phase 4, a firing that starts an interval or more after its scheduled time is
			// dropped, so late frames are skipped rather than run back to back; other phases
			// always tick.
			if (GameCanvas.getPhase(this.canvas) != 4 || System.currentTimeMillis() - this.scheduledExecutionTime() < GameCanvas.getFrameInterval(this.canvas)) {
				GameCanvas.getTimeStamp(System.currentTimeMillis());
				InputTracker.onTick();
				GameCanvas.getController(this.canvas).tick();
				MediaTrack.reset();
				if (!GameCanvas.shouldSkipRepaint(this.canvas)) {
					// Only the up to four strips around the dirty rectangle are repainted, each
					// flushed before the next. Example on 176x208 with x=10, y=20, w=100, h=50:
					// top 0,0,176,20; bottom 0,70,176,138; left 0,20,10,50; right 110,20,66,50.
					if (this.canvas.dirtyHeight > 0 && this.canvas.dirtyWidth > 0) {
						if (this.canvas.dirtyY > 0) {
							this.canvas.repaint(0, 0, this.canvas.getWidth(), this.canvas.dirtyY);
							this.canvas.serviceRepaints();
						}

						if (this.canvas.dirtyY + this.canvas.dirtyHeight < this.canvas.getHeight()) {
							this.canvas.repaint(0, this.canvas.dirtyY + this.canvas.dirtyHeight, this.canvas.getWidth(), this.canvas.getHeight() - (this.canvas.dirtyY + this.canvas.dirtyHeight));
							this.canvas.serviceRepaints();
						}

						if (this.canvas.dirtyX > 0) {
							this.canvas.repaint(0, this.canvas.dirtyY, this.canvas.dirtyX, this.canvas.dirtyHeight);
							this.canvas.serviceRepaints();
						}

						if (this.canvas.dirtyX + this.canvas.dirtyWidth < this.canvas.getWidth()) {
							this.canvas.repaint(this.canvas.dirtyX + this.canvas.dirtyWidth, this.canvas.dirtyY, this.canvas.getWidth() - (this.canvas.dirtyX + this.canvas.dirtyWidth), this.canvas.dirtyHeight);
							this.canvas.serviceRepaints();
						}
					} else {
						// Without a dirty rectangle the whole canvas is repainted.
						this.canvas.repaint();
						this.canvas.serviceRepaints();
					}

				}
			}
		}
	}
}
