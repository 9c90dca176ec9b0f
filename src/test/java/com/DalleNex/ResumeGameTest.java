/*
 * Plays game A in the running emulator: it fills the first empty cell with its solution digit,
 * then pauses and resumes the MIDlet. It leaves through the pause menu, continues the saved game
 * and checks that the digit is still on the board.
 */
package com.DalleNex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Game A picked from the menus, a digit entered, paused and resumed, left through the pause menu and continued. */
public class ResumeGameTest {

	@Test
	public void aDigitEnteredInGameAIsThereAfterQuittingAndContinuing() throws Exception {
		EmulatorRunner.toMainMenu();
		EmulatorRunner.choose(0);
		EmulatorRunner.waitForScene("MenuScene", 9);
		EmulatorRunner.choose(0);
		EmulatorRunner.waitForScene("MenuScene", 7);
		EmulatorRunner.press(-5);
		EmulatorRunner.waitForScene("MenuScene", 30);
		EmulatorRunner.choose(0);
		EmulatorRunner.waitForScene("MenuScene", 31);
		EmulatorRunner.press(-5);
		Object game = EmulatorRunner.waitForScene("SudokuScreen", 0);
		byte[][] board = (byte[][]) EmulatorRunner.field("Sudoku", "board");
		byte[][] solution = (byte[][]) EmulatorRunner.field("Sudoku", "givens");
		int cell = 0;
		// Scans the cells in row order, where cell = row * 9 + column.
		while (board[cell / 9][cell % 9] != 0) {
			cell++;
		}
		EmulatorRunner.pressUntil(-4, game, "cursorX", cell % 9);
		EmulatorRunner.pressUntil(-2, game, "cursorY", cell / 9);
		EmulatorRunner.press(-5);
		// selectedDigit counts from 0, so digit d sits at index d - 1.
		EmulatorRunner.pressUntil(-4, game, "selectedDigit", solution[cell / 9][cell % 9] - 1);
		EmulatorRunner.press(-5);
		assertEquals(solution[cell / 9][cell % 9], board[cell / 9][cell % 9]);

		// an interruption pauses the game; Resume goes back to it
		MIDletBridge.getMIDletAccess().pauseApp();
		// pauseApp then startApp brings up MenuScene state 14, whose first item goes back to the
		// game.
		MIDletBridge.getMIDletAccess().startApp();
		EmulatorRunner.waitForScene("MenuScene", 14);
		EmulatorRunner.choose(0);
		EmulatorRunner.waitForScene("SudokuScreen", 0);
		EmulatorRunner.press(-6);
		EmulatorRunner.waitForScene("SudokuScreen", 1);
		EmulatorRunner.press(-5);
		EmulatorRunner.waitForScene("MenuScene", 14);
		// Item 2 leads through two confirming OKs to state 27, where the first item continues the
		// saved game.
		EmulatorRunner.choose(2);
		EmulatorRunner.waitForScene("MenuScene", 20);
		EmulatorRunner.press(-5);
		EmulatorRunner.waitForScene("MenuScene", 7);
		EmulatorRunner.press(-5);
		EmulatorRunner.waitForScene("MenuScene", 27);
		EmulatorRunner.choose(0);
		EmulatorRunner.waitForScene("SudokuScreen", 0);
		// The board is fetched again so the check reads whatever array the field holds after
		// continuing.
		board = (byte[][]) EmulatorRunner.field("Sudoku", "board");
		assertEquals(solution[cell / 9][cell % 9], board[cell / 9][cell % 9]);
	}
}
