/*
 * Marks puzzle 4 solved in each of game 1's three 75-slot ranges under index 2, then checks that
 * resetContests frees slot 4 in every mode.
 */
package com.DalleNex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The shared rules of a touch-screen copy (SudokuGame2). */
@RunWith(EmulatorRunner.class)
public class SudokuGame2Test {

	@Test
	public void resettingTheContestsFreesThePuzzlesOfEveryMode() {
		SudokuGame2.currentGame = 1;
		SudokuGame2.solvedPuzzles[1][2][4] = 1;
		SudokuGame2.solvedPuzzles[1][2][75 + 4] = 1;
		SudokuGame2.solvedPuzzles[1][2][150 + 4] = 1;
		SudokuGame2.resetContests();
		for (int mode = 0; mode < 3; mode++) {
			assertEquals("mode " + mode, 4, SudokuGame2.findUnsolvedPuzzle(4, mode, 2));
		}
	}
}
