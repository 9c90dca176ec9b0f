/*
 * Drives MenuScene directly. open builds a fresh scene, forces its private state by reflection and
 * enters it, and key polls each key through Program so the menu reads it as GameController would
 * report it.
 */
package com.DalleNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The menus: profiles and the high-score lists. */
@RunWith(EmulatorRunner.class)
public class MenuSceneTest {
	private MenuScene menu;

	@Before
	public void program() {
		Program.start();
		GameData.currentProfile = -1;
		GameData.clearCounters();
	}

	/** The menu scene GameScreen hosts, put in one of its states. */
	private void open(int state) throws Exception {
		menu = new MenuScene();
		menu.load(0);
		GameData.currentProfile = 0;
		Field field = MenuScene.class.getDeclaredField("state");
		field.setAccessible(true);
		field.setInt(menu, state);
		menu.enterState();
	}

	private int key(int code) {
		return Program.poll(menu, code);
	}

	private String messageText() {
		return GfxUtil.getGameFont().toStr(Sudoku.messagePanel.getLabel().text);
	}

	@Test
	public void aProfileIsRenamedLetterByLetterAndResetToItsFirstState() throws Exception {
		open(11);
		key(-2);
		key(-4);
		key(-1);
		key(-6);
		assertEquals("back drops the edit", "Player 1", GameData.names[0]);
		// The same three moves, ended with OK instead of back, save the edited name.
		open(11);
		key(-2);
		key(-4);
		key(-1);
		key(-5);
		assertEquals("Qkayer 1", GameData.names[0]);

		// Profile 0's marks in two difficulty ranges, 50 coins and a saved game of mode 1 are set
		// so that state 13's reset can be seen to clear each one, leaving 10 coins.
		Sudoku.solvedPuzzles[2][0][5] = 1;
		Sudoku.solvedPuzzles[2][0][75 + 5] = 1;
		Sudoku.coins = 50;
		GameData.savedGameProfiles[1] = 0;
		open(13);
		key(-5);
		assertEquals(0, Sudoku.solvedPuzzles[2][0][5]);
		assertEquals("a medium mark too", 0, Sudoku.solvedPuzzles[2][0][75 + 5]);
		assertEquals(10, Sudoku.coins);
		assertEquals(-1, GameData.savedGameProfiles[1]);
	}

	@Test
	public void highScoresListEachLevelsTimesWithTheirProfileNames() throws Exception {
		open(3);
		// Mode 1, difficulty 1, first entry: profile 1 with 100 seconds, listed as "Player 2 :
		// 01:40".
		GameData.highScores[1][1][0] = 1;
		GameData.highScores[1][1][1] = 100;
		key(-2);
		key(-5);
		String text = messageText();
		assertTrue(text, text.indexOf("Player 2 : 01:40") > 0);
		assertTrue(text, text.startsWith("Easy\nNo score yet\n"));
	}
}
