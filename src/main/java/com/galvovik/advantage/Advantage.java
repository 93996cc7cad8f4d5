/*
 * Public facade over Core that host apps build either from a layout or from an Activity with a
 * license key, site id and position. Most methods forward to Core and catch and log exceptions, so
 * a failing ad call does not crash the host. The host is expected to call setActivityState on
 * pause and resume, so that the plugin, the WebView and the visibility checks follow the Activity
 * lifecycle. The ad is closed once the Activity is finishing.
 */
package com.galvovik.advantage;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.galvovik.advantage.util.ENUM;
import com.galvovik.advantage.util.Log;

public class Advantage extends Core {
	/**
	 * Lifecycle events the host reports through setActivityState.
	 */
	public enum ActivityState {
		PAUSE, RESUME
	}

	/**
	 * Constructor used when the view is inflated from XML attributes.
	 */
	public Advantage(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public Advantage(final Activity activity, final String licenseKey, final String siteId, final String position) {
		super(activity, licenseKey, siteId, position);
	}

	public void setDebugEnabled(final boolean enabled) {
		super.setDebugEnable(enabled);
	}

	public void setAspectRatio(final boolean enabled) {
		// Writes Core's aspectRatio field directly; how that field is used is decided in Core.
		aspectRatio = enabled;
	}

	@Override
	public void addAdserverParameter(final String paramName, final String paramValue) {
		super.addAdserverParameter(paramName, paramValue);
	}

	@Override
	public boolean removeAdserverParameter(final String paramName) {
		return super.removeAdserverParameter(paramName);
	}

	public void loadData(final String data, final String mimeType, final String encoding) {
		try {
			// If no WebView exists yet, the data is silently dropped.
			if (this.getAdWebView() != null) {
				this.getAdWebView().loadData(data, mimeType, encoding);
			}
		} catch (Exception ex) {
			Log.w("loadData(): Exception=" + ex.getMessage());
		}
	}

	public void setAdWebViewBackgroundColor(final int color) {
		try {
			if (this.getAdWebView() != null) {
				this.getAdWebView().setBackgroundColor(color);
			}
		} catch (Exception ex) {
			Log.w("setAdWebViewBackgroundColor(): Exception=" + ex.getMessage());
		}
	}

	@Override
	public void setCloseIndicator(final int imageId) {
		try {
			super.setCloseIndicator(imageId);
		} catch (Exception ex) {
			Log.w("setCloseIndicator(): Exception=" + ex.getMessage());
		}
	}

	public void setActivityState(final ActivityState state) {
		Log.l("Activity State Changed To: " + state);
		// A null or HIDDEN state returns early, so the plugin is not notified and the WebView is
		// neither paused nor resumed.
		if (this.getState() == null || this.getState() == ENUM.STATES.HIDDEN) {
			// nothing to do!

			return;
		}
		// trigger the plugins callback and let the plugin decide what to do
		if (getActivePlugin() != null) {
			// The plugin is notified before the WebView is paused or resumed.
			getActivePlugin().onActivityStateChanged(state);
		}

		try {
			final AdWebView currentWebView = this.getAdWebView();

			if (currentWebView != null) {
				if (state == ActivityState.PAUSE) {
					currentWebView.onPause();
					// Pausing cancels pending visibility checks on VisibilityHandler; resuming
					// runs the check runnable once immediately.
					VisibilityHandler.removeCallbacks(VisibilityCheckRunnable);
				} else if (state == ActivityState.RESUME) {
					currentWebView.onResume();
					VisibilityCheckRunnable.run(); // start checking the visibility again
				}
			}
			// close the ad if the activity is finishing
			if (this.getActivity() != null) {
				// The finishing check runs for both PAUSE and RESUME, so a finishing Activity
				// closes the ad on whichever event comes first.
				if (this.getActivity().isFinishing()) {
					this.close();
				}
			}

		} catch (Exception ex) {
			Log.e("setActivityState(): " + ex.getMessage());
		}
	}

	/**
	 * Force-closes the current ad unless it is already hidden.
	 */
	public void closeCurrentAd() {
		try {
			// A null state is treated like HIDDEN, so close() is not called.
			if (this.getState() != null && !this.getState().equals(ENUM.STATES.HIDDEN)) {
				this.close();
			}
		} catch (Exception ex) {
			Log.e("closeCurrentAd(): " + ex.getMessage());
		}
	}
}
