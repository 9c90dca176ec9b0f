/*
 * MIDlet entry point that creates one GameController on the first startApp and forwards lifecycle
 * events to it. Pausing calls onAppPause, signals the paused state, then calls onPause. Only an
 * unconditional destroy stops the controller and drops it, so a later startApp would build a fresh
 * one.
 */
package com.DalleNex;

import javax.microedition.midlet.MIDlet;

 public final class DalleNex extends MIDlet {
	    private GameController controller;

	    protected final void startApp() {
	        if (controller == null)
	            controller = new GameController(this);

	        controller.onAppStart();
	    }

	    protected final void pauseApp() {
	        if (controller != null) {
	            controller.onAppPause();
	            notifyPaused();

	            if (controller != null)
	                controller.onPause();
	        }
	    }

	    protected final void destroyApp(boolean unconditional) {
	        if (unconditional) {
	            if (controller != null)
	                GameController.stop();

	            controller = null;
	        }
	    }

	    /**
	     * The unconditional destroy stops the controller before the platform is told the MIDlet is
	     * gone.
	     */
	    public final void quit() {
	        destroyApp(true);
	        notifyDestroyed();
	    }
	}
