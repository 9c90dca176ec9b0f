/*
 * Exercises Sudoku's static helpers under the emulator: placeholder text formatting, the
 * high-score table, coin capping, the free puzzle slot search and the solved check. Each test
 * first starts the program and calls Sudoku.resetAll, because the tests share static state such as
 * coins, currentGame and solvedPuzzles.
 */
package com.DalleNex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The shared rules of the three games: texts, scores, coins, puzzle slots and the solved check. */
@RunWith(EmulatorRunner.class)
public class SudokuTest {
	private BitmapFont font;

	@Before
	public void program() {
		Program.start();
		font = GfxUtil.getGameFont();
		Sudoku.resetAll();
	}

	@Test
	public void formatTextFillsNumbersTimesAndStringsInOrderAndReusesTheLast() {
		char[] text = Sudoku.formatText(font, font.toChars("[a [b [g [h [z [z [z [q"), new int[] { 5, 7, 3725, 125 }, 0,
				new String[] { "x", "y" }, null);
		assertEquals("5 -7 01:02:05 02:05 x y y [q", font.toStr(text));
		assertEquals("10 min", font.toStr(Sudoku.formatText(font, font.toChars("[a min"), null, 10, null, null)));
	}

	@Test
	public void scoresKeepTheFiveFastestTimesInOrder() {
		int[] times = { 300, 100, 200, 50, 400, 250 };
		for (int i = 0; i < times.length; i++) {
			GameData.currentProfile = i % 3;
			Sudoku.insertScore(1, times[i], 2);
		}
		// Six times go in but only five stay, sorted ascending, each after the profile that set
		// it: 50 came at i = 3, so its profile is 0, while 400 drops out.
		assertArrayEquals(new int[] { 0, 50, 1, 100, 2, 200, 2, 250, 0, 300 }, GameData.highScores[1][2]);
		assertEquals("01:40", Sudoku.formatTime(3700));
	}

	@Test
	public void coinsStopAt99AndTheFreeSlotSearchWrapsInsideTheGroup() {
		Sudoku.coins = 98;
		Sudoku.addCoins(3);
		assertEquals(99, Sudoku.coins);

		Sudoku.currentGame = 1;
		Sudoku.solvedPuzzles[1][0][75 + 68] = 1;
		Sudoku.solvedPuzzles[1][0][75 + 69] = 1;
		// Slot 69 is the group's last, so once 68 and 69 are taken the search from 68 wraps to 0.
		assertEquals(0, Sudoku.findFreeSlot(68, 1, 0));
		for (int i = 0; i < 70; i++) {
			Sudoku.solvedPuzzles[1][0][75 + i] = 1;
		}
		assertEquals("a full group gives back the start", 12, Sudoku.findFreeSlot(12, 1, 0));
	}

	@Test
	public void aGridIsSolvedOnlyWhenFullWithoutAClash() {
		Sudoku.generatePuzzle(0, 0);
		assertFalse(Sudoku.isSolved());
		for (int cell = 0; cell < 81; cell++) {
			// Copying givens into every cell solves the grid, so givens holds the full solution.
			Sudoku.setCell(cell / 9, cell % 9, Sudoku.givens[cell / 9][cell % 9]);
		}
		assertTrue(Sudoku.isSolved());
		byte first = Sudoku.givens[0][0];
		Sudoku.setCell(0, 0, Sudoku.givens[0][1]);
		Sudoku.setCell(0, 1, first);
		assertFalse("a swap in a row clashes in the columns", Sudoku.isSolved());
	}
}
