/*
 * Defines integer message codes that run consecutively from 1000 to 1008.
 */
package com.galvovik.advantage.util;

public class Messages {

	/**
	 * Each code must stay distinct, because a handler that switches on them could not tell two
	 * equal codes apart.
	 */
	public static final int MESSAGE_CLOSE_RESIZABLE = 1000;
	public static final int MESSAGE_CLOSE_EXPANDABLE = 1001;
	public static final int MESSAGE_OPEN_BROWSER = 1002;
	public static final int MESSAGE_OPEN_INTERSTITIAL = 1003;
	public static final int MESSAGE_DISMISS_INTERSTITIAL = 1004;
	public static final int MESSAGE_EXPAND = 1005;
	public static final int MESSAGE_RESIZE = 1006;
    public static final int MESSAGE_PLAY_VIDEO = 1007;
	public static final int MESSAGE_SHOW_DIALOG = 1008;

}
