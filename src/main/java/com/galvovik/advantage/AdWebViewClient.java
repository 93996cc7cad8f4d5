/*
 * Routes navigation and page lifecycle events from the ad WebView to the shared Core. URLs with
 * market, mailto or tel schemes go to an external activity. Other URLs open in a browser when no
 * plugin is active; otherwise they are parsed into a command and a parameter map for
 * core.callBackHandler. When a page finishes, it shows the view, starts or looks for the active
 * plugin, removes the loading and placeholder views, schedules the close area for preloaded ads
 * and may fire the loaded event. Load errors blank the view and are reported to core.onError.
 */
package com.galvovik.advantage;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galvovik.advantage.util.Log;

import java.util.HashMap;

class AdWebViewClient extends WebViewClient {
	/**
	 * Core that owns the ad view; it supplies the context, state, helper, active plugin and event
	 * handler to every callback here.
	 */
	final Core core;

	AdWebViewClient(final Core coreCtr) {
		this.core = coreCtr;
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

		// True tells the WebView the URL was handled here and must not load in place; false lets
		// the WebView load it itself.
		boolean ret = true;
		Log.l("shouldOverrideUrlLoading(): loading url=" + url);

		if (url.startsWith("market://") || url.startsWith("mailto:") || url.startsWith("tel:")) {

			// Market and mailto URLs always pass this check. A tel URL passes only when the helper
			// and its feature set exist and report TEL as permitted. For example, "tel:123" with a
			// null helper only logs the warning, and true is still returned, so the WebView does
			// not load it.
			if (!url.startsWith("tel:") || core.getHelper() != null && core.getHelper().getPermittedAndSupportedFeatures() != null && core.getHelper().getPermittedAndSupportedFeatures()
					.isActionPermittedByUserAndNativePermission(PermittedAndSupportedFeatures.PermittedAndSupportedFeature.TEL)) {

				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// NEW_TASK lets startActivity run from a context that is not an Activity.
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				try {
					core.getContext().startActivity(myIntent);
				} catch (Exception ex) {
					// A launch failure, such as no app handling the scheme, shows a toast instead
					// of propagating, and the method still returns true.
					Toast.makeText(core.getContext(), "Task cannot be performed...", Toast.LENGTH_LONG).show();
					Log.e("shouldOverrideUrlLoading(): cannot be performed. url=" + url + ". Exception=" + ex.getMessage());
				}

			} else {
				Log.w("shouldOverrideUrlLoading(): protocol tel: Action is not permitted (either by user setting or native permission).");
			}

			return ret;
		}

		// handle url
		if (core.getActivePlugin() == null) {
			// With no active plugin, the URL is treated as an ordinary link and handed to an
			// external browser; ret stays true.
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			myIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			// A null component leaves the choice of handler to the system.
			myIntent.setComponent(null);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				core.getContext().startActivity(myIntent);
			} catch (Exception ex) {
				Log.e("Couldn't launch the native browser for this Unknown plugin. " + ex.getMessage());
			}
		} else {
			// make sure it has a protocol
			String protocol;

			// With an active plugin, the URL must contain both a protocol and a command that
			// Helper can parse; if either is missing, false is returned and the WebView loads the
			// URL itself.
			if ((protocol = Helper.getProtocol(url)) == null) {
				Log.e("shouldOverrideUrlLoading(): url does not contain a proper protocol or \"://\". url=" + url);
				ret = false;
			} else {
				String command;

				if ((command = Helper.getCommand(url)) == null) {
					Log.e("shouldOverrideUrlLoading(): url does not contain a properly formated command. url=" + url);

					ret = false;
				} else {
					// The result of the core's callback becomes the return value, so the core
					// decides whether the load is swallowed.
					HashMap<String, String> commandArgs = Helper.getParameters(url);
					// process the command
					ret = core.callBackHandler(command, commandArgs);
				}
			}
		}

		return ret;
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		// In the hidden, error and offline states, none of the setup below runs, so a page that
		// finishes then is not shown and fires no event.
		switch (core.getState()) {
			case HIDDEN:
			case ERROR:
			case OFFLINE:
				super.onPageFinished(view, url);

				return;
		}
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}

		if (core.getActivePlugin() != null) {
			// A known plugin is initialised with the core's toolbox; otherwise the page HTML goes
			// to the JS bridge's findActivePlugin so a plugin can be detected.
			core.getActivePlugin().init(core.getToolBox());
		} else {
			core.injectJavaScript("window.CoreJSBridge.findActivePlugin(document.getElementsByTagName('html')[0].innerHTML);");
		}
		if (core.getLoadingAnimationImageView() != null) {
			try {
				// Removal failures are ignored, for example when the view was already removed.
				core.getLoadingAnimationImageView().setVisibility(View.GONE);
				core.removeView(core.getLoadingAnimationImageView());
			} catch (Exception ex) {}
		}

		if (core.findViewWithTag("DEFAULT_BG") != null) {
			core.removeView(core.findViewWithTag("DEFAULT_BG"));
		}

		// For preloaded ads, the close area appears after Helper.CLOSEAREA_TIMER_MS, but only if
		// isPreloadShowing is still true when the delay ends.
		if (core.isPreload) {
			core.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (core.getCloseArea() != null && core.isPreloadShowing) {
						core.getCloseArea().showCloseArea();
					}
				}
			}, Helper.CLOSEAREA_TIMER_MS);
		}

		// adLoaded fires only when the hit test result is null or UNKNOWN_TYPE, meaning no link or
		// image was touched, and only when the view is an AdWebView that can report its loading
		// status.
		if ((this.core.getEventHandler() != null) && ((view.getHitTestResult() == null) || (view.getHitTestResult().getType() == WebView.HitTestResult.UNKNOWN_TYPE)) && (view instanceof AdWebView)) // Fire the ad loaded event
			this.core.getEventHandler().adLoaded(((AdWebView) view).getLoadingStatus());
	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
		// Loading empty HTML replaces whatever the failed load displayed before the error is
		// reported.
		view.loadData("", "text/html", "UTF-8");
		String msg = "WebView received an error: code=" + errorCode + ", description=" + description + ", failingUrl=" + failingUrl;
		Log.l(msg);

		// report the error to the core
		if (core != null) {
			core.onError(msg);
		}
	}
}
