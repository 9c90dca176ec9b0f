/*
 * Drives SudokuScreen frame by frame through Program. play picks game 0 for variant 22 and game 1
 * otherwise, loads the puzzle and enters the first state. key sends pressed keys, release sends
 * released ones, frame runs an idle tick and menuKey polls a menu key. moveTo places the cursor
 * from the top-left cell, and reflection reads the private state and menu marks.
 */
package com.DalleNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Games A and B, driven as GameController and GameScreen drive them. */
@RunWith(EmulatorRunner.class)
public class SudokuScreenTest {
	private SudokuScreen screen;

	@Before
	public void program() {
		Program.start();
		GameData.currentProfile = 0;
		GameData.clearCounters();
		Sudoku.resetAll();
	}

	private void play(int variant, int level, int difficulty) {
		Sudoku.currentGame = variant == 22 ? 0 : 1;
		Sudoku.selectedPuzzle = level;
		Sudoku.selectedDifficulty = difficulty;
		screen = new SudokuScreen(variant);
		while (screen.load(0) != 3) {
		}
		screen.enterState();
	}

	private int key(int code) {
		return Program.frame(screen, code, true);
	}

	private int release(int code) {
		return Program.frame(screen, code, false);
	}

	private int frame() {
		return Program.frame(screen, 0, false);
	}

	private int menuKey(int code) {
		return Program.poll(screen, code);
	}

	private int firstFreeCell() {
		int cell = 0;
		while (Sudoku.board[cell / 9][cell % 9] != 0) {
			cell++;
		}
		return cell;
	}

	private void moveTo(int cell) {
		for (int i = 0; i < cell % 9; i++) {
			// -4 steps one column right and -2 one row down; the cursor is taken to start at (0,
			// 0).
			key(-4);
		}
		for (int i = 0; i < cell / 9; i++) {
			key(-2);
		}
	}

	@Test
	public void digitsAreChosenConfirmedCancelledAndClearedOnFreeCellsOnly() {
		play(22, 3, 0);
		int cell = firstFreeCell();
		int row = cell / 9, col = cell % 9;
		moveTo(cell);
		// OK on a free cell enters 1; two steps right and OK make it 3.
		key(-5);
		assertEquals(1, Sudoku.board[row][col]);
		key(-4);
		key(-4);
		key(-5);
		assertEquals(3, Sudoku.board[row][col]);
		key(-5);
		key(-3);
		key(48);
		assertEquals("0 cancels the choice", 3, Sudoku.board[row][col]);
		key(-7);
		assertEquals("the right soft key clears", 0, Sudoku.board[row][col]);

		int given = 0;
		// Note 2 marks a given cell; the loop finds one in the same row, and the cursor then walks
		// to it.
		while (Sudoku.getNote(row, given) != 2) {
			given++;
		}
		for (; col != given; col += given < col ? -1 : 1) {
			key(given < col ? -3 : -4);
		}
		byte value = Sudoku.board[row][col];
		key(-5);
		key(-4);
		key(-7);
		assertEquals("a given cell stays", value, Sudoku.board[row][col]);
	}

	@Test
	public void solvingEarnsCoinsMarksThePuzzleRecordsTheTimeAndShowsTheResult() {
		// Each row is {variant, puzzle, difficulty, game, solved slot, result of OK, title
		// string}; the slot is difficulty * 75 + puzzle, so medium puzzle 4 uses 79.
		int[][] games = { { 22, 4, 1, 0, 75 + 4, 24, 43 }, { 100, 7, 2, 1, 150 + 7, 102, 44 } };
		for (int g = 0; g < games.length; g++) {
			play(games[g][0], games[g][1], games[g][2]);
			int coins = Sudoku.coins;
			int last = 80;
			// The last empty cell is found from the end, and every cell before it is set to its
			// solution, so entering that one digit solves the grid.
			while (Sudoku.board[last / 9][last % 9] != 0) {
				last--;
			}
			for (int cell = 0; cell < last; cell++) {
				Sudoku.setCell(cell / 9, cell % 9, Sudoku.givens[cell / 9][cell % 9]);
			}
			moveTo(last);
			key(-5);
			for (int i = 1; i < Sudoku.givens[last / 9][last % 9]; i++) {
				key(-4);
			}
			key(-5);
			assertEquals(1, key(0));
			// Solving pays difficulty + 1 coins: 2 for the medium game and 3 for the hard one.
			assertEquals(coins + games[g][2] + 1, Sudoku.coins);
			assertEquals(1, Sudoku.solvedPuzzles[games[g][3]][0][games[g][4]]);
			assertEquals(-1, GameData.savedGameProfiles[games[g][3]]);
			assertEquals(0, GameData.highScores[games[g][3]][games[g][2]][0]);
			assertTrue(GameData.highScores[games[g][3]][games[g][2]][1] < 86400);
			assertEquals(games[g][5], key(-5));
			String title = GfxUtil.getGameFont().stringOf(games[g][6]);
			// Only the title's first line is compared, because the rest of the pending text
			// carries filled-in results such as the coin count.
			assertEquals(title.substring(0, title.indexOf('\n')), GfxUtil.getGameFont().toStr(Sudoku.pendingText).substring(0, title.indexOf('\n')));
			assertTrue(GfxUtil.getGameFont().toStr(Sudoku.pendingText).indexOf("Coins: +" + (games[g][2] + 1)) > 0);
		}
	}

