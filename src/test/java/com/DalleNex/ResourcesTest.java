/*
 * Reads the built resource packs back through ResourceReader, TileSet, BitmapFont, MediaTrack and
 * ResourceLoader. It checks that every image, tile set, puzzle record, music track and dictionary
 * the tables and tests name loads and holds usable data. The cache is enabled again before each
 * test. The puzzle test also checks that generatePuzzle keeps its givens consistent with a valid
 * solution.
 */
package com.DalleNex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** What the build made, read back by the program's own readers. */
@RunWith(EmulatorRunner.class)
public class ResourcesTest {
	/** Every image the code loads: {pack, first id, last id}. */
	private static final int[][] IMAGES = { { 1, 4, 7 }, { 11, 13, 33 }, { 13, 34, 35 }, { 15, 36, 42 }, { 20, 43, 48 }, { 25, 51, 55 },
			{ 45, 58, 60 }, { 46, 64, 67 }, { 47, 70, 73 }, { 48, 76, 79 } };
	/** Every tile-data entry: {data id, atlas id (-1: data only), pack, tiles the code indexes}. */
	private static final int[][] TILES = { { 3, 7, 1, 2 }, { 9, 31, 11, 7 }, { 10, 13, 11, 8 }, { 11, 20, 11, 3 }, { 12, 23, 11, 3 },
			{ 49, -1, 25, 10 }, { 50, 54, 25, 32 }, { 57, 60, 45, 1 }, { 61, -1, 46, 8 }, { 62, 66, 46, 1 }, { 63, 67, 46, 1 },
			{ 68, -1, 47, 9 }, { 69, 73, 47, 1 }, { 74, -1, 48, 9 }, { 75, 79, 48, 1 } };

	@Before
	public void cache() {
		ResourceReader.enableCache(0);
	}

	@Test
	public void everyPackEntryTheCodeAsksForLoads() {
		for (int i = 0; i < IMAGES.length; i++) {
			for (int id = IMAGES[i][1]; id <= IMAGES[i][2]; id++) {
				Image image = ResourceReader.loadImage(id, IMAGES[i][0]);
				assertNotNull("image " + id, image);
				assertTrue("image " + id, image.getWidth() > 0 && image.getHeight() > 0);
			}
		}
		for (int i = 0; i < TILES.length; i++) {
			// Entries with atlas -1 are built from data alone; tileCount must reach every tile the
			// code indexes, and data-only sets must report tileWidth for tile 0.
			TileSet tiles = TILES[i][1] == -1 ? new TileSet(TILES[i][0], null, TILES[i][2], false) : new TileSet(TILES[i][0], TILES[i][1], TILES[i][2]);
			assertTrue("tile data " + TILES[i][0], tiles.tileCount >= TILES[i][3]);
			if (TILES[i][1] == -1) {
				assertEquals("tile data " + TILES[i][0], tiles.tileWidth, tiles.getTileWidth(0));
			}
		}
		// Equal frames: the kerning icons, the name-editor decor and the timer digits.
		assertEquals(0, ResourceReader.loadImage(30, 11).getWidth() % 8);
		assertEquals(0, ResourceReader.loadImage(24, 11).getWidth() % 4);
		assertEquals(0, ResourceReader.loadImage(59, 45).getWidth() % 11);
		// Entry 56 of pack 45 holds the puzzle records: 24900 bytes, or 300 records of 83.
		assertEquals(24900, ResourceReader.loadBytes(56, 45).length);
		for (int i = 0; i < Sudoku.musicIds.length; i++) {
			// Every music entry must start with the standard MIDI file header.
			assertEquals("MThd", new String(ResourceReader.loadBytes(Sudoku.musicIds[i]), 0, 4));
		}
	}

	@Test
	public void bothMusicTracksPlay() {
		for (int i = 0; i < Sudoku.musicIds.length; i++) {
			MediaTrack track = MediaTrack.create(Sudoku.musicIds[i]);
			track.play();
			assertEquals(2, track.getStatus());
			track.release();
		}
	}

