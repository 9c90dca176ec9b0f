package com.DalleNex;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Folder 005's touch-screen game screen. */
@RunWith(EmulatorRunner.class)
public class SudokuDeluxeScreenTest {

	private static void set(Object screen, String name, int value) throws Exception {
		Field field = SudokuDeluxeScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		field.setInt(screen, value);
	}

	/** The digit button is laid out from images 003's packs don't hold, so it is placed by hand. */
	@Test
	public void aTapOnTheDigitButtonPutsADigitInTheCursorCell() throws Exception {
		Program.start();
		Sudoku.resetAll();
		Sudoku.generatePuzzle(3, 0);
		int cell = 0;
		while (Sudoku.board[cell / 9][cell % 9] != 0) {
			cell++;
		}
		SudokuDeluxeScreen screen = new SudokuDeluxeScreen(22);
		set(screen, "cursorRow", cell / 9);
		set(screen, "cursorCol", cell % 9);
		set(screen, "titleX", 200);
		set(screen, "titleY", 300);
		set(screen, "titleImageW", 20);
		set(screen, "titleImageH", 20);
		screen.onPointerPressed(205, 295);
		screen.getIndex();
		assertEquals(1, Sudoku.board[cell / 9][cell % 9]);
	}
}
