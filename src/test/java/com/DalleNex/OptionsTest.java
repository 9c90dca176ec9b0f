/*
 * Turns music on and picks language 4 in Options, then quits through the confirm screen. It starts
 * the MIDlet again and reads GameController's restored fields.
 */
package com.DalleNex;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Options: music on, another language; both are saved and come back at the next start. */
public class OptionsTest {

	@Test
	public void soundAndLanguageAreSavedOnQuitAndRestoredAtTheNextStart() throws Exception {
		EmulatorRunner.toMainMenu();
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		EmulatorRunner.choose(3);
		EmulatorRunner.waitForScene("MenuScene", 1);
		EmulatorRunner.choose(0);
		EmulatorRunner.waitFor(EmulatorRunner.type("GameController"), "soundOn", Boolean.TRUE);
		Object[] tracks = (Object[]) EmulatorRunner.field("ResourceLoader", "tracks");
		// tracks[0] may still be null when soundOn turns true, so it is polled up to 100 times,
		// 100 ms apart, before the test waits for its state to reach 2.
		for (int i = 0; i < 100 && tracks[0] == null; i++) {
			Thread.sleep(100);
		}
		EmulatorRunner.waitFor(tracks[0], "state", Integer.valueOf(2));
		EmulatorRunner.choose(1);
		EmulatorRunner.waitForScene("MenuScene", 6);
		// Choosing a language leaves the list on screen, so two backs are needed to reach the main
		// menu.
		EmulatorRunner.choose(4);
		EmulatorRunner.waitForScene("MenuScene", 6);
		EmulatorRunner.press(-6);
		EmulatorRunner.waitForScene("MenuScene", 1);
		EmulatorRunner.press(-6);
		EmulatorRunner.waitForScene("MenuScene", 0);
		EmulatorRunner.choose(6);
		EmulatorRunner.waitForScene("MenuScene", 5);
		EmulatorRunner.press(-5);
		// controller turning null is the sign that the MIDlet has quit.
		EmulatorRunner.waitFor(midlet, "controller", null);

		EmulatorRunner.startMidlet();
		EmulatorRunner.waitForScene("IntroScreen", 2);
		assertEquals(Integer.valueOf(4), EmulatorRunner.field("GameController", "language"));
		assertEquals(Boolean.TRUE, EmulatorRunner.field("GameController", "soundOn"));
	}
}
