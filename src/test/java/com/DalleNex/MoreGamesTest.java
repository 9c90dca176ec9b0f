package com.DalleNex;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** "More games" opens the link named in the suite's properties, then the MIDlet quits. */
public class MoreGamesTest {

	@Test
	public void moreGamesOpensTheLinkAndQuits() throws Exception {
		EmulatorRunner.toMainMenu();
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		EmulatorRunner.choose(1);
		EmulatorRunner.waitForScene("IntroScreen", 10);
		EmulatorRunner.press(-5);
		// The MIDlet's controller field going null marks that it has quit.
		EmulatorRunner.waitFor(midlet, "controller", null);
		// platformRequest stored this URL, read from the suite's properties.
		assertEquals("http://localhost/", EmulatorRunner.requestedUrl);
	}
}
