package com.galvovik.advantage;

import java.io.Serializable;

/**
 * Called on the user's answer to a dialog that Core shows; it travels in the message Bundle, so it
 * is Serializable.
 */
public interface DialogCallbackHandler extends Serializable {

	void onPositive();

	void onNegative();

	void onNeutral();
}
