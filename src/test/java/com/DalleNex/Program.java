package com.DalleNex;

/** What GameController's first frame sets up, on a 240x320 screen, for tests that drive scenes directly. */
final class Program {

	private Program() {
	}

	static void start() {
		// Scenes read these statics; viewport 0 covers the whole 240x320 screen.
		GameController.viewports[0] = new Viewport(null);
		GameController.viewports[0].setBounds(0, 0, 240, 320, 240, 320);
		GameController.viewports[1] = new Viewport(null);
		GameController.hudRects = new int[2][6];
		ResourceReader.enableCache(0);
		GfxUtil.init(null);
		GfxUtil.loadDictionary(0);
		ResourceLoader.setTrackIds(Sudoku.musicIds);
	}

	/**
	 * One frame of a scene with a key pressed (keyPressed) or released (keyReleased). A result of
	 * 1 makes the scene take its next state, as GameController does.
	 */
	static int frame(Component scene, int code, boolean pressed) {
		if (pressed) {
			scene.keyPressed(code);
		} else {
			scene.keyReleased(code);
		}
		int result = scene.tick();
		if (result == 1) {
			scene.applyNextState();
			scene.enterState();
		}
		return result;
	}

	/**
	 * A key the menus poll through GfxUtil, reported as GameController reports it: arrows while
	 * pressed, OK and the soft keys once released. A list confirms OK after a five-frame flash.
	 */
	static int poll(Component scene, int code) {
		boolean confirm = code == -5 || code == -7;
		// Only arrows count as pressed; OK and both soft keys are reported as released.
		GameController.lastKeyPressed = !confirm && code != -6;
		GameController.lastKey = code;
		int result = 0;
		// Confirm keys get up to five frames for the flash and stop early on a nonzero result.
		// lastKey is cleared after the first frame, so the key is seen once.
		for (int i = 0; i < (confirm ? 5 : 1) && result == 0; i++) {
			result = frame(scene, 0, false);
			GameController.lastKey = 0;
		}
		return result;
	}
}
