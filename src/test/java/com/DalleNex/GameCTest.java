package com.DalleNex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Game C from the menus: no puzzle to pick, the next puzzle number, and the hard intro. */
public class GameCTest {

	@Test
	public void hardGameCStartsOnTheNextPuzzleAfterItsIntro() throws Exception {
		EmulatorRunner.toMainMenu();
		EmulatorRunner.choose(0);
		EmulatorRunner.waitForScene("MenuScene", 9);
		EmulatorRunner.choose(1);
		Object carousel = EmulatorRunner.waitForScene("MenuScene", 7);
		EmulatorRunner.pressUntil(-3, carousel, "carouselIndex", 2);
		Thread.sleep(500);
		EmulatorRunner.press(-5);
		EmulatorRunner.waitForScene("MenuScene", 46);
		EmulatorRunner.choose(2);
		Object game = EmulatorRunner.waitForScene("InfoScreen", 11);
		assertEquals(Integer.valueOf(1), EmulatorRunner.field("MenuScene", "gameCPuzzle"));
		EmulatorRunner.press(-5);
		EmulatorRunner.waitForScene("InfoScreen", 0);
		assertEquals(Integer.valueOf(600), EmulatorRunner.field(game, "timeLeft"));
		assertEquals(Integer.valueOf(1), EmulatorRunner.field("GameData", "currentProfile"));
		byte[][] solution = (byte[][]) EmulatorRunner.field("Sudoku", "givens");
		byte[][] cache = (byte[][]) EmulatorRunner.field("ResourceReader", "cache");
		// Cached puzzle digits are characters; subtracting '0' turns them into the 1-9 values the
		// solution holds.
		byte[] record = new byte[9];
		for (int c = 0; c < 9; c++) {
			// pack 45 is cached from its entry table on: 4 + 4 * 5 bytes, then entry 56's length
			record[c] = (byte) (cache[45][28 + 83 + c] - '0');
		}
		assertArrayEquals("the first row of puzzle 1's solution", record, solution[0]);
	}
}
