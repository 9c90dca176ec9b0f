/*
 * Static drawing and helper layer shared by the screens. The image helpers add the origin of
 * viewport layoutIndex from GameController.viewports and go through drawClipped, which trims the
 * source region to the image; clip changes are saved and restored on a stack of four ints per
 * entry. It also provides a seeded pseudo-random generator, fixed-point sin and cos tables,
 * dictionary loading, soft-key settings and record-store saving and loading of GameData sections.
 * init must run before the clip stack, random numbers, trig tables or game font are used, since it
 * creates all of them.
 */
package com.DalleNex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GfxUtil {
	private static int seedA;
	private static int seedB;
	private static int layoutIndex;
	private static int[] clipStack;
	private static int clipTop;
	private static AppScreen controller;
	private static int[] cosTable;
	private static BitmapFont gameFont;
	private static int[] sinTable;

	static {
		new TextRenderer(Font.getDefaultFont());
	}

	/**
	 * Trims the source rectangle to the image before drawRegion, which rejects regions outside the
	 * image. For example, a 100-pixel-wide image with srcX 90 and width 20 draws only 10 columns.
	 */
	public static void drawClipped(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int transform, int destX, int destY, int anchor) {
		// A negative start moves to 0 and the width becomes width minus srcX; srcX -5 with width
		// 20 gives 25 before the right-edge trim.
		if (srcX < 0) {
			width -= srcX;
			srcX = 0;
		}

		if (srcY < 0) {
			height -= srcY;
			srcY = 0;
		}

		if (srcX + width > image.getWidth())
			width = image.getWidth() - srcX;

		if (srcY + height > image.getHeight())
			height = image.getHeight() - srcY;

		graphics.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, anchor);
	}

	public static void setRgb(Graphics graphics, int red, int green, int blue) {
		graphics.setColor(red, green, blue);
	}

	public static void init(AppScreen controller) {
		Random rng = new Random();

		// seedA starts between 1234 and 2344, and seedB between 5678 and 9010.
		seedA = Math.abs(rng.nextInt()) % 1111 + 1234;
		seedB = Math.abs(rng.nextInt()) % 3333 + 5678;

		// 32 slots hold eight nested pushClip calls of four values each.
		clipStack = new int[32];
		clipTop = 0;

		GfxUtil.controller = controller;

		gameFont = new BitmapFont("/gameFont-240x320.bin");

		buildSinCosTables();
	}

	public static Image loadImage(int id, int pack) {
		return ResourceReader.loadImage(id, pack);
	}

	public static Image loadImage(String name) {
		try {
			return Image.createImage(name);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Converts layout-relative coordinates to screen coordinates and shortens the rectangle so it
	 * ends at the base viewport's right and bottom edges; with base width 240, x1 200 and w 60, w
	 * becomes 40.
	 */
	public static void setClipRect(Graphics g, int x, int y, int w, int h) {
		int x1 = x + getLayoutX();
		int y1 = y + getLayoutY();
		int x2 = x1 + w;
		int y2 = y1 + h;

		if (x2 > GfxUtil.getBaseWidth(0)) {
			w -= x2 - GfxUtil.getBaseWidth(0);
		}

		if (y2 > GfxUtil.getBaseHeight(0)) {
			h -= y2 - GfxUtil.getBaseHeight(0);
		}

		g.setClip(x1, y1, w, h);
	}

	/**
	 * Pushes height, width, y and x, so popClip gets them back in x, y, width, height order.
	 */
	public static void pushClip(Graphics g) {
		clipStack[clipTop++] = g.getClipHeight();
		clipStack[clipTop++] = g.getClipWidth();
		clipStack[clipTop++] = g.getClipY();
		clipStack[clipTop++] = g.getClipX();
	}

	public static void popClip(Graphics g) {
		// Java evaluates arguments left to right, so the four pops yield x, y, width and height in
		// that order; each pop must match an earlier push.
		g.setClip(clipStack[--clipTop], clipStack[--clipTop], clipStack[--clipTop], clipStack[--clipTop]);
	}

	public static int getImageWidth(Image img) {
		return img == null ? 0 : img.getWidth();
	}

	public static int getImageHeight(Image img) {
		return img == null ? 0 : img.getHeight();
	}

	public static void drawImage(Graphics g, Image img, int x, int y) {
		if (img != null) {
			GfxUtil.drawClipped(g, img, 0, 0, img.getWidth(), img.getHeight(),
					Sprite.TRANS_NONE, x + getLayoutX(), y + getLayoutY(), Graphics.TOP | Graphics.LEFT);
		}
	}

	public static void drawImageTransformed(Graphics g, Image img, int x, int y, int anchor, int trans) {
		if (img != null) {
			GfxUtil.drawClipped(g, img, 0, 0, img.getWidth(), img.getHeight(), trans, x + getLayoutX(), y + getLayoutY(), anchor);
		}
	}

	public static void drawImageCentered(Graphics g, Image img) {
		if (img != null) {
			int layX = getLayoutX();
			int layY = getLayoutY();
			int layW = getLayoutWidth();
			int layH = getLayoutHeight();

			// Centres the image on the current layout.
			GfxUtil.drawClipped(g, img, 0, 0, img.getWidth(), img.getHeight(),
					Sprite.TRANS_NONE, layX + (layW >> 1), layY + (layH >> 1), Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public static void drawImageRegion(Graphics g, Image img, int dx, int dy, int sx, int sy, int w, int h) {
		if (img != null) {
			GfxUtil.drawClipped(g, img, sx, sy, w, h,
					Sprite.TRANS_NONE, dx + getLayoutX(), dy + getLayoutY(), Graphics.TOP | Graphics.LEFT);
		}
	}

	public static void drawImageRegionTransformed(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int anchor, int trans) {
		if (img != null) {
			GfxUtil.drawClipped(g, img, sx, sy, w, h, trans, x + getLayoutX(), y + getLayoutY(), anchor);
		}
	}

	/** Whether the point (px, py) lies inside the rectangle x, y, w, h. */
	public static boolean hitTest(int px, int py, int x, int y, int w, int h) {
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	public static void setColor(Graphics g, int rgb) {
		GfxUtil.setRgb(g, (rgb >> 16) & 255, (rgb >> 8) & 255, (rgb >> 0) & 255);
	}

	public static void drawRect(Graphics g, int x, int y, int w, int h) {
		g.drawRect(getLayoutX() + x, getLayoutY() + y, w, h);
	}

	public static void drawRectColor(Graphics g, int x, int y, int w, int h, int rgb) {
		setColor(g, rgb);
		g.drawRect(getLayoutX() + x, getLayoutY() + y, w, h);
	}

	public static void fillRect(Graphics g, int x, int y, int w, int h) {
		g.fillRect(getLayoutX() + x, getLayoutY() + y, w, h);
	}

	public static void fillRectColor(Graphics g, int x, int y, int w, int h, int rgb) {
		setColor(g, rgb);
		g.fillRect(getLayoutX() + x, getLayoutY() + y, w, h);
	}

	/**
	 * min is ignored. The result lies between 0 and max because the remainder of seedA by max + 1
	 * has a magnitude below max + 1. Each call advances both seeds, so results depend on how many
	 * calls came before.
	 */
	public static int nextRandom(int min, int max) {
		seedA += seedB;
		seedA += seedB >> 2;
		seedB ^= seedA;
		seedB += seedA >> 1;

		return Math.abs(seedA % (max + 1));
	}

	// Each entry rotates the previous one by two degrees; values are scaled by 65670.
	private static void buildSinCosTables() {
		cosTable = new int[180];
		sinTable = new int[180];

		cosTable[0] = 65670;
		sinTable[0] = 0;

		for (int i = 1; i < 180; ++i) {
			// Long arithmetic is needed because products such as 65670 × 65630 exceed the int
			// range.
			cosTable[i] = (int) roundDivide(cosTable[i - 1] * 65630L - sinTable[i - 1] * 2290L, 65670L);
			sinTable[i] = (int) roundDivide(cosTable[i - 1] * 2290L + sinTable[i - 1] * 65630L, 65670L);
		}
	}

	private static long roundDivide(long value, long denom) {
		// The denom argument is ignored and the divisor is always 65670. Halves round away from
		// zero: 98505 gives (98505 + 32835) / 65670 = 2, and -98505 gives -2.
		long halfDenom = Math.abs(65670L) / 2L;

		if (value < 0L) {
			halfDenom = -halfDenom;
		}

		return (value + halfDenom) / 65670L;
	}

	/**
	 * step is a table index in two-degree steps, not degrees: 45 reads the 90 degree entry. A
	 * negative input gives a negative index and throws.
	 */
	public static int getSin(int step) {
		return sinTable[step % 180];
	}

	public static int getCos(int step) {
		return cosTable[step % 180];
	}

	/**
	 * Wraps only once, so value plus offset must lie within one modulus of the range. Value 8,
	 * offset 3 and modulus 10 give 1; value 1 and offset -3 give 8.
	 */
	public static int wrapAdd(int value, int offset, int modulus) {
		value += offset;

		return value < 0 ? value + modulus : value >= modulus ? value - modulus : value;
	}

	public static char[] concatChars(char[] a, char[] b) {
		char[] result = new char[a.length + b.length];

		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);

		return result;
	}

	/**
	 * An index outside the text throws StringIndexOutOfBoundsException.
	 */
	public static String replaceChar(String text, int index, char replacement) {
		StringBuffer sb = new StringBuffer(text);
		sb.setCharAt(index, replacement);
		return sb.toString();
	}

	public static void placeholder() {
	}

	// Settings the touch-screen copies make. The running program has no touch
	// input and nothing depends on them, as with placeholder() at the same places in its screens.
	public static void resetInput(boolean value) {
	}

	public static void setFlag(boolean value) {
	}

	public static void setSoftKeysVisible(boolean value) {
	}

	public static void setLocked(boolean value) {
	}

	public static void setBackgroundImage(Image image) {
	}

	public static void setStyle(int value) {
	}

	public static boolean isSoundOn() {
		return GameController.soundOn;
	}

	public static void setSoundOn(boolean value) {
		GameController.soundOn = value;
	}

	public static int getWaplinkMode() {
		return GameController.waplinkMode;
	}

	public static String getWaplinkUrl() {
		return GameController.waplinkUrl;
	}

	public static int getWaplinkColor() {
		return GameController.waplinkColor;
	}

	public static boolean hasWaplinkPrevScreen() {
		return GameController.waplinkPrevScreen;
	}

	/**
	 * Puts the name and the "V"-prefixed version on two lines.
	 */
	public static String getVersionString() {
		return GameController.midletName + "\n" + "V" + GameController.midletVersion;
	}

	public static int getLanguage() {
		return GameController.language;
	}

	/**
	 * language is set before loading. If loading fails, strings may stay null or be only partly
	 * filled.
	 */
	public static void loadDictionary(int langIdx) {
		GameController.language = langIdx;

		if (GameController.strings != null) {
			for (int i = 0; i < GameController.strings.length; ++i) {
				GameController.strings[i] = null;
			}

			GameController.strings = null;
		}

		try {
			// The resource name is "/dictionary_" plus the language code from LANGUAGES. The file
			// holds an unsigned-short count followed by that many strings.
			DataInputStream dis = new DataInputStream(ResourceReader.openResource("/dictionary_" + GameController.LANGUAGES[langIdx]));

			GameController.strings = new String[dis.readUnsignedShort()];

			for (int i = 0; i < GameController.strings.length; ++i) {
				GameController.strings[i] = readString(dis);
			}

			dis.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Each string is an unsigned-short length followed by one byte per character, so every byte
	 * becomes one char with no multi-byte decoding; any failure gives "".
	 */
	private static String readString(DataInputStream dis) {
		try {
			StringBuffer sb = new StringBuffer(256);
			int len = dis.readUnsignedShort();

			for (int i = 0; i < len; ++i) {
				sb.append((char) dis.read());
			}

			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The id is ignored, and drawing always returns to viewport 0.
	 */
	public static void resetLayout(int id) {
		layoutIndex = 0;
	}

	private static int getLayoutX() {
		return GameController.viewports[layoutIndex].originX;
	}

	private static int getLayoutY() {
		return GameController.viewports[layoutIndex].originY;
	}

	public static int getLayoutWidth() {
		return GameController.viewports[layoutIndex].extentW;
	}

	/**
	 * The channel is ignored; both base getters read viewport 0.
	 */
	public static int getBaseWidth(int channel) {
		return GameController.viewports[0].extentW;
	}

	public static int getLayoutHeight() {
		return GameController.viewports[layoutIndex].extentH;
	}

	public static int getBaseHeight(int channel) {
		return GameController.viewports[0].extentH;
	}

	public static int getLandscape() {
		return GameController.viewports[0].landscape;
	}

	/**
	 * Stores in viewport 1 a w by h box, centred horizontally and resting on the bottom edge of
	 * viewport 0; on 240x320, a 200x100 box sits at 20, 220. layoutIndex is not changed.
	 */
	public static void layoutCenter(int w, int h) {
		int newX = (GameController.viewports[0].extentW - w) / 2;
		int newY = GameController.viewports[0].extentH - h;

		GameController.viewports[1].setBounds(newX, newY, w, h, 0, 0);
	}

	/**
	 * Saves the clip, clips to the current layout, fills it and restores the clip, so callers keep
	 * their own clip.
	 */
	public static void fillLayout(Graphics g, int rgb) {
		int w = getLayoutWidth();
		int h = getLayoutHeight();

		pushClip(g);
		setClipRect(g, 0, 0, w, h);
		fillRectColor(g, 0, 0, w, h, rgb);
		popClip(g);
	}

	/**
	 * layoutHud recomputes soft-key placement for the new tiles.
	 */
	public static void setSoftKeyTiles(TileSet tiles) {
		GameController.hud = tiles;

		GameController.layoutHud();
	}

	/**
	 * Row 0 of hudRects is the left soft key and row 1 the right; only the first value of each is
	 * set.
	 */
	public static void setSoftKeys(int leftTile, int rightTile) {
		GameController.hudRects[0][0] = leftTile;
		GameController.hudRects[1][0] = rightTile;
	}

	public static int getSoftKeyWidth() {
		return GameController.hud == null ? 0 : GameController.hud.tileWidth;
	}

	public static int getSoftKeyHeight() {
		return GameController.hud == null ? 0 : GameController.hud.tileHeight;
	}

	public static int getLineSpacing() {
		return 2;
	}

	public static int getCellSpacing() {
		return 2;
	}

	/** Height of the soft-key strip at the bottom: the HUD tile plus its 2-pixel margin. */
	public static int getBottomInset() {
		return getSoftKeyHeight() + getCellSpacing();
	}

	/** Nothing is drawn along the top or left edge, so those insets are 0. */
	public static int getTopInset() {
		return 0;
	}

	public static int getLeftPad() {
		return 0;
	}

	public static int getPolledKey() {
		// Returns lastKey when it was released and is one of 6001, -5, -7 or -6. It also returns
		// lastKey when it was pressed and is none of them. Otherwise it returns 0.
		return !GameController.lastKeyPressed && (GameController.lastKey == 6001 || GameController.lastKey == -5 || GameController.lastKey == -7 || GameController.lastKey == -6) ? GameController.lastKey : (GameController.lastKeyPressed && GameController.lastKey != 6001 && GameController.lastKey != -5 && GameController.lastKey != -7 && GameController.lastKey != -6 ? GameController.lastKey : 0);
	}

	public static BitmapFont getGameFont() {
		return gameFont;
	}

	/**
	 * Writes one section into a record named "SudokuDeluxe3in1" plus id, slot and record kind, so
	 * id 0, slot 1 and kind 0 give "SudokuDeluxe3in1010". Any exception ends the save silently.
	 */
	public static void saveGame(int id, int slot) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		String name = "SudokuDeluxe3in1" + id + slot + GameData.getRecordKind(id);

		try {
			// Section 0 is preceded by the language, sound and exit flags; loadGame reads them
			// back in the same order before GameData.load.
			if (id == 0) {
				out.writeByte(GameController.language);
				out.writeBoolean(GameController.soundOn);
				out.writeBoolean(GameController.exitRequested);
			}

			GameData.save(out, id);

			String tag = "DalleNex [ " + id + " " + slot + " " + GameData.getRecordKind(id) + " ] ";

			GameData.dispose();

			out.flush();

			// The record store is created only when it does not exist yet, sized to the serialised
			// bytes.
			if (!SudokuScreen.recordStoreExists(name)) {
				SudokuScreen.createRecordStore(name, bytes.size());
			}

			SudokuScreen.saveRecord(name, bytes.toByteArray());

			bytes.close();
			out.close();

			try {
				// Each save ends with a 100 ms pause and a yield.
				Thread.sleep(100L);
			} catch (Exception e) {
			}

			Thread.yield();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns false when no record exists or on any exception; otherwise it returns the section
	 * loader's result.
	 */
	public static boolean loadGame(int id, int slot) {
		try {
			String name = "SudokuDeluxe3in1" + id + slot + GameData.getRecordKind(id);
			byte[] data = SudokuScreen.loadRecord(name);

			if (data == null) {
				return false;
			}

			ByteArrayInputStream bytes = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(bytes);

			if (id == 0) {
				// The language is read as a signed byte, matching the single byte saveGame wrote.
				GameController.language = in.readByte();
				GameController.soundOn = in.readBoolean();
				GameController.exitRequested = in.readBoolean();
			}

			boolean result = GameData.load(in, id);

			String tag = "DalleNex [ " + id + " " + slot + " " + GameData.getRecordKind(id) + " ] ";

			GameData.dispose();

			bytes.close();
			in.close();

			try {
				Thread.sleep(100L);
			} catch (Exception e) {
			}

			Thread.yield();

			return result;
		} catch (Exception e) {
			return false;
		}
	}
}
