package com.DalleNex;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Folder 001's touch-screen game screen. */
@RunWith(EmulatorRunner.class)
public class SudokuScreen2Test {

	private static void set(Object screen, String name, int value) throws Exception {
		Field field = SudokuScreen2.class.getDeclaredField(name);
		field.setAccessible(true);
		field.setInt(screen, value);
	}

	/** The hint button is laid out from images 003's packs don't hold, so it is placed by hand. */
	@Test
	public void aTapOnTheDigitButtonPutsADigitInTheCursorCell() throws Exception {
		Program.start();
		Sudoku.resetAll();
		Sudoku.generatePuzzle(3, 0);
		int cell = 0;
		while (Sudoku.board[cell / 9][cell % 9] != 0) {
			cell++;
		}
		SudokuScreen2 screen = new SudokuScreen2(22);
		set(screen, "cursorY", cell / 9);
		set(screen, "cursorX", cell % 9);
		set(screen, "hintX", 200);
		set(screen, "hintY", 300);
		set(screen, "hintWidth", 20);
		set(screen, "hintHeight", 20);
		screen.onPointerPressed(205, 295);
		screen.getIndex();
		assertEquals(1, Sudoku.board[cell / 9][cell % 9]);
	}
}
