/*
 * Starts the MIDlet and, on the first-run intro, chooses the second language (down, then select)
 * and answers no to sound. It then checks that the choices are stored in one record store, and
 * that item 7 of the loaded strings, read through the game font, is "Jouer".
 */
package com.DalleNex;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The MIDlet as the start command runs it, driven by keys. */
public class DalleNexTest {

	@Test
	public void firstRunAsksLanguageAndSoundThenOpensTheMainMenu() throws Exception {
		MIDlet midlet = EmulatorRunner.startMidlet();
		EmulatorRunner.waitForScene("IntroScreen", 1);
		assertEquals("com.DalleNex.GameCanvas", Display.getDisplay(midlet).getCurrent().getClass().getName());
		EmulatorRunner.press(-2);
		EmulatorRunner.press(-5);
		EmulatorRunner.waitForScene("IntroScreen", 2);
		assertEquals(Integer.valueOf(1), EmulatorRunner.field("GameController", "language"));
		EmulatorRunner.press(-6);
		EmulatorRunner.waitForScene("MenuScene", 22);
		assertEquals(Boolean.FALSE, EmulatorRunner.field("GameController", "soundOn"));
		assertEquals(1, RecordStore.listRecordStores().length);
		EmulatorRunner.press(-5);
		EmulatorRunner.waitForScene("MenuScene", 0);
		String[] strings = (String[]) EmulatorRunner.field("GameController", "strings");
		Object font = EmulatorRunner.field("GfxUtil", "gameFont");
		assertEquals("Jouer", font.getClass().getMethod("toStr", char[].class).invoke(font, strings[7].toCharArray()));
	}
}
