package com.DalleNex;

/** What GameController's first frame sets up, on a 240x320 screen, for tests that drive scenes directly. */
final class Program {

	private Program() {
	}

	static void start() {
		GameController.viewports[0] = new Viewport(null);
		GameController.viewports[0].setBounds(0, 0, 240, 320, 240, 320);
		GameController.viewports[1] = new Viewport(null);
		GameController.hudRects = new int[2][6];
		ResourceReader.enableCache(0);
		GfxUtil2.init(null);
		GfxUtil2.loadDictionary(0);
		ResourceLoader.setLevels(Sudoku.modeIds);
	}
}
