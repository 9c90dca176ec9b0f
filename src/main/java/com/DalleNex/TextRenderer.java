/*
 * Holds a font and, on construction, looks up an AppScreen word by the font's size, discarding the
 * result.
 */
package com.DalleNex;

import javax.microedition.lcdui.Font;

public final class TextRenderer {
	private Font font;

	public TextRenderer(Font font) {
		this.font = font;

		// A null font or any other size makes no lookup.
		if (this.font != null) {
			// Font SIZE_SMALL, SIZE_MEDIUM and SIZE_LARGE map to words 1, 2 and 3.
			if (this.font.getSize() == Font.SIZE_SMALL) {
				AppScreen.wordAt(1);
			} else if (this.font.getSize() == Font.SIZE_MEDIUM) {
				AppScreen.wordAt(2);
			} else if (this.font.getSize() == Font.SIZE_LARGE) {
				AppScreen.wordAt(3);
			}
		}
	}
}
