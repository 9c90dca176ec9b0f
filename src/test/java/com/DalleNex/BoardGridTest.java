/*
 * Builds a BoardGrid over 30 cells with a three-tile atlas of solid colours (plain, cursor,
 * solved), lays it out as pages of 3 x 2 cells, and checks paging and wrapping by reading single
 * pixels of a painted frame. A cell with first value 1 paints the cursor tile and one with second
 * value 2 the solved tile, so move keeps that value on the cell cursorIndex names.
 */
package com.DalleNex;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The puzzle-pick grid: 30 puzzles, pages of 3 x 2 cells of 10 x 10 pixels. */
@RunWith(EmulatorRunner.class)
public class BoardGridTest {
	private static final int PLAIN = 0xFFFF0000, CURSOR = 0xFF00FF00, SOLVED = 0xFF0000FF, EMPTY = 0xFFFFFFFF;
	private BoardGrid grid;

	@Before
	public void grid() {
		Program.start();
		// Three 10 x 10 squares side by side; TileSet(tiles, 3, 1) cuts them as three tiles in one
		// row.
		Image tiles = Image.createImage(30, 10);
		Graphics g = tiles.getGraphics();
		int[] colours = { PLAIN, CURSOR, SOLVED };
		for (int i = 0; i < 3; i++) {
			g.setColor(colours[i]);
			g.fillRect(i * 10, 0, 10, 10);
		}
		grid = new BoardGrid(0, 30, 1, 0, 0, 50, 50, 10, 10);
		grid.tiles = new TileSet(tiles, 3, 1);
		grid.font = GfxUtil.getGameFont();
		grid.labels = new String[30];
		grid.grid = new int[30][1];
		for (int i = 0; i < 30; i++) {
			grid.labels[i] = "";
		}
		// A 30 x 20 area fits 3 x 2 cells of 10 pixels, so each page shows six of the 30 cells.
		grid.layout(0, 0, 30, 20);
	}

	private int[] paint() {
		// The 40 x 30 frame is wider than the 30-pixel board, so x = 35 must stay EMPTY.
		Image screen = Image.createImage(40, 30);
		Graphics g = screen.getGraphics();
		g.setColor(EMPTY);
		g.fillRect(0, 0, 40, 30);
		grid.paint(g);
		int[] pixels = new int[4];
		// top left, top middle, bottom middle cell, and right of the board
		screen.getRGB(pixels, 0, 1, 5, 5, 1, 1);
		screen.getRGB(pixels, 1, 1, 15, 5, 1, 1);
		screen.getRGB(pixels, 2, 1, 15, 15, 1, 1);
		screen.getRGB(pixels, 3, 1, 35, 5, 1, 1);
		return pixels;
	}

	private void move(int key) {
		grid.grid[grid.cursorIndex][0] = 0;
		grid.moveCursor(key);
		grid.grid[grid.cursorIndex][0] = 1;
	}

	@Test
	public void paintsTheCursorAndSolvedMarksOfThePage() {
		grid.grid[1][0] = 1;
		grid.grid[4] = new int[] { 0, 2 };
		int[] pixels = paint();
		assertEquals(PLAIN, pixels[0]);
		assertEquals(CURSOR, pixels[1]);
		assertEquals(SOLVED, pixels[2]);
		assertEquals(EMPTY, pixels[3]);
	}

	@Test
	public void rightFromTheLastColumnTurnsToTheNextPage() {
		// From cell 2, the top right, moving right opens page two at its first cell, 6; cell 10 is
		// that page's bottom middle.
		grid.setCursor(2);
		move(-4);
		assertEquals(6, grid.cursorIndex);
		grid.grid[10] = new int[] { 0, 2 };
		int[] pixels = paint();
		assertEquals(CURSOR, pixels[0]);
		assertEquals(SOLVED, pixels[2]);
	}

	@Test
	public void leftFromTheFirstCellWrapsToTheLastPage() {
		// Left from cell 0 goes to the top right of the last page (24 to 29), cell 26; cell 28 is
		// that page's bottom middle.
		move(-3);
		assertEquals(26, grid.cursorIndex);
		grid.grid[28] = new int[] { 0, 2 };
		int[] pixels = paint();
		assertEquals(PLAIN, pixels[0]);
		assertEquals(SOLVED, pixels[2]);
	}

	@Test
	public void theCursorIndexNamesTheCellItStandsOnInEitherMode() {
		grid.setCursor(2);
		grid.setCursor(0);
		assertEquals(0, grid.cursorIndex);
		move(-4);
		assertEquals(1, grid.cursorIndex);
		// 20 cells: the last page holds 2, fewer than a row
		BoardGrid shortPage = new BoardGrid(0, 20, 1, 0, 0, 50, 50, 10, 10);
		shortPage.layout(0, 0, 30, 20);
		// The last page holds only cells 18 and 19, so the wrap stops on 19.
		shortPage.moveCursor(-3);
		assertEquals(19, shortPage.cursorIndex);
		// mode 0: a window of 3 x 2 cells over 5 columns and 6 rows
		BoardGrid wide = new BoardGrid(0, 5, 6, 0, 0, 50, 50, 10, 10);
		wide.gridMode = 0;
		wide.layout(0, 0, 30, 20);
		wide.moveCursor(-2);
		wide.moveCursor(-4);
		assertEquals(6, wide.cursorIndex);
		// Laying out again keeps the cursor on 6, so right then gives 7.
		wide.layout(0, 0, 30, 20);
		wide.moveCursor(-4);
		assertEquals(7, wide.cursorIndex);
	}
}