	@Test
	public void aTrackThatFailsToPlayLeavesTheLoaderFreeForTheNext() throws Exception {
		// no entry 99 in data.res: the track has no data and every play fails
		ResourceLoader.setTrackIds(new int[] { 99, Sudoku.musicIds[0] });
		GameController.soundOn = true;
		ResourceLoader.playTrack(0, -1);
		// Waits up to 5 seconds for track 0 to exist and report -1, then retries track 1 every 200
		// ms until it plays.
		for (int i = 0; i < 50 && (ResourceLoader.getTracks()[0] == null || ResourceLoader.getTracks()[0].getStatus() != -1); i++) {
			Thread.sleep(100);
		}
		for (int i = 0; i < 50 && !ResourceLoader.isPlaying(1); i++) {
			ResourceLoader.playTrack(1, -1);
			Thread.sleep(200);
		}
		assertTrue(ResourceLoader.isPlaying(1));
		ResourceLoader.getTracks()[0].release();
	}

	@Test
	public void fontAndEveryDictionaryLoad() {
		GfxUtil.init(null);
		BitmapFont font = GfxUtil.getGameFont();
		assertTrue(font.getLineHeight() > 0);
		// Glyph codes 0 and 1 print as a space and a line break.
		assertEquals(" \n", font.toStr(new char[] { 0, 1 }));
		String alphabet = " ABCDEFGHIJKLNMOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789[:/-.V";
		assertEquals(alphabet, font.toStr(font.toChars(alphabet)));
		for (int language = 0; language < GameController.LANGUAGES.length; language++) {
			GfxUtil.loadDictionary(language);
			// Every language needs at least 110 strings, and each string's glyphs must survive a
			// trip to text and back.
			assertTrue(GameController.strings.length >= 110);
			for (int id = 0; id < GameController.strings.length; id++) {
				char[] glyphs = BitmapFont.getGlyphChars(id);
				assertArrayEquals(glyphs, font.toChars(font.toStr(glyphs)));
			}
			// String 1 reads the same in every dictionary.
			assertEquals("Français", font.stringOf(1));
		}
	}

	@Test
	public void everyPuzzleAgreesWithItsValidSolutionAndHarderOnesGiveLess() {
		int[] fewest = { 81, 81, 81 };
		int[] most = { 0, 0, 0 };
		// Puzzle numbers start at 0, 30 and 100 for easy, medium and hard and end before 150, so
		// the loop runs 30, 70 and 50 indexes.
		int[] first = { 0, 30, 100, 150 };
		for (int difficulty = 0; difficulty < 3; difficulty++) {
			for (int index = 0; index < first[difficulty + 1] - first[difficulty]; index++) {
				Sudoku.generatePuzzle(index, difficulty);
				int givens = 0;
				for (int r = 0; r < 9; r++) {
					int[] seen = new int[3];
					for (int i = 0; i < 9; i++) {
						if (Sudoku.board[r][i] != 0) {
							givens++;
							assertEquals(Sudoku.givens[r][i], Sudoku.board[r][i]);
							assertEquals(2, Sudoku.getNote(r, i));
						}
						// Each row, column and block of the solution sets one bit per digit. 0x3FE
						// is bits 1 to 9, so each digit 1 to 9 appears exactly once.
						seen[0] |= 1 << Sudoku.givens[r][i];
						seen[1] |= 1 << Sudoku.givens[i][r];
						seen[2] |= 1 << Sudoku.givens[r / 3 * 3 + i / 3][r % 3 * 3 + i % 3];
					}
					assertArrayEquals(new int[] { 0x3FE, 0x3FE, 0x3FE }, seen);
				}
				fewest[difficulty] = Math.min(fewest[difficulty], givens);
				most[difficulty] = Math.max(most[difficulty], givens);
			}
		}
		// The most givens any medium puzzle has must be below the fewest of any easy one, and
		// likewise hard against medium.
		assertTrue(most[1] < fewest[0] && most[2] < fewest[1]);
	}
}