	@Test
	public void hintsCostCoinsRevealCellsAndAreStruckWhenUnaffordable() {
		play(22, 0, 0);
		int empty = countEmpty();
		// Releasing -6 opens the game menu; one step down and two OKs choose and apply the hint
		// that reveals cells.
		release(-6);
		menuKey(-2);
		menuKey(-5);
		release(-5);
		assertEquals(9, Sudoku.coins);
		for (int i = 0; i < 15; i++) {
			frame();
		}
		int revealed = 0;
		for (int cell = 0; cell < 81; cell++) {
			if (Sudoku.getNote(cell / 9, cell % 9) == 4) {
				revealed++;
				assertEquals(Sudoku.givens[cell / 9][cell % 9], Sudoku.board[cell / 9][cell % 9]);
			}
		}
		assertEquals(2, revealed);

		int cell = firstFreeCell();
		// Two steps down pick the hint that fills a chosen cell, 2 coins here; OK on the first
		// free cell then fills it.
		release(-6);
		menuKey(-2);
		menuKey(-2);
		menuKey(-5);
		release(-5);
		assertEquals(7, Sudoku.coins);
		moveTo(cell);
		release(-5);
		assertEquals(Sudoku.givens[cell / 9][cell % 9], Sudoku.board[cell / 9][cell % 9]);
		assertEquals(4, Sudoku.getNote(cell / 9, cell % 9));

		// With 1 coin, item 1 stays unmarked and item 2 is marked as unaffordable; choosing it
		// leaves the screen in state 1 and takes nothing.
		Sudoku.coins = 1;
		release(-6);
		assertEquals(0, menuMarked(1));
		assertEquals(1, menuMarked(2));
		menuKey(-2);
		menuKey(-2);
		menuKey(-5);
		assertEquals("an unaffordable hint is not opened", 1, stateOf());
		assertEquals(1, Sudoku.coins);
		// Three cells were filled in all: two by the first hint and one by the second.
		assertEquals(empty - 3, countEmpty());
	}

	@Test
	public void aRestartOnTheSameScreenSetsUpItsNewStage() throws Exception {
		play(22, 3, 0);
		// the pause menu's Restart hands the same screen a new game
		while (screen.load(0) != 3) {
		}
		java.lang.reflect.Field stage = Sudoku.class.getDeclaredField("stage");
		stage.setAccessible(true);
		assertEquals(Sudoku.turnCounter, stage.getInt(null) >> 1);
	}

	private int menuMarked(int item) {
		try {
			java.lang.reflect.Field menu = Sudoku.class.getDeclaredField("mainMenu");
			menu.setAccessible(true);
			return ((MainMenu) menu.get(null)).itemMarked[item];
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private int stateOf() {
		try {
			java.lang.reflect.Field state = SudokuScreen.class.getDeclaredField("state");
			state.setAccessible(true);
			return state.getInt(screen);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private int countEmpty() {
		int empty = 0;
		for (int cell = 0; cell < 81; cell++) {
			empty += Sudoku.board[cell / 9][cell % 9] == 0 ? 1 : 0;
		}
		return empty;
	}
}
