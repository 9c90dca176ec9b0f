import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Makes every resource file the MIDlet opens, into the build's class folder: the packs
 * /res/data[N].res (placeholder images, tile data, puzzles, music), the bitmap font, the five
 * dictionaries and the "More games" pictures.
 *
 * Run by the build: java ResourceGenerator.java TEXT_DIR MANIFEST OUT_DIR
 */
public final class ResourceGenerator {
	/** The name editor's alphabet (MenuScene.cycleChar) and what the code writes itself. */
	private static final String FIXED_CHARS = " ABCDEFGHIJKLNMOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789[:/-.+V";
	/**
	 * One dictionary is written per language, but all of them share one charset and one font, so
	 * glyph indices mean the same in every dictionary.
	 */
	private static final String[] LANGUAGES = { "en", "fr", "de", "es", "it" };
	/**
	 * Every dictionary holds exactly this many texts. An id of 110 or more, or a negative one,
	 * makes readTexts throw.
	 */
	private static final int DICTIONARY_SIZE = 110;

	private final File out;
	private final TreeMap<Integer, byte[]> entries = new TreeMap<>();

	private ResourceGenerator(File out) {
		this.out = out;
	}

	public static void main(String[] args) throws Exception {
		File textDir = new File(args[0]);
		String manifest = new String(Files.readAllBytes(new File(args[1]).toPath()), StandardCharsets.UTF_8);
		ResourceGenerator generator = new ResourceGenerator(new File(args[2]));
		Map<String, String[]> texts = new TreeMap<>();
		// The fixed characters and the manifest get glyphs even when no text uses them.
		StringBuilder used = new StringBuilder(FIXED_CHARS).append(manifest);
		for (String language : LANGUAGES) {
			String[] entries = readTexts(new File(textDir, language + ".txt"));
			texts.put(language, entries);
			for (String entry : entries) {
				used.append(entry);
			}
		}
		// The charset is built from every language before any dictionary is written, because
		// dictionary bytes are indices into it.
		String charset = charset(used.toString());
		generator.font(charset);
		for (String language : LANGUAGES) {
			generator.dictionary(language, texts.get(language), charset);
		}
		generator.packs();
		generator.write("WapLink1.png", png(plain(240, 160, 0x2040A0)));
		generator.write("NoWapLink1.png", png(plain(240, 160, 0x606060)));
	}

	// --- Texts, font and dictionaries ---

