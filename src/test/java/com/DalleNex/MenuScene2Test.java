package com.DalleNex;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The menu scene of a touch-screen copy. */
@RunWith(EmulatorRunner.class)
public class MenuScene2Test {

	private static Field field(String name) throws Exception {
		Field field = MenuScene2.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	@Test
	public void backFromGameBsPuzzleGridReturnsToItsDifficultyList() throws Exception {
		Program.start();
		GameData.clearCounters();
		MenuScene2 menu = new MenuScene2();
		menu.load(0);
		GameData.currentProfile = 0;
		// The running program's packs hold no cell tiles under this copy's id, so the cells take 30x30
		field("cellWidth").setInt(menu, 30);
		field("cellHeight").setInt(menu, 30);
		field("currentScreen").setInt(menu, 39);
		menu.enterState();
		assertEquals(1, Program.poll(menu, -6));
		assertEquals(38, field("currentScreen").getInt(menu));
	}
}
