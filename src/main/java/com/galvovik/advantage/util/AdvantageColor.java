/*
 * Holds the colour ints used for ad views, and init switches them between a debug palette and a
 * normal one.
 */
package com.galvovik.advantage.util;

import android.graphics.Color;

/**
 * These are mutable statics and hold their initial values until init runs.
 */
public class AdvantageColor extends Color {

	/**
	 * DIALOG_BUTTON_CONTAINER, POPUP_EXPAND and POPUP_RESIZE are never touched by init, so they
	 * always keep these initial values.
	 */
	public static int CORE = Color.TRANSPARENT;
	public static int ADWEBVIEW = Color.TRANSPARENT;
	public static int CLOSEAREA = Color.TRANSPARENT;
	public static int CLOSEINDICATOR = Color.TRANSPARENT;
	public static int INTERSTITIAL = Color.WHITE;
	public static int DEFAULT_BACKGROUND = Color.WHITE;
	public static int DIALOG_BUTTON_CONTAINER = Color.WHITE;
	public static int POPUP_EXPAND = Color.GRAY;
	public static int POPUP_RESIZE = Color.TRANSPARENT;

	/**
	 * The debug palette gives each area a distinct colour. The overlays use alpha 0x32, which is
	 * 50 of 255 or about 20% opacity. In the normal palette ADWEBVIEW becomes white, not the
	 * transparent value it starts with.
	 */
	public static void init(boolean debugModeEnable) {
		if (debugModeEnable) {
			CORE = Color.argb(0xFF, 0xFF, 0x00, 0x00);
			ADWEBVIEW = Color.argb(0xFF, 0x00, 0xFF, 0x00);
			CLOSEAREA = Color.argb(0xFF, 0x00, 0x00, 0xFF);
			CLOSEINDICATOR = Color.argb(0x32, 0x00, 0xFF, 0xFF);
			INTERSTITIAL = Color.argb(0x32, 0xFF, 0xFF, 0x00);
			DEFAULT_BACKGROUND = Color.argb(0x32, 0xFF, 0x00, 0xFF);
		} else {
			CORE = Color.TRANSPARENT;
			ADWEBVIEW = Color.WHITE;
			CLOSEAREA = Color.TRANSPARENT;
			CLOSEINDICATOR = Color.TRANSPARENT;
			INTERSTITIAL = Color.WHITE;
			DEFAULT_BACKGROUND = Color.WHITE;
		}
	}

}