	/** Lines "id = text"; \n in a text is a line break. Ids left out stay empty. */
	private static String[] readTexts(File file) throws IOException {
		String[] entries = new String[DICTIONARY_SIZE];
		java.util.Arrays.fill(entries, "");
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			int separator = line.indexOf(" = ");
			// Lines starting with # are skipped even when they contain " = ". A repeated id keeps
			// its last text.
			if (line.startsWith("#") || separator < 0) {
				continue;
			}
			// A non-numeric id throws NumberFormatException and stops the build.
			int id = Integer.parseInt(line.substring(0, separator).trim());
			// Adding three skips " = ". The two-character sequence backslash n becomes a real
			// newline.
			entries[id] = line.substring(separator + 3).replace("\\n", "\n");
		}
		return entries;
	}

	/** Space first and newline second (ScrollText's break and line-break codes), then the rest sorted. */
	private static String charset(String used) {
		TreeSet<Character> chars = new TreeSet<>();
		for (char c : used.toCharArray()) {
			// Characters below space are dropped here, newline included. Newline is put back at
			// index 1 below.
			if (c >= ' ') {
				chars.add(c);
			}
		}
		// Space is removed so that it appears only once, at index 0.
		chars.remove(' ');
		StringBuilder charset = new StringBuilder(" \n");
		for (char c : chars) {
			charset.append(c);
		}
		// dictionary() writes each index with writeByte, which keeps only the low 8 bits, so
		// indices must stay within 0-255.
		if (charset.length() > 256) {
			throw new IllegalStateException("a dictionary byte holds at most 256 glyphs");
		}
		return charset.toString();
	}

	/** UTF charset, glyph height, letter spacing, glyph rectangles, then the PNG of all glyphs in one row. */
	private void font(String charset) throws IOException {
		Font font = new Font(Font.SANS_SERIF, Font.BOLD, 12);
		FontMetrics metrics = metrics(font);
		// The two extra rows leave room for the one-pixel outline above and below.
		int height = metrics.getAscent() + metrics.getDescent() + 2;
		int[] widths = new int[charset.length()];
		int total = 0;
		for (int i = 0; i < widths.length; i++) {
			char c = charset.charAt(i);
			// Newline gets no width, so it takes no atlas space and draws nothing. Every other
			// glyph gets 2 extra pixels for the outline on both sides.
			widths[i] = c == '\n' ? 0 : metrics.charWidth(c) + 2;
			total += widths[i];
		}
		BufferedImage image = new BufferedImage(total, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setFont(font);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		data.writeUTF(charset);
		data.writeShort(height);
		// Letter spacing is 0 because the outline padding is already in each glyph width.
		data.writeShort(0);
		data.writeShort(charset.length());
		int x = 0;
		for (int i = 0; i < widths.length; i++) {
			if (widths[i] > 0) {
				// Drawing at x + 1 keeps the left outline pixel inside the glyph's own cell.
				outlined(g, String.valueOf(charset.charAt(i)), x + 1, 1 + metrics.getAscent(), Color.WHITE);
			}
			// Five shorts per glyph, in the order BitmapFont.load reads them: x, y, width, height
			// and y offset.
			data.writeShort(x);
			data.writeShort(0);
			data.writeShort(widths[i]);
			data.writeShort(height);
			data.writeShort(0);
			x += widths[i];
		}
		g.dispose();
		byte[] picture = png(image);
		// BitmapFont.load reads this length with readShort, so anything above 32767 would come
		// back negative.
		if (picture.length > Short.MAX_VALUE) {
			throw new IllegalStateException("the font's PNG length is a signed 16-bit value");
		}
		data.writeShort(picture.length);
		data.write(picture);
		write("gameFont-240x320.bin", bytes.toByteArray());
	}

	/** u16 count, then per text u16 length and one byte per character: its glyph index in the font. */
	private void dictionary(String language, String[] texts, String charset) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		data.writeShort(texts.length);
		for (String text : texts) {
			// The length counts characters, and each character becomes one byte. A newline is
			// index 1.
			data.writeShort(text.length());
			for (char c : text.toCharArray()) {
				data.writeByte(charset.indexOf(c));
			}
		}
		write("dictionary_" + language, bytes.toByteArray());
	}

	private static FontMetrics metrics(Font font) {
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		FontMetrics metrics = g.getFontMetrics(font);
		g.dispose();
		return metrics;
	}

	/** Text in the given colour with a one-pixel black outline, so it reads on any background. */
	private static void outlined(Graphics2D g, String text, int x, int y, Color colour) {
		// With antialiasing off, edges are whole pixels, so the black outline is not blended into
		// the fill colour.
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setColor(Color.BLACK);
		// Nine black copies, the centre included, with the colour drawn on top, leave a one-pixel
		// ring in all eight directions.
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				g.drawString(text, x + dx, y + dy);
			}
		}
		g.setColor(colour);
		g.drawString(text, x, y);
	}

	// --- Images ---

	private static BufferedImage plain(int width, int height, int rgb) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, width, height);
		g.dispose();
		return image;
	}

	/**
	 * Cells of w x h, columns across and one row per colour; cell c shows digits[c] (blank past
	 * its end) on the background colour, or on a clear one when background is -1.
	 */
	private static BufferedImage digits(String digits, int columns, int w, int h, int background, int... colours) {
		// ARGB, so that background -1 leaves the cells transparent.
		BufferedImage image = new BufferedImage(columns * w, colours.length * h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		// Only -1 means clear. 0xFFFFFF is an ordinary white fill.
		if (background != -1) {
			g.setColor(new Color(background));
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
		}
		// A font four pixels smaller than the cell leaves room for the outline.
		Font font = new Font(Font.SANS_SERIF, Font.BOLD, h - 4);
		FontMetrics metrics = metrics(font);
		g.setFont(font);
		for (int row = 0; row < colours.length; row++) {
			// Columns past the end of the string stay blank. For example, "123456789" over 10
			// columns leaves the tenth cell empty.
			for (int column = 0; column < columns && column < digits.length(); column++) {
				String digit = digits.substring(column, column + 1);
				// Each digit is centred in its cell. For example, w 26 and a digit 10 pixels wide
				// give x = column * 26 + 8.
				int x = column * w + (w - metrics.stringWidth(digit)) / 2;
				int y = row * h + (h - metrics.getHeight()) / 2 + metrics.getAscent();
				outlined(g, digit, x, y, new Color(colours[row]));
			}
		}
		g.dispose();
		return image;
	}

	private static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	private void image(int id, int width, int height, int rgb) throws IOException {
		entries.put(id, png(plain(width, height, rgb)));
	}

	private void image(int id, BufferedImage image) throws IOException {
		entries.put(id, png(image));
	}

	// --- Tile data (TileSet) ---

	/**
	 * Tile data: count, no extra bytes, tile size, then each tile's values as 16-bit numbers:
	 * srcX, srcY, w, h, offX, offY for packed tiles, offX, offY for data-only ones.
	 */
	private void tiles(int id, int tileWidth, int tileHeight, int[][] tiles) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		// The count is a single byte, so a tile list must stay below 256 entries.
		data.writeByte(tiles.length);
		data.writeByte(0);
		data.writeShort(tileWidth);
		data.writeShort(tileHeight);
		for (int[] tile : tiles) {
			for (int value : tile) {
				// Each value is a signed 16-bit number, so it must fit in -32768..32767.
				data.writeShort(value);
			}
		}
		entries.put(id, bytes.toByteArray());
	}

	/** count tiles of w x h side by side in their atlas. */
	private static int[][] row(int count, int w, int h) {
		int[][] tiles = new int[count][];
		for (int i = 0; i < count; i++) {
			tiles[i] = new int[] { i * w, 0, w, h, 0, 0 };
		}
		return tiles;
	}

	// --- Packs ---

	private void packs() throws Exception {
		// Ids within one pack must run without gaps, because pack() fetches every id from the
		// first to the last.
		entries.put(1, music(new int[] { 60, 64, 67, 72, 67, 64, 60, 62, 65, 69, 65, 62 }));
		entries.put(2, music(new int[] { 57, 60, 64, 60, 55, 59, 62, 59, 53, 57, 60, 57 }));
		// Pack 0 is written as res/data.res.
		pack(0);

		// Boot: intro HUD, text highlight, logo, panel frame, HUD atlas.
		tiles(3, 16, 16, row(2, 16, 16));
		image(4, 60, 20, 0x3050A0);
		image(5, 160, 60, 0x2060C0);
		image(6, 64, 8, 0x604020);
		image(7, 32, 16, 0x40A040);
		pack(1);

		// Menus and shared pieces.
		tiles(9, 16, 16, row(7, 16, 16));
		tiles(10, 8, 8, row(8, 8, 8));
		tiles(11, 16, 16, row(3, 16, 16));
		// Puzzle-grid cell: plain cell inset, cursor cell full size, solved mark in a corner.
		tiles(12, 26, 26, new int[][] { { 2, 2, 22, 22, 2, 2 }, { 0, 0, 26, 26, 0, 0 }, { 0, 0, 8, 8, 18, 0 } });
		image(13, 64, 8, 0x604020);
		image(14, 60, 20, 0x3050A0);
		image(15, 12, 6, 0xE04000);
		image(16, 12, 6, 0xE04000);
		image(17, 32, 16, 0xE04000);
		image(18, 64, 64, 0xC0C040);
		image(19, 32, 32, 0xD8D0A0);
		image(20, 48, 16, 0x40C0C0);
		image(21, 240, 40, 0x806040);
		image(22, 40, 8, 0xA08040);
		image(23, 26, 26, 0x8090A0);
		image(24, 32, 8, 0xFF8000);
		image(25, 160, 60, 0x2060C0);
		image(26, 240, 20, 0x804000);
		image(27, 8, 20, 0x603000);
		image(28, 8, 20, 0x603000);
		image(29, 100, 20, 0x406080);
		image(30, 128, 16, 0xF0C000);
		image(31, 112, 16, 0x40A040);
		image(32, 4, 2, 0xFF0000);
		image(33, 16, 16, 0xFFD700);
		pack(11);

		// Loading bar.
		image(34, 192, 12, 0x404040);
		image(35, 192, 12, 0x40C040);
		pack(13);

		// Games A and B: carousel picture, cursor, cells, board digits (error, user, given),
		// palette, palette highlight, background.
		image(36, 64, 64, 0xC04040);
		image(37, 22, 18, 0xFF8000);
		image(38, 36, 12, 0xE0E0E0);
		image(39, digits("123456789", 9, 8, 10, -1, 0xD00000, 0x2040FF, 0xFFFFFF));
		image(40, digits("123456789", 10, 22, 22, 0xF0F0F0, 0xFFFFFF));
		image(41, digits("123456789", 9, 26, 26, 0xFFC040, 0xFFFFFF));
		image(42, 32, 32, 0x305080);
		pack(15);
		image(43, 64, 64, 0x40C040);
		image(44, 48, 12, 0xD0E0F0);
		image(45, digits("123456789", 9, 8, 10, -1, 0xFFFFFF, 0x2040FF, 0xD00000));
		image(46, digits("123456789", 10, 22, 22, 0xF0F0F0, 0xFFFFFF));
		image(47, digits("123456789", 9, 26, 26, 0xFFC040, 0xFFFFFF));
		image(48, 32, 32, 0x603060);
		pack(20);

		// Game C: block positions, block sheet (backgrounds 0/10/20, locked 30, valid 31, and the
		// digit offsets 1-9, 11-19, 21-29), carousel picture, cursor, digits, atlas, background.
		int[][] blocks = new int[10][];
		// Block 0 and blocks 1-9 are data-only tiles holding just offsets. For example, i = 4
		// gives { 72, 62 }, the centre of a 3 x 3 grid at a 60-pixel pitch.
		blocks[0] = new int[] { 0, 0 };
		for (int i = 0; i < 9; i++) {
			blocks[i + 1] = new int[] { 12 + i % 3 * 60, 2 + i / 3 * 60 };
		}
		tiles(49, 56, 56, blocks);
		int[][] sheet = new int[32][];
		for (int phase = 0; phase < 3; phase++) {
			// Each phase shrinks the background by one pixel per side and moves the digit offsets
			// in by the same amount. For example, phase 1 with d = 4 gives offsets (20, 19).
			sheet[phase * 10] = new int[] { 0, 0, 56 - 2 * phase, 56 - 2 * phase, phase, phase };
			for (int d = 0; d < 9; d++) {
				sheet[phase * 10 + d + 1] = new int[] { 0, 0, 1, 1, 4 + d % 3 * 17 - phase, 3 + d / 3 * 17 - phase };
			}
		}
		sheet[30] = new int[] { 0, 0, 48, 48, 4, 4 };
		sheet[31] = new int[] { 0, 0, 52, 52, 2, 2 };
		tiles(50, 56, 56, sheet);
		image(51, 64, 64, 0x4040C0);
		image(52, 56, 56, 0xFF8000);
		image(53, digits("123456789", 9, 14, 16, -1, 0xD00000, 0x40A040, 0xFFFFFF));
		image(54, 56, 56, 0xE8E0C8);
		image(55, 32, 32, 0x306030);
		pack(25);

		// Shared game data: puzzles, animated sprite C, timer frame and digits.
		entries.put(56, Puzzles.records(150, new Random(20071212L)));
		tiles(57, 8, 8, row(2, 8, 8));
		image(58, 60, 20, 0x202020);
		image(59, digits("0123456789:", 11, 8, 12, -1, 0xFFFFFF));
		image(60, 16, 8, 0xFFFFFF);
		pack(45);

		// Board art for stages 0/1, 2/3 and 4/5: board size 200 x 180, slot origin (0, 0).
		int[][] spots = { { 4, 4 }, { 184, 4 }, { 4, 164 }, { 184, 164 }, { 92, 168 } };
		tiles(61, 200, 180, new int[][] { { 0, 0 }, { 5, 5 }, spots[0], spots[1], spots[2], spots[3], spots[4], { 0, 0 } });
		tiles(62, 12, 12, row(2, 12, 12));
		tiles(63, 12, 12, row(2, 12, 12));
		image(64, 190, 170, 0x8C7050);
		image(65, 200, 180, 0x705030);
		image(66, 24, 12, 0x50A0E0);
		image(67, 24, 12, 0xE0A050);
		pack(46);
		int[][] stage = { { 0, 0 }, spots[4], { 5, 5 }, spots[0], spots[1], spots[2], spots[3], { 180, 0 }, { 0, 0 } };
		tiles(68, 200, 180, stage);
		tiles(69, 12, 12, row(2, 12, 12));
		image(70, 190, 170, 0x708C50);
		image(71, 200, 180, 0x507030);
		image(72, 20, 20, 0xA0C080);
		image(73, 24, 12, 0x50A0E0);
		pack(47);
		tiles(74, 200, 180, stage);
		tiles(75, 12, 12, row(2, 12, 12));
		image(76, 190, 170, 0x50708C);
		image(77, 200, 180, 0x305070);
		image(78, 20, 20, 0x80A0C0);
		image(79, 24, 12, 0xE0A050);
		pack(48);
	}

	/**
	 * int payload length (file length - 35), 31 ignored bytes, int first id, an int file offset per
	 * id, then per entry an int length and its bytes. Takes and clears the pending entries.
	 */
	private void pack(int number) throws IOException {
		int first = entries.firstKey();
		int last = entries.lastKey();
		// The header is 39 bytes: the length int, 31 ignored bytes and the first-id int. The table
		// then takes 4 bytes per id. For example, ids 1-2 put the first entry at offset 47.
		int offset = 39 + 4 * (last - first + 1);
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream tableData = new DataOutputStream(table);
		DataOutputStream bodyData = new DataOutputStream(body);
		for (int id = first; id <= last; id++) {
			// A gap in the ids makes entry null, and the next line then throws.
			byte[] entry = entries.get(id);
			// Table values are absolute file offsets of each entry's length int.
			tableData.writeInt(offset + body.size());
			bodyData.writeInt(entry.length);
			bodyData.write(entry);
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(file);
		// This is the file length minus the 35 bytes before the first-id int. For example, ids 1-2
		// with a 100-byte body give 4 + 8 + 100 = 112.
		data.writeInt(4 + (last - first + 1) * 4 + body.size());
		data.write(new byte[31]);
		data.writeInt(first);
		table.writeTo(file);
		body.writeTo(file);
		write("res/data" + (number == 0 ? "" : String.valueOf(number)) + ".res", file.toByteArray());
		// Cleared so the next pack starts empty. firstKey throws on an empty map, so every pack
		// needs at least one entry.
		entries.clear();
	}

	/** A short looping tune: the notes as quavers on a piano, as a standard MIDI file. */
	private static byte[] music(int[] notes) throws Exception {
		// Four ticks per quarter note, so two ticks make a quaver.
		Sequence sequence = new Sequence(Sequence.PPQ, 4);
		Track track = sequence.createTrack();
		for (int i = 0; i < notes.length; i++) {
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, notes[i], 80), i * 2));
			// Each note ends on the tick where the next one starts, so 12 notes span 24 ticks, six
			// quarter notes. No program change is sent.
			track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, notes[i], 0), i * 2 + 2));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MidiSystem.write(sequence, 0, bytes);
		return bytes.toByteArray();
	}

	private void write(String name, byte[] bytes) throws IOException {
		File file = new File(out, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	/**
	 * 150 puzzles with one solution each: easy 0-29 (36 givens), medium 30-99 (30), hard 100-149
	 * (26). The data is 150 solution records, then the 150 puzzle records, each 81 characters of
	 * " 123456789" in row order and CR LF.
	 */
	static final class Puzzles {
		private static final String CELLS = " 123456789";

		static byte[] records(int count, Random random) {
			StringBuilder solutions = new StringBuilder();
			StringBuilder puzzles = new StringBuilder();
			for (int i = 0; i < count; i++) {
				int givens = i < 30 ? 36 : (i < 100 ? 30 : 26);
				int[] solution;
				int[] puzzle;
				do {
					solution = new int[81];
					// With limit 1, solve stops at the first complete grid and leaves it filled
					// in.
					solve(solution, random, new int[1], 1);
					puzzle = dig(solution, givens, random);
				} while (puzzle == null);
				solutions.append(text(solution)).append("\r\n");
				puzzles.append(text(puzzle)).append("\r\n");
			}
			// Solutions come first, then puzzles, at 83 ASCII bytes per record with CR LF. 150
			// puzzles make 24900 bytes.
			return solutions.append(puzzles).toString().getBytes(StandardCharsets.US_ASCII);
		}

		/** Empties cells in random order while the solution stays unique; null if givens isn't reached. */
		private static int[] dig(int[] solution, int givens, Random random) {
			int[] puzzle = solution.clone();
			List<Integer> order = new ArrayList<>();
			for (int i = 0; i < 81; i++) {
				order.add(i);
			}
			Collections.shuffle(order, random);
			int left = 81;
			for (int cell : order) {
				// The check comes before any removal, so exactly givens cells remain.
				if (left == givens) {
					return puzzle;
				}
				int digit = puzzle[cell];
				puzzle[cell] = 0;
				// solve fills the grid it is given, hence the copy. A cell stays empty only while
				// exactly one solution remains.
				if (solutions(puzzle.clone()) == 1) {
					left--;
				} else {
					puzzle[cell] = digit;
				}
			}
			// Reached only after all 81 cells have been tried.
			return left == givens ? puzzle : null;
		}

		private static int solutions(int[] grid) {
			int[] found = new int[1];
			// Limit 2 stops the search at a second solution, so this returns 0, 1 or 2.
			solve(grid, null, found, 2);
			return found[0];
		}

		/** Backtracking fill of the empty cells, in random digit order when random is given. */
		private static boolean solve(int[] grid, Random random, int[] found, int limit) {
			int cell = 0;
			while (cell < 81 && grid[cell] != 0) {
				cell++;
			}
			if (cell == 81) {
				// In counting mode this stays false until limit is reached, so the search goes on
				// to further solutions.
				return ++found[0] >= limit;
			}
			List<Integer> digits = new ArrayList<>();
			for (int d = 1; d <= 9; d++) {
				digits.add(d);
			}
			if (random != null) {
				Collections.shuffle(digits, random);
			}
			for (int d : digits) {
				if (fits(grid, cell, d)) {
					grid[cell] = d;
					if (solve(grid, random, found, limit)) {
						return true;
					}
				}
			}
			// Resets the cell so that a failed branch leaves the grid as it found it.
			grid[cell] = 0;
			return false;
		}

		private static boolean fits(int[] grid, int cell, int digit) {
			int row = cell / 9;
			int col = cell % 9;
			for (int i = 0; i < 9; i++) {
				// For example, cell 40 (row 4, column 4) gives box cell 30 for i = 0 and 50 for i
				// = 8.
				int box = (row / 3 * 3 + i / 3) * 9 + col / 3 * 3 + i % 3;
				if (grid[row * 9 + i] == digit || grid[i * 9 + col] == digit || grid[box] == digit) {
					return false;
				}
			}
			return true;
		}

		private static String text(int[] grid) {
			StringBuilder text = new StringBuilder();
			for (int value : grid) {
				// Value 0 maps to a space, and d maps to the digit d.
				text.append(CELLS.charAt(value));
			}
			return text.toString();
		}
	}
}
