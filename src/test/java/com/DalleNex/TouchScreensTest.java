package com.DalleNex;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The game screens of the two touch-screen copies. Their digit buttons are laid out from
 * images the running program's packs don't hold, so each button is placed by hand.
 */
@RunWith(EmulatorRunner.class)
public class TouchScreensTest {
	private int cell;

	@Before
	public void puzzle() {
		Program.start();
		Sudoku.resetAll();
		Sudoku.generatePuzzle(3, 0);
		// cell is the first free cell of puzzle 3, searched from 0.
		while (Sudoku.board[cell / 9][cell % 9] != 0) {
			cell++;
		}
	}

	/** Puts the cursor on the free cell and a 20 x 20 button centred on (200, 300), then taps it. */
	private void tap(Screen screen, String[] names) throws Exception {
		// In order: row, column, button centre x and y, width, height. Each screen's field names
		// must follow this order, whatever they are called.
		int[] values = { cell / 9, cell % 9, 200, 300, 20, 20 };
		for (int i = 0; i < names.length; i++) {
			Field field = screen.getClass().getDeclaredField(names[i]);
			field.setAccessible(true);
			field.setInt(screen, values[i]);
		}
		// (205, 295) is inside the 20 x 20 button, which spans 190–210 and 290–310.
		screen.onPointerPressed(205, 295);
		// The tap takes effect on the tick, and the button puts 1 in the cell.
		screen.tick();
		assertEquals(screen.getClass().getName(), 1, Sudoku.board[cell / 9][cell % 9]);
	}

	@Test
	public void aTapOnTheDigitButtonPutsADigitInTheCursorCellOf001sScreen() throws Exception {
		tap(new SudokuScreen2(22), new String[] { "cursorY", "cursorX", "digitButtonX", "digitButtonY", "digitButtonWidth", "digitButtonHeight" });
	}

	@Test
	public void aTapOnTheDigitButtonPutsADigitInTheCursorCellOf005sScreen() throws Exception {
		tap(new SudokuDeluxeScreen(22), new String[] { "cursorRow", "cursorCol", "digitButtonX", "digitButtonY", "digitButtonWidth", "digitButtonHeight" });
	}
}
