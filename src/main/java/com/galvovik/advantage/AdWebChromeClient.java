package com.galvovik.advantage;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.galvovik.advantage.util.Log;

/**
 * The ad web view's chrome client: the creative's console goes to the SDK's debug log.
 */
class AdWebChromeClient extends WebChromeClient {

	@Override
	public boolean onConsoleMessage(ConsoleMessage cm) {
		Log.l("console: " + cm.message() + " -- line " + cm.lineNumber() + " of " + cm.sourceId());
		return true;
	}
}
