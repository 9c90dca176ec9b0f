package com.DalleNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Game C: the 3x3 blocks of a solved grid are turned back into place. */
@RunWith(EmulatorRunner.class)
public class InfoScreenTest {

	@Before
	public void program() {
		Program.start();
		GameData.version = 0;
		Sudoku.currentLevel = 2;
	}

	/** Loads game C as GameScreen does, for puzzle number (MenuScene.rotationCounter) and difficulty. */
	private InfoScreen play(int number, int difficulty) {
		Sudoku.selectedCol = number;
		Sudoku.selectedRow = difficulty;
		InfoScreen screen = new InfoScreen();
		while (screen.getValue(0) != 3) {
		}
		screen.getSize();
		if (difficulty == 2) {
			// the hard intro text, acknowledged with OK
			screen.setSelection(-5);
			screen.getIndex();
			screen.reset();
			screen.getSize();
		}
		return screen;
	}

	@Test
	public void loadsThePuzzleOfItsNumberAndMarksItSolvedInEachRange() {
		byte[] puzzles = ResourceReader.loadBytes(56, 45);
		int[][] cases = { { 5, 0, 5 }, { 50, 1, 20 + 75 }, { 120, 2, 20 + 150 } };
		for (int i = 0; i < cases.length; i++) {
			InfoScreen screen = play(cases[i][0], cases[i][1]);
			for (int cell = 0; cell < 81; cell++) {
				assertEquals("puzzle " + cases[i][0], puzzles[cases[i][0] * 83 + cell] - '0', Sudoku.givens[cell / 9][cell % 9]);
				Sudoku.setCell(cell / 9, cell % 9, Sudoku.givens[cell / 9][cell % 9]);
			}
			screen.getIndex();
			assertEquals("puzzle " + cases[i][0], 1, Sudoku.savedBoards[2][0][cases[i][2]]);
		}
	}

	@Test
	public void hardHidesTwoCellsOfEveryBlockButNeverItsCentre() throws Exception {
		String[] seeds = { "seedA", "seedB" };
		for (int i = 0; i < seeds.length; i++) {
			Field seed = GfxUtil2.class.getDeclaredField(seeds[i]);
			seed.setAccessible(true);
			seed.setInt(null, 1234 + 5678 * i);
		}
		for (int game = 0; game < 20; game++) {
			play(100 + game, 2);
			for (int block = 0; block < 9; block++) {
				int hidden = 0;
				for (int cell = 0; cell < 9; cell++) {
					if (Sudoku.getNote(block / 3 * 3 + cell / 3, block % 3 * 3 + cell % 3) == 0) {
						hidden++;
					}
				}
				assertEquals("game " + game + " block " + block, 2, hidden);
				assertTrue(Sudoku.getNote(block / 3 * 3 + 1, block % 3 * 3 + 1) != 0);
			}
		}
	}
}
