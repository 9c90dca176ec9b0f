/*
 * Drives game C's InfoScreen directly, as GameController would: each test resets the program,
 * counters and boards, loads a puzzle through play, writes a board into Sudoku and feeds keys
 * through Program. Blocks are put out of place by writing the solution with block (0, 0) turned.
 * The private blockStates array is read by reflection to see which blocks the screen judges in
 * place. The hard-mode test pins both random seeds first so the hidden cells repeat from run to
 * run.
 */
package com.DalleNex;

import static org.junit.Assert.assertArrayEquals;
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
		GameData.currentProfile = 0;
		GameData.clearCounters();
		Sudoku.resetAll();
		Sudoku.currentGame = 2;
	}

	/** Loads game C as GameScreen does, for puzzle number (MenuScene.gameCPuzzle) and difficulty. */
	private InfoScreen play(int number, int difficulty) {
		Sudoku.selectedPuzzle = number;
		Sudoku.selectedDifficulty = difficulty;
		InfoScreen screen = new InfoScreen();
		// load is called until it returns 3, which the tests take as loading done; the empty body
		// only repeats the call.
		while (screen.load(0) != 3) {
		}
		screen.enterState();
		if (difficulty == 2) {
			// the hard intro text, acknowledged with OK
			screen.keyReleased(-5);
			screen.tick();
			screen.applyNextState();
			screen.enterState();
		}
		return screen;
	}

	/** Turns block (0, 0) of the solution a quarter clockwise, the way a turn in the game does. */
	private void solutionWithFirstBlockTurned() {
		for (int cell = 0; cell < 81; cell++) {
			int r = cell / 9, c = cell % 9;
			// Block cells take givens[2 - c][r], so (0, 2) gets givens[0][0] and (0, 0) gets
			// givens[2][0], the block turned a quarter clockwise; every other cell keeps its
			// solution digit.
			Sudoku.setCell(r, c, r < 3 && c < 3 ? Sudoku.givens[2 - c][r] : Sudoku.givens[r][c]);
		}
	}

	private boolean firstBlockSolved() {
		for (int cell = 0; cell < 9; cell++) {
			if (Sudoku.board[cell / 3][cell % 3] != Sudoku.givens[cell / 3][cell % 3]) {
				return false;
			}
		}
		return true;
	}

	private byte[][] blockStates(InfoScreen screen) throws Exception {
		Field states = InfoScreen.class.getDeclaredField("blockStates");
		states.setAccessible(true);
		return (byte[][]) states.get(screen);
	}

	@Test
	public void okTurnsTheBlockAndEasyMarksTheRowsAndColumnsThatFit() throws Exception {
		InfoScreen screen = play(7, 0);
		solutionWithFirstBlockTurned();
		// OK turns the block again, and the six idle frames are what the test allows for the turn
		// to finish before the board is read.
		Program.frame(screen, -5, false);
		for (int i = 0; i < 6; i++) {
			Program.frame(screen, 0, false);
		}
		assertEquals("a second quarter turn", Sudoku.givens[2][2], Sudoku.board[0][0]);
		assertEquals(0, blockStates(screen)[0][0]);
		assertEquals(31, blockStates(screen)[1][1]);
		assertEquals(31, blockStates(screen)[0][1]);
		// Two more turns make four in all and bring the block back to the solution, so the next
		// frame returns 1 and easy puzzle 7 is marked at slot 7.
		for (int turn = 0; turn < 2; turn++) {
			Program.frame(screen, -5, false);
			for (int i = 0; i < 6; i++) {
				Program.frame(screen, 0, false);
			}
		}
		assertTrue(firstBlockSolved());
		assertEquals(1, Program.frame(screen, 0, false));
		assertEquals(1, Sudoku.solvedPuzzles[2][0][7]);
		assertEquals(31, blockStates(screen)[0][0]);
	}

	@Test
	public void hintsShowTwoBlocksAndSolveAChosenBlockForCoins() throws Exception {
		InfoScreen screen = play(8, 1);
		solutionWithFirstBlockTurned();
		byte[][] before = new byte[9][];
		for (int r = 0; r < 9; r++) {
			before[r] = (byte[]) Sudoku.board[r].clone();
		}
		Program.frame(screen, -6, false);
		Program.poll(screen, -2);
		Program.poll(screen, -5);
		Program.frame(screen, -5, false);
		assertEquals(8, Sudoku.coins);
		// Two hundred idle frames let the tour run out; the board must then equal the copy taken
		// before, so showing blocks leaves no turn behind.
		for (int i = 0; i < 200; i++) {
			Program.frame(screen, 0, false);
		}
		for (int r = 0; r < 9; r++) {
			assertArrayEquals("the tour turns its blocks back", before[r], Sudoku.board[r]);
		}

		// Two steps down pick the hint that solves a block, which costs 3 coins here (8 down to
		// 5); the next OK applies it to block (0, 0), the turned one.
		Program.frame(screen, -6, false);
		Program.poll(screen, -2);
		Program.poll(screen, -2);
		Program.poll(screen, -5);
		Program.frame(screen, -5, false);
		assertEquals(5, Sudoku.coins);
		Program.frame(screen, -5, false);
		for (int i = 0; i < 30; i++) {
			Program.frame(screen, 0, false);
		}
		assertTrue(firstBlockSolved());
		assertEquals(30, blockStates(screen)[0][0]);
	}

	@Test
	public void aRestartOnTheSameScreenSetsUpItsNewStage() throws Exception {
		InfoScreen screen = play(8, 1);
		while (screen.load(0) != 3) {
		}
		Field stage = Sudoku.class.getDeclaredField("stage");
		stage.setAccessible(true);
		assertEquals(Sudoku.turnCounter, stage.getInt(null) >> 1);
	}

	@Test
	public void hardRunsOutAfterTenMinutes() {
		InfoScreen screen = play(110, 2);
		// The loop counts 601 * 15 = 9015 frames: every frame before the last returns 0, and the
		// 9015th returns 1 to end the game.
		for (int i = 0; i < 601 * 15 - 1; i++) {
			assertEquals(0, Program.frame(screen, 0, false));
		}
		assertEquals(1, Program.frame(screen, 0, false));
		assertEquals(-1, GameData.savedGameProfiles[2]);
		assertEquals(202, Program.frame(screen, -5, true));
		assertEquals(GfxUtil.getGameFont().stringOf(46), GfxUtil.getGameFont().toStr(Sudoku.pendingText));
	}

	@Test
	public void loadsThePuzzleOfItsNumberAndMarksItSolvedInEachRange() {
		byte[] puzzles = ResourceReader.loadBytes(56, 45);
		// Each row is {puzzle number, difficulty, solved slot}. A slot is difficulty * 75 plus the
		// offset inside that difficulty's numbers, so medium 50 is 75 + (50 - 30) and hard 120 is
		// 150 + (120 - 100).
		int[][] cases = { { 5, 0, 5 }, { 50, 1, 20 + 75 }, { 120, 2, 20 + 150 } };
		for (int i = 0; i < cases.length; i++) {
			InfoScreen screen = play(cases[i][0], cases[i][1]);
			for (int cell = 0; cell < 81; cell++) {
				assertEquals("puzzle " + cases[i][0], puzzles[cases[i][0] * 83 + cell] - '0', Sudoku.givens[cell / 9][cell % 9]);
				Sudoku.setCell(cell / 9, cell % 9, Sudoku.givens[cell / 9][cell % 9]);
			}
			screen.tick();
			assertEquals("puzzle " + cases[i][0], 1, Sudoku.solvedPuzzles[2][0][cases[i][2]]);
		}
	}

	@Test
	public void hardHidesTwoCellsOfEveryBlockButNeverItsCentre() throws Exception {
		String[] seeds = { "seedA", "seedB" };
		for (int i = 0; i < seeds.length; i++) {
			Field seed = GfxUtil.class.getDeclaredField(seeds[i]);
			seed.setAccessible(true);
			seed.setInt(null, 1234 + 5678 * i);
		}
		for (int game = 0; game < 20; game++) {
			play(100 + game, 2);
			for (int block = 0; block < 9; block++) {
				int hidden = 0;
				for (int cell = 0; cell < 9; cell++) {
					// A note of 0 marks a hidden cell; each block must have exactly two, and its
					// centre cell (1, 1) is never one of them.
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
