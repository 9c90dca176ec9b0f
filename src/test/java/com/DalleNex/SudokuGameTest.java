/*
 * Calls SudokuGame's static formatText and slot helpers directly, once Program.start has loaded
 * the font.
 */
package com.DalleNex;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The shared game rules of another copy (SudokuGame): texts and the solved marks of the puzzle slots. */
@RunWith(EmulatorRunner.class)
public class SudokuGameTest {

	@Before
	public void program() {
		Program.start();
	}

	@Test
	public void formatTextFillsTwoPlaceholdersSideBySide() {
		BitmapFont font = GfxUtil.getGameFont();
		// The two [a placeholders take 1 and 2 and print them side by side as 12, and [h turns 65
		// seconds into 01:05.
		char[] text = SudokuGame.formatText(font, font.toChars("[a[a:[h"), new int[] { 1, 2, 65 }, 0, null, null);
		assertEquals("12:01:05", font.toStr(text));
	}

	@Test
	public void clearingASlotClearsTheMarksOfEveryLevel() {
		SudokuGame.currentGame = 1;
		SudokuGame.solvedPuzzles[1][2][75] = 1;
		SudokuGame.solvedPuzzles[1][2][150 + 49] = 1;
		SudokuGame.clearSlots(2);
		// Slot 75 is medium's slot 0 and 199 is hard's slot 49, so both lookups return the slot
		// they start from.
		assertEquals(0, SudokuGame.findFreeSlot(0, 1, 2));
		assertEquals(49, SudokuGame.findFreeSlot(49, 2, 2));
	}
}
