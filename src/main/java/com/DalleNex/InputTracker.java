package com.DalleNex;

/**
 * Hooks GameCanvas and RepaintTask call on every paint, key, pointer event and timer tick. Nothing
 * reads any state from them, so they do no work.
 */
final class InputTracker {

	/**
	 * The bodies are empty, so adding or removing a call site changes no behaviour.
	 */
	static void onPaint() {
	}

	static void onKeyPressed() {
	}

	static void onKeyRepeated() {
	}

	static void onKeyReleased() {
	}

	static void onPointerPressed() {
	}

	static void onPointerReleased() {
	}

	static void onPointerDragged() {
	}

	static void onTick() {
	}
}
