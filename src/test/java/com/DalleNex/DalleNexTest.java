package com.DalleNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class DalleNexTest {

	@Test
	public void midletStartsTheControllerAndItsFrameLoop() throws Exception {
		MIDlet midlet = EmulatorRunner.startMidlet();
		assertEquals("com.DalleNex.DalleNex", midlet.getClass().getName());
		Thread.sleep(1500);
		assertEquals("com.DalleNex.GameCanvas", Display.getDisplay(midlet).getCurrent().getClass().getName());
		assertTrue(((Integer) EmulatorRunner.field("GameController", "frameCount")).intValue() > 5);
	}
}
