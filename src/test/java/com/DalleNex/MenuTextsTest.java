/*
 * Walks the running MIDlet's main menu to About, Help and the high-score list, waiting for each
 * MenuScene state before reading its message text and backing out as a user would.
 */
package com.DalleNex;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** About, Help and High scores from the main menu. */
public class MenuTextsTest {

	@Test
	public void aboutHelpAndHighScoresShowTheirTexts() throws Exception {
		EmulatorRunner.toMainMenu();
		EmulatorRunner.choose(5);
		EmulatorRunner.waitForScene("MenuScene", 4);
		String about = EmulatorRunner.messageText();
		assertTrue(about, about.startsWith("DalleNex\nV1.0.0\n\nA sudoku game"));
		EmulatorRunner.press(-5);
		EmulatorRunner.waitForScene("MenuScene", 0);

		// Item 4 opens a submenu whose first item is Help; OK returns to that submenu, and back
		// returns to the main menu.
		EmulatorRunner.choose(4);
		EmulatorRunner.waitForScene("MenuScene", 2);
		EmulatorRunner.choose(0);
		EmulatorRunner.waitForScene("MenuScene", 21);
		String help = EmulatorRunner.messageText();
		assertTrue(help, help.indexOf("choose with OK.\nThe left soft key opens the game menu") > 0);
		EmulatorRunner.press(-5);
		EmulatorRunner.waitForScene("MenuScene", 2);
		EmulatorRunner.press(-6);
		EmulatorRunner.waitForScene("MenuScene", 0);

		// High scores also go through a submenu, and a fresh start shows no score at any level.
		EmulatorRunner.choose(2);
		EmulatorRunner.waitForScene("MenuScene", 3);
		EmulatorRunner.choose(2);
		EmulatorRunner.waitForScene("MenuScene", 40);
		String scores = EmulatorRunner.messageText();
		assertTrue(scores, scores.startsWith("Easy\nNo score yet\n\nMedium\nNo score yet"));
	}
}
