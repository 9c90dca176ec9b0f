/*
 * Checks key movement in GridNavigator by building grids of 10 x 10 pixel cells, setting a
 * viewport and reading the selected index after each handleInput call.
 */
package com.DalleNex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The touch grid GridNavigator, moved by keys over cells of 10 x 10 pixels. */
@RunWith(EmulatorRunner.class)
public class GridNavigatorTest {

	@Test
	public void pagesOfThreeByTwoOverTwentyCells() {
		GridNavigator grid = new GridNavigator(0, 20, 1, 0, 0, 50, 50, 10, 10);
		grid.setViewport(0, 0, 30, 20);
		// the last page holds cells 18 and 19 only
		grid.handleInput(-3);
		// Left from cell 0 wraps to 19, the last of the 20 cells, not to the end of a full page of
		// six.
		assertEquals(19, grid.selected);
		grid.select(0);
		grid.handleInput(-4);
		assertEquals(1, grid.selected);
	}

	@Test
	public void layoutZeroCountsCellsByTheFullGridRow() {
		GridNavigator grid = new GridNavigator(0, 9, 9, 0, 0, 50, 50, 10, 10);
		grid.layoutType = 0;
		grid.setViewport(0, 0, 40, 40);
		// With layout 0 a down step goes from 0 to 9, a whole grid row of 9, not the 4 cells a
		// 40-pixel viewport is wide.
		grid.handleInput(-2);
		assertEquals(9, grid.selected);
		grid.select(10);
		grid.handleInput(-4);
		assertEquals(11, grid.selected);
		grid.setViewport(0, 0, 40, 40);
		grid.handleInput(0);
		assertEquals(11, grid.selected);
		grid.active = false;
		grid.handleInput(0);
		assertEquals(11, grid.selected);
	}
}
