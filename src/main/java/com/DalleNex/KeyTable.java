package com.DalleNex;

public final class KeyTable {
	// game key code followed by the character codes mapped to it
	protected static final int[][] keyCodes = {
		{ -1, 'u', 'U' },
		{ -2, 'n', 'N' },
		{ -3, 'h', 'H' },
		{ -4, 'k', 'K' },
		{ -5, 'j', 'J' }
	};

	/**
	 * One index per row of keyCodes, in the same order.
	 */
	public static final int[] keyIndexes = { 0, 1, 2, 3, 4 };
}
