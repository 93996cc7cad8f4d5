/*
 * Runs the ad's display changes on the thread that owns this handler: each message sent to it is
 * dispatched to a routine that moves the core's ad web view and close area into a popup Dialog
 * (one-part expand, two-part expand, resize or interstitial) or back into the core. Every popup
 * routine stores the new Dialog in the core and installs an OnCancelListener that calls the
 * matching collapse or dismiss routine. Those routines work in two passes: while the dialog is
 * showing they only cancel it, and the cancel listener calls them again to restore views, reset
 * state and notify the plugin. An expand or resize that arrives while a dialog is showing is
 * parked in dialogListener and run only after that restore pass completes. The fields holding
 * saved layout params are shared between each open routine and its collapse routine, so a collapse
 * relies on the matching open having run first.
 */
package com.galvovik.advantage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvovik.advantage.objects.ExpandProperties;
import com.galvovik.advantage.objects.ResizeProperties;
import com.galvovik.advantage.objects.Size;
import com.galvovik.advantage.util.AdvantageColor;
import com.galvovik.advantage.util.ENUM;
import com.galvovik.advantage.util.ENUM.SIZE_MEASURES;
import com.galvovik.advantage.util.ENUM.STATES;
import com.galvovik.advantage.util.Log;
import com.galvovik.advantage.util.Messages;

/**
 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
 * creates it and handles every message and listener callback on that thread.
 */
class CoreHandler extends Handler {

	/////////////////////////////////////////////////////////////////////////////////// INIT

	private Core core;


	/////////////////////////////////////////////////////////////////////////////////// DEFINES

	protected interface OnDialogCancelCompletedListener {

		/**
		 * Called by the collapse and interstitial dismiss routines once they have finished
		 * restoring views, so a pending expand or resize can start on a clean layout.
		 */
		public void OnDialogCancelCompleted();
	}



	/////////////////////////////////////////////////////////////////////////////////// MEMBERS

	OnDialogCancelCompletedListener dialogListener;


	/**
	 * Layout params the ad web view had before the last one-part expand; each one-part expand
	 * overwrites them, and doCollapseOnePart puts them back.
	 */
	private ViewGroup.LayoutParams storedAdWebViewLayoutParams;
	/**
	 * Close area params saved alongside the web view params by each one-part expand and restored
	 * by doCollapseOnePart.
	 */
	private ViewGroup.LayoutParams storedCloseAreaLayoutParams;

	/**
	 * Captured only while null and never cleared by this class, so repeated resizes keep the
	 * params from before the first resize, and doCollapseResize always restores to that original
	 * layout.
	 */
	private ViewGroup.LayoutParams storedAdWebViewLayoutParamsForResize;
	/**
	 * Same capture-once rule as the web view params for resize, applied to the close area.
	 */
	private ViewGroup.LayoutParams storedCloseAreaLayoutParamsForResize;


	/////////////////////////////////////////////////////////////////////////////////// METHODS


	protected void setOnDialogCancelCompletedListener(
			OnDialogCancelCompletedListener _dialogListener) {

		// Replaces any listener already set, so only the latest pending expand or resize runs
		// after a cancel.
		this.dialogListener = _dialogListener;
	}


	/**
	 * The no-argument Handler constructor needs a Looper on the current thread and throws
	 * otherwise, so this must be created on a thread that has one.
	 */
	CoreHandler(Core core) {

		super();

		this.core = core;
	}


	@Override
	public void handleMessage(Message msg) {

		// Read once and captured by the deferred listeners below, so a postponed expand or resize
		// still sees this message's values.
		final Bundle data = msg.getData();

		switch (msg.what) {

			case Messages.MESSAGE_CLOSE_RESIZABLE:
				doCollapseResize();
				break;


			case Messages.MESSAGE_CLOSE_EXPANDABLE:
				doCollapseExpand();
				break;


			case Messages.MESSAGE_OPEN_BROWSER:
				doOpenBrowser(data);
				break;


			case Messages.MESSAGE_OPEN_INTERSTITIAL:
				doShowInterstitial();
				break;


			case Messages.MESSAGE_DISMISS_INTERSTITIAL:
				doDismissInterstitial();
				break;


			case Messages.MESSAGE_EXPAND:
				// A popup is already open: cancelling it runs its collapse routine through the
				// cancel listener, and that routine calls this listener at its end, so the expand
				// starts only after the views are back in the core.
				if ((core.getDialog() != null) && core.getDialog().isShowing()) {
                    setOnDialogCancelCompletedListener(new OnDialogCancelCompletedListener() {

                        @Override
                        public void OnDialogCancelCompleted() {

                            // Cleared before expanding so that the collapse of the new popup does
                            // not fire this same listener and expand again.
                            dialogListener = null;

                            doExpand(data);
                        }
                    });

                    try {

                        core.getDialog().cancel();

                    } catch (Exception e) {

                        Log.e("handleMessage(): MESSAGE_EXPAND could not cancel dialog. Exception="
                                + e.getMessage());
                    }
				} else {

					// Nothing is showing, so there is nothing to restore first and the expand runs
					// at once.
					doExpand(data);
				}

				break;


			case Messages.MESSAGE_RESIZE:
				// Same deferral as for expand: the resize waits until the open popup has been
				// collapsed and has called the listener.
				if ((core.getDialog() != null) && core.getDialog().isShowing()) {

					setOnDialogCancelCompletedListener(new OnDialogCancelCompletedListener() {

						@Override
						public void OnDialogCancelCompleted() {

							// Cleared first so the resize popup's own later collapse does not run
							// this resize a second time.
							dialogListener = null;

							doResize(data);
						}
					});

					try {

						core.getDialog().cancel();

					} catch (Exception e) {

						Log.e("handleMessage(): MESSAGE_RESIZE could not cancel dialog. Exception="
								+ e.getMessage());
					}

				} else {

					doResize(data);
				}
				break;


			case Messages.MESSAGE_PLAY_VIDEO:
				doPlayVideo(data);
				break;


			case Messages.MESSAGE_SHOW_DIALOG:
				doShowDialog(data);
				break;

			// Unknown message codes are ignored.
			default:
				break;

		}
		// The base Handler implementation does nothing, so this only keeps the default chain.
		super.handleMessage(msg);
	}


	/**
	 * Opens the URL from the "open_url" key in an external viewer. FLAG_ACTIVITY_NEW_TASK is
	 * needed to start an activity from a context that may not be an Activity. A failure to start
	 * it is ignored.
	 */
	private void doOpenBrowser(Bundle data) {


		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("open_url")));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {

			core.getContext().startActivity(i);

		} catch (Exception e) {
		}
	}


	@SuppressLint("NewApi")
	private void doShowDialog(final Bundle data) {

		Log.l("doShowDialog()");

		String type;
		String title;
		String text;

		// The getString overload with a default value exists only from API 12, so older versions
		// read the keys without defaults and get null for missing ones.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {

			type = data.getString("dialog_type", "neutral");
			title = data.getString("dialog_title", "Information");
			text = data.getString("dialog_text", "");

		} else {

			type = data.getString("dialog_type");
			title = data.getString("dialog_title");
			text = data.getString("dialog_text");
		}

		// The callback object travels in the bundle as a Serializable, and the button listeners
		// call its methods.
		final DialogCallbackHandler dc = (DialogCallbackHandler) data.getSerializable("dialog_callback");


		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(core.getContext());


		// Not cancelable, so the back key and outside touches do not close it; only the buttons
		// added below close it.
		alertDialogBuilder.setTitle(title)
				.setMessage(text)
				.setCancelable(false);


		// "neutral" gives a single Ok button and "posneg" gives Yes and No; any other type gets no
		// buttons.
		if (type.equals("neutral")) {

			alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

					// The callback runs before the dialog is closed, so it still sees the dialog
					// on screen.
					dc.onNeutral();

					if (dialog != null) {

						try {

							dialog.cancel();

						} catch (Exception e) {

							Log.e("doShowDialog(): neutral button click could not cancel dialog. Expetion="
									+ e.getMessage());
						}
					}
				}
			});


		} else if (type.equals("posneg")) {

			alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

					dc.onPositive();

					if (dialog != null) {

						try {

							dialog.cancel();

						} catch (Exception e) {

							Log.e("doShowDialog(): positive button click could not cancel dialog. Expetion="
									+ e.getMessage());
						}
					}
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {

					dc.onNegative();

					if (dialog != null) {

						try {

							dialog.cancel();

						} catch (Exception e) {

							Log.e("doShowDialog(): negative button click could not cancel dialog. Expetion="
									+ e.getMessage());
						}
					}
				}
			});
		}

		AlertDialog alertDialog = alertDialogBuilder.create();


		try {

			alertDialog.show();

		} catch (Exception e) {

			Log.e("doShowDialog(): could not show dialog. Exception=" + e.getMessage());
		}
	}


	/**
	 * The "expand_url" key picks the mode: absent means the existing ad web view is moved into a
	 * popup (one part, inline placement), present means a second web view loads that URL (two
	 * part, interstitial placement).
	 */
	private void doExpand(final Bundle data) {

		// check if two part -> (expand url)
		String url = data.getString("expand_url");

		// no url set -> one part MRAID EXPAND
		if (url == null) {

			Log.l("doExpand(): no url set.");
			core.setAdType(ENUM.AD_TYPES.ONE_PART);
			core.setPlacementType(ENUM.PLACEMENT_TYPES.INLINE);

			doExpandOnePart(data);

		}
		// url set -> two part EXPAND (non MRAID)
		else {

			Log.l("doExpand(): url set. url=" + url);
			core.setAdType(ENUM.AD_TYPES.TWO_PART);
			core.setPlacementType(ENUM.PLACEMENT_TYPES.INTERSTITIAL);

			// toggle the ad web view's visibility once
			core.getAdWebView().setVisibility(View.INVISIBLE);
			core.getAdWebView().setVisibility(View.VISIBLE);

			// do expand (two part)
			doExpandTwoPart(data);
		}

	}


	/**
	 * Width and height default to the screen size in pixels when the keys are missing, and a value
	 * of 0 also falls back to it; for example expand_width 0 on a 1080 px wide screen gives width
	 * 1080. Any other value, including a negative one, is used as given.
	 */
	@SuppressLint("NewApi")
	private void doExpandOnePart(final Bundle data) {

		Log.l("doExpandOnePart()");

		int width = data.getInt("expand_width", core.getHelper().getScreenSize(SIZE_MEASURES.PX)
				.width);

		int height = data.getInt("expand_height",
				core.getHelper().getScreenSize(SIZE_MEASURES.PX).height);

		// fall back to the screen size if a size is zero
		if (width == 0) {

			width = core.getHelper().getScreenSize(SIZE_MEASURES.PX).width;
		}


		if (height == 0) {

			height = core.getHelper().getScreenSize(SIZE_MEASURES.PX).height;
		}


		// create popup container
		final RelativeLayout popUpContainer = new RelativeLayout(core.getContext());
		// The tag lets doCollapseOnePart find this container again through the dialog's decor
		// view.
		popUpContainer.setTag("ad-expand-container");

		// save original layout params
		storedAdWebViewLayoutParams = core.getAdWebView().getLayoutParams();
		storedCloseAreaLayoutParams = core.getCloseArea().getLayoutParams();

		// set web view size, center it
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		webViewParams.width = width;
		webViewParams.height = height;

		// The same web view instance is moved into the popup, so its loaded content stays as it
		// is.
		core.getAdWebView().setLayoutParams(webViewParams);


		Log.l("webViewParams.width=" + webViewParams.width);
		Log.l("webViewParams.height=" + webViewParams.height);

		// set close bar size, align close right
		RelativeLayout.LayoutParams closeAreaParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		closeAreaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeAreaParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

		core.getCloseArea().setLayoutParams(closeAreaParams);
		// The close area is made visible here and hidden again by doCollapseOnePart.
		core.getCloseArea().showCloseArea();


		// add views
		try {

			// A view can have only one parent and addView throws if it already has one, so each
			// view is removed from the core before it is added to the popup.
			core.removeView(core.getAdWebView());
			popUpContainer.addView(core.getAdWebView());

			core.removeView(core.getCloseArea());
			popUpContainer.addView(core.getCloseArea());


		} catch (Exception e) {

			Log.e("doExpandOnePart(): (re)moving views failed. Exception=" + e.getMessage());
		}


		// apply background color
		popUpContainer.setBackgroundColor(AdvantageColor.POPUP_EXPAND);

		// create full screen dialog (android theme) remove title bar + set size to cover full screen

		// show dialog	        
		core.setDialog(new Dialog(core.getContext(),
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen));

		// The dialog must hold the container before it is shown; the window animation is set on
		// its attributes before show so it applies to the opening.
		core.getDialog().setContentView(popUpContainer);

		// add animation (android lib animation)
		core.getDialog().getWindow().getAttributes().windowAnimations = android.R.style.Animation_Translucent;

		try {

			core.getDialog().show();

		} catch (Exception e) {

			Log.e("doExpandOnePart(): could not show dialog. Exception=" + e.getMessage());
		}

		// A cancel from the back key or from doCollapseExpand ends here; doCollapseExpand then
		// finds the dialog no longer showing and takes its restore branch.
		core.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {

				doCollapseExpand();
			}
		});

		// inform ad state
		core.setState(STATES.EXPANDED);

		// inform plugin
		core.informPluginStateChanged(STATES.EXPANDED);
		// Reports the pixel width and height that were just applied to the web view.
		core.informPluginSizeChanged(new Size(webViewParams.width, webViewParams.height));

		// inform user expand successful
		if (core.getEventHandler() != null) {

			core.getEventHandler().adExpanded();
		}
	}


	/**
	 * The core's own ad web view stays where it is; a new AdWebView loads the expand URL and only
	 * the close area is moved into the popup.
	 */
	private void doExpandTwoPart(final Bundle data) {

		Log.l("doExpandTwoPart()");

		// Unlike the one-part case, a 0 or negative size keeps FILL_PARENT, because only positive
		// values override it below; a missing key still defaults to the screen size.
		int width = data.getInt("expand_width", core.getHelper().getScreenSize(SIZE_MEASURES.PX)
				.width);

		int height = data.getInt("expand_height",
				core.getHelper().getScreenSize(SIZE_MEASURES.PX).height);

		// create popup container
		final RelativeLayout popUpContainer = new RelativeLayout(core.getContext());
		popUpContainer.setTag("ad-expand-container");


		// instantiate two part ad web view
		core.setTwoPartAdWebView(new AdWebView(core.getContext(), core));

		// set web view size, center it
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		// overwrite height, width when set

		if (width > 0) {
			webViewParams.width = width;
		}

		if (height > 0) {
			webViewParams.height = height;
		}

		core.getTwoPartAdWebView().setLayoutParams(webViewParams);

		// initialize web view client
		core.getTwoPartAdWebView().setWebViewClient(new AdWebViewClient(core));

		core.getTwoPartAdWebView().setWebChromeClient(new AdWebChromeClient());

		core.getTwoPartAdWebView().setHorizontalScrollBarEnabled(false);
		core.getTwoPartAdWebView().setVerticalScrollBarEnabled(false);

		// register JS interface; below API 17 a page could reach any method of a bridge by reflection
		if (core.getActivePlugin().getJSBridge() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

			core.getTwoPartAdWebView().addJavascriptInterface(core.getActivePlugin().getJSBridge(),
					core.getActivePlugin().getJsiName());
		}

		// load url into web view
		core.load(data.getString("expand_url"));

		// add views
		try {

			// Removed from the core first because the close area cannot be added to the popup
			// while it still has a parent.
			core.removeView(core.getCloseArea());

		} catch (Exception e) {

			Log.e("doExpandTwoPart(): (re)moving views failed. Exception=" + e.getMessage());
		}

		// set close bar size, align close right
		RelativeLayout.LayoutParams closeAreaParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		closeAreaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeAreaParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

		core.getCloseArea().setLayoutParams(closeAreaParams);
		core.getCloseArea().showCloseArea();


		try {

			popUpContainer.addView(core.getTwoPartAdWebView());
			popUpContainer.addView(core.getCloseArea());

		} catch (Exception e) {

			Log.e("doExpandOnePart(): adding views failed. Exception=" + e.getMessage());
		}

		// apply background color
		popUpContainer.setBackgroundColor(AdvantageColor.POPUP_EXPAND);

		// create full screen dialog (android theme) remove title bar + set size to cover full screen
		// define windows params

		boolean isModal = data.getBoolean("expand_isModal", true);

		// A non-modal expand puts a wrap-content window at the core's position in its window,
		// anchored top-left, and a touch outside cancels it; the modal default keeps the
		// full-screen theme and has no outside-touch cancel set here.
		if (!isModal) {

			int[] position = new int[2];

			// Fills position with the core's x and y, which become the window offsets.
			core.getLocationInWindow(position);

			WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();

			dialogParams.y = position[1];
			dialogParams.x = position[0];
			dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogParams.gravity = Gravity.LEFT | Gravity.TOP;

			// show dialog
			core.setDialog(new Dialog(core.getContext(),
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen));

			core.getDialog().getWindow().setAttributes(dialogParams);
			core.getDialog().setCanceledOnTouchOutside(true);

		} else {
			// show dialog
			core.setDialog(new Dialog(core.getContext(),
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen));
		}

		core.getDialog().setContentView(popUpContainer);

		// add animation (android lib animation)
		core.getDialog().getWindow().getAttributes().windowAnimations = android.R.style.Animation_Translucent;

		try {

			core.getDialog().show();

		} catch (Exception e) {

			Log.e("doExpandTwoPart(): could not show dialog. Exception=" + e.getMessage());
		}

		// Cancelling routes to doCollapseExpand, which by then sees the dialog not showing and
		// collapses by ad type.
		core.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {

				doCollapseExpand();
			}
		});

		// inform ad state
		core.setState(STATES.EXPANDED);


		// inform user expand successful
		if (core.getEventHandler() != null) {
			core.getEventHandler().adExpanded();
		}

	}


	/**
	 * First call with the dialog showing only cancels it; the cancel listener calls this again and
	 * the restore is chosen by the ad type set in doExpand. Any other ad type restores nothing.
	 */
	private void doCollapseExpand() {

		if ((core.getDialog() != null) && core.getDialog().isShowing()) {

			try {

				core.getDialog().cancel();

			} catch (Exception e) {

				Log.e("doCollapseExpand(): could not cancel dialog. Exception=" + e.getMessage());
			}
		} else {

			if (core.getAdType().equals(ENUM.AD_TYPES.ONE_PART)) {

				doCollapseOnePart();

			} else if (core.getAdType().equals(ENUM.AD_TYPES.TWO_PART)) {

				doCollapseTwoPart();
			}
		}
	}


	private void doCollapseOnePart() {

		Log.l("doCollapseOnePart()");

		// The popup container is looked up through the current dialog's decor view by its tag; if
		// it is not found the method does nothing, and a pending listener is not called.
		ViewGroup appContainer = ((ViewGroup) core.getDialog().getWindow().getDecorView());

		RelativeLayout popContainer = (RelativeLayout) appContainer
				.findViewWithTag("ad-expand-container");

		if (popContainer != null) {

			try {

				// remove from popcontainer
				popContainer.removeView(core.getAdWebView());
				popContainer.removeView(core.getCloseArea());

				// reset layout params (restore)
				core.getAdWebView().setLayoutParams(storedAdWebViewLayoutParams);
				core.getAdWebView().getLayoutParams().height = core.getExpandProperties().webViewSize.height;

				core.getCloseArea().setLayoutParams(storedCloseAreaLayoutParams);

				// add views
				core.addView(core.getAdWebView());
				core.addView(core.getCloseArea());
				core.getCloseArea().hideCloseArea();

			} catch (Exception e) {

				Log.e("doCollapseOnePart(): (re)moving views failed. Exception=" + e.getMessage());
			}

			// save ad state
			core.setState(STATES.DEFAULT);

			// inform plugin
			core.informPluginStateChanged(STATES.DEFAULT);
			// Reports the saved params' width and height, not the height just applied from the
			// expand properties.
			core.informPluginSizeChanged(new Size(storedAdWebViewLayoutParams.width,
					storedAdWebViewLayoutParams.height));

			// reset expand properties
			core.setExpandProperties(new ExpandProperties());

			// if dialog cancel has been requested -> inform the listener
			if (dialogListener != null) {

				// A pending expand or resize from handleMessage starts here, after the views are
				// back in the core.
				dialogListener.OnDialogCancelCompleted();
			}
		}
	}


	/**
	 * The core is reported HIDDEN while the popup is emptied and then DEFAULT once the close area
	 * is back; the ad type returns to one part because the core's own web view never left it.
	 */
	private void doCollapseTwoPart() {

		Log.l("doCollapseTwoPart()");

		ViewGroup appContainer = ((ViewGroup) core.getDialog().getWindow().getDecorView());

		RelativeLayout popContainer = (RelativeLayout) appContainer
				.findViewWithTag("ad-expand-container");

		if (popContainer != null) {

			try {

				// save ad state
				core.setState(STATES.HIDDEN);
				core.informPluginStateChanged(STATES.HIDDEN);

				// remove from popcontainer
				popContainer.removeAllViews();

				// add views
				core.addView(core.getCloseArea());
				core.getCloseArea().hideCloseArea();

			} catch (Exception e) {

				Log.e("doCollapseTwoPart(): (re)moving views failed. Exception=" + e.getMessage());
			}

			// reset ad type
			core.setAdType(ENUM.AD_TYPES.ONE_PART);

			// save ad state
			core.setState(STATES.DEFAULT);

			// inform plugin
			core.informPluginStateChanged(STATES.DEFAULT);
			// The size is read back from the core in DIP after the views are in place.
			core.informPluginSizeChanged(core.getActiveAdWebViewSize(SIZE_MEASURES.DIP));

			// reset expand properties
			core.setExpandProperties(new ExpandProperties());

			// if dialog cancel has been requested -> inform the listener
			if (dialogListener != null) {

				// The listener runs before the two-part web view is cleaned up.
				dialogListener.OnDialogCancelCompleted();
			}

			// cleanup two part adwebview
			try {

				// A final local is needed so the posted Runnable can capture the web view.
				final AdWebView webView = core.getTwoPartAdWebView();

				if (webView != null) {
					if (webView.getParent() != null) {

						popContainer.removeView(webView);
					}

					webView.removeAllViews();

					// destroy the web view in a later message on this handler
					post(new Runnable() {

						@Override
						public void run() {
							webView.destroy();
						}
					});
				}

			} catch (Exception ex) {

				Log.e("doCollapseTwoPart(): " + ex.getMessage());
			}

			// request garbage collection
			System.gc();
		}
	}


	/**
	 * Each value falls back to the core's current layout size or position when its key is missing;
	 * allowOffscreen defaults to false and the close position is null when absent.
	 */
	private void doResize(final Bundle data) {

		LayoutParams lp = core.getLayoutParams();

		int width = data.getInt("resize_width", lp.width);
		int height = data.getInt("resize_height", lp.height);
		final int offsetX = data.getInt("resize_offsetx", core.getLeft());
		final int offsetY = data.getInt("resize_offsety", core.getTop());
		final ENUM.RESIZE_CUSTOM_CLOSE_POSITION customClosePosition = (ENUM.RESIZE_CUSTOM_CLOSE_POSITION) data
				.getSerializable("resize_customcloseposition");
		final boolean allowOffscreen = data.getBoolean("resize_allowoffscreen");


		// store original size
		if (core.getDefaultResizeProperties() == null) {

			Log.l("Setting getDefaultResizeProperties:" + lp.width + "," + lp.height);
			core.setDefaultResizeProperties(new ResizeProperties(lp.width, lp.height, offsetX,
					offsetY, customClosePosition, allowOffscreen, new Size()));
		}

		// store layout params once
		// for restore
		if (storedAdWebViewLayoutParamsForResize == null) {

			storedAdWebViewLayoutParamsForResize = core.getAdWebView().getLayoutParams();
		}

		// for restore
		if (storedCloseAreaLayoutParamsForResize == null) {

			storedCloseAreaLayoutParamsForResize = core.getCloseArea().getLayoutParams();
		}


		// create popup container
		final RelativeLayout popUpContainer = new RelativeLayout(core.getContext());
		popUpContainer.setTag("ad-resize-container");

		// set web view size
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// No placement rule is added, so the web view sits at the container's top-left at the
		// requested size.
		webViewParams.width = width;
		webViewParams.height = height;

		core.getAdWebView().setLayoutParams(webViewParams);

		// set close bar size, align close right
		RelativeLayout.LayoutParams closeAreaParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		closeAreaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeAreaParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

		core.getCloseArea().setLayoutParams(closeAreaParams);
		core.getCloseArea().showCloseArea();

		// The close area is made fully transparent: setAlpha exists from API 11, and older
		// versions use an instant AlphaAnimation whose fillAfter holds alpha at 0 after it ends.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			core.getCloseArea().setAlpha(0);

		} else {

			AlphaAnimation alpha = new AlphaAnimation(0F, 0F);
			alpha.setDuration(0); // Make animation instant
			alpha.setFillAfter(true);
			core.getCloseArea().startAnimation(alpha);
		}


		// add views
		try {

			core.removeView(core.getAdWebView());
			popUpContainer.addView(core.getAdWebView());

			core.removeView(core.getCloseArea());
			popUpContainer.addView(core.getCloseArea());

			// Positioning the custom close button waits for the first layout pass, when the web
			// view and close area have their measured sizes; the listener removes itself so it
			// runs only once.
			ViewTreeObserver observer = popUpContainer.getViewTreeObserver();

			if ((observer != null) && observer.isAlive()) {

				observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						// Before API 16 the removal method has the older name
						// removeGlobalOnLayoutListener.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

							popUpContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

						} else {

							popUpContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}

						core.getHelper().setCustomCloseButtonAtPosition(core.getAdWebView(),
								core.getCloseArea(), customClosePosition);
					}
				});
			}

		} catch (Exception e) {

			Log.e("doResize(): (re)moving views failed. Exception=" + e.getMessage());
		}


		// apply background color
		popUpContainer.setBackgroundColor(AdvantageColor.POPUP_RESIZE);

		// define windows params
		WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();

		// set position/offset
		dialogParams.y = offsetY;
		dialogParams.x = offsetX;

		// define size
		dialogParams.width = width;
		dialogParams.height = height;

		// define position
		dialogParams.gravity = Gravity.LEFT | Gravity.TOP;

		core.setDialog(new Dialog(core.getContext(),
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen));

		core.getDialog().getWindow().setAttributes(dialogParams);
		// A touch outside the window cancels it, which runs doCollapseResize through the cancel
		// listener.
		core.getDialog().setCanceledOnTouchOutside(true);

		core.getDialog().setContentView(popUpContainer);

		// add animation (android lib animation)
		core.getDialog().getWindow().getAttributes().windowAnimations = android.R.style.Animation_Translucent;

		// move to right position if allowoff screen = true
		core.getDialog().setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				if (allowOffscreen) {

					int[] location = new int[2];
					core.getDialog().getWindow().getDecorView().getLocationOnScreen(location);

					final int left = offsetX - location[0];
					final int top = offsetY - location[1];

					popUpContainer.setTranslationX(left);
					popUpContainer.setTranslationY(top);
				}
			}
		});

		try {

			core.getDialog().show();

		} catch (Exception e) {

			Log.e("doResize(): could not show dialog. Exception=" + e.getMessage());
		}

		// Set after show, like the other popups; a cancel runs doCollapseResize, which then takes
		// its restore branch.
		core.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {

				doCollapseResize();
			}
		});

		// save ad state
		core.setState(STATES.RESIZED);

		// inform plugin
		core.informPluginStateChanged(STATES.RESIZED);
		// The new size is reported in DIP after the views have been moved.
		core.informPluginSizeChanged(core.getActiveAdWebViewSize(SIZE_MEASURES.DIP));

		// inform user resize successful
		if (core.getEventHandler() != null) {

			core.getEventHandler().adResized();
		}
	}


	/**
	 * Same two-pass flow as doCollapseExpand: cancel while showing, then restore when called again
	 * from the cancel listener.
	 */
	private void doCollapseResize() {

		if ((core.getDialog() != null) && core.getDialog().isShowing()) {

			try {

				core.getDialog().cancel();

			} catch (Exception e) {

				Log.e("doCollapseResize(): could not cancel dialog. Exception=" + e.getMessage());
			}

		} else {

			// The container is found by its resize tag; if it is missing nothing is restored and a
			// pending listener is not called.
			ViewGroup appContainer = ((ViewGroup) core.getDialog().getWindow().getDecorView());

			RelativeLayout popContainer = (RelativeLayout) appContainer
					.findViewWithTag("ad-resize-container");

			if (popContainer != null) {

				try {

					// remove from popcontainer
					popContainer.removeView(core.getAdWebView());
					popContainer.removeView(core.getCloseArea());

					// add views
					core.addView(core.getAdWebView());
					core.addView(core.getCloseArea());

					// reset layout params (restore)
					core.getAdWebView().setLayoutParams(storedAdWebViewLayoutParamsForResize);
					// The width comes from the params saved before the first resize, and the
					// height from the resize properties' web view size.
					core.getAdWebView().getLayoutParams().height = core.getResizeProperties().webViewSize.height;

					core.getCloseArea().setLayoutParams(storedCloseAreaLayoutParamsForResize);

					// The close button goes back to the top-right position whatever position the
					// resize used.
					core.getHelper().setCustomCloseButtonAtPosition(core.getAdWebView(),
							core.getCloseArea(),
							ENUM.RESIZE_CUSTOM_CLOSE_POSITION.TOP_RIGHT);

				} catch (Exception e) {

					Log.e("doCollapseResize(): (re)moving views failed. Exception=" + e.getMessage());
				}

				// save ad state
				core.setState(STATES.DEFAULT);

				// inform plugin
				core.informPluginStateChanged(STATES.DEFAULT);
				core.informPluginSizeChanged(core.getActiveAdWebViewSize(SIZE_MEASURES.DIP));

				// reset resize properties
				core.setResizeProperties(new ResizeProperties());

				// if dialog cancel has been requested -> inform the listener
				if (dialogListener != null) {

					dialogListener.OnDialogCancelCompleted();
				}
			}
		}
	}


	/**
	 * Moves the core's views into a full-screen dialog, stacked bottom to top as default
	 * background, ad web view, close area and loading animation. Each removal and each addition
	 * has its own try, so one failure does not stop the rest.
	 */
	private void doShowInterstitial() {

		Log.l("doShowInterstitial()");

		// create popup container
		final RelativeLayout popUpContainer = new RelativeLayout(core.getContext());
		popUpContainer.setTag("ad-preload-container");

		// remove all views
		try {

			core.removeView(core.getAdWebView());

		} catch (Exception e) {

			Log.w("doShowInterstitial(): could not remove adwebview from core. Exception="
					+ e.getMessage());
		}

		try {

			core.removeView(core.getCloseArea());

		} catch (Exception e) {

			Log.w("doShowInterstitial(): could not remove closearea from core. Exception="
					+ e.getMessage());
		}

		try {

			if (core.getDefaultBackgroundViewGroup() != null) {

				core.removeView(core.getDefaultBackgroundViewGroup());
			}

		} catch (Exception e) {

			Log.w("doShowInterstitial(): could not remove default background view from core. Exception="
					+ e.getMessage());
		}

		try {

			if (core.getLoadingAnimationImageView() != null) {

				core.removeView(core.getLoadingAnimationImageView());
			}

		} catch (Exception e) {

			Log.w("doShowInterstitial(): could not remove loading animation from core. Exception="
					+ e.getMessage());
		}


		// add the background view
		try {

			if (core.getDefaultBackgroundViewGroup() != null) {

				popUpContainer.addView(core.getDefaultBackgroundViewGroup());
			}
		} catch (Exception e) {

			Log.w("doShowInterstitial(): could not add default background view to popupcontainer. Exception="
					+ e.getMessage());
		}

		// add the new adwebview
		try {

			// MATCH_PARENT makes the web view fill the popup container.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			AdWebView adWebView = core.getAdWebView();

			if (adWebView != null) {

				adWebView.setLayoutParams(lp);

			} else {

				// Throwing skips the addView below and sends the missing web view to the warning
				// log.
				throw new Exception("doShowInterstitial(): could not find adwebview!");
			}
			popUpContainer.addView(adWebView);

		} catch (Exception e) {

			Log.w("doShowInterstitial(): could not add adwebview to popupcontainer. Exception="
					+ e.getMessage());
		}

		// add the close area
		try {

			popUpContainer.addView(core.getCloseArea());

		} catch (Exception e) {

			Log.w("doShowInterstitial(): could not add closearea to popupcontainer. Exception="
					+ e.getMessage());
		}

		// add the loading view
		try {

			if (core.getLoadingAnimationImageView() != null) {

				popUpContainer.addView(core.getLoadingAnimationImageView());
			}
		} catch (Exception e) {

			Log.w("doShowInterstitial(): could not add loading animation to popupcontainer. Exception="
					+ e.getMessage());
		}

		// apply background color
		popUpContainer.setBackgroundColor(AdvantageColor.INTERSTITIAL);


		// create full screen dialog (android theme) remove title bar + set size to cover full screen

		// show dialog
		core.setDialog(new Dialog(core.getContext(),
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen));

		core.getDialog().setContentView(popUpContainer);
		// With cancel disabled and outside touches ignored, the dialog closes only through an
		// explicit cancel, such as from doDismissInterstitial.
		core.getDialog().setCancelable(false);
		core.getDialog().setCanceledOnTouchOutside(false);

		// add animation (android lib animation)
		core.getDialog().getWindow().getAttributes().windowAnimations = android.R.style.Animation_Translucent;

		try {

			core.getDialog().show();

		} catch (Exception e) {

			Log.e("doShowInterstitial(): could not show dialog. Exception=" + e.getMessage());
		}

		// hide the dialog while the core view is not visible
		if (core.getVisibility() != View.VISIBLE) {

			try {

				core.getDialog().hide();

			} catch (Exception e) {

				Log.e("onVisibilityChanged(): could not hide dialog. Exception=" + e.getMessage());
			}
		}

		// Set even when showing failed, because the flag is assigned after the try blocks
		// regardless of their outcome.
		core.isPreloadShowing = true;

		// An explicit cancel ends here and runs doDismissInterstitial, which then takes its
		// teardown branch.
		core.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {

				// if dialog has been canceled -> dismiss preload
				CoreHandler.this.doDismissInterstitial();
			}
		});

	}


	/**
	 * Two passes like the collapse routines: cancel while the dialog is showing, then on the call
	 * from the cancel listener empty the container, clear the preload flags, destroy the core and
	 * call any pending listener.
	 */
	private void doDismissInterstitial() {

		if ((core.getDialog() != null) && core.getDialog().isShowing()) {

			try {

				core.getDialog().cancel();

			} catch (Exception e) {

				Log.e("doDismissInterstitial(): could not cancel dialog. Exception="
						+ e.getMessage());
			}

		} else {

			try {

				// A null dialog makes this throw, which the catch logs, and teardown continues
				// below.
				ViewGroup appContainer = ((ViewGroup) core.getDialog().getWindow().getDecorView());

				RelativeLayout popContainer = (RelativeLayout) appContainer
						.findViewWithTag("ad-preload-container");

				if (popContainer != null) {

					popContainer.removeAllViews();
				}
			} catch (Exception ex) {

				Log.e("doDismissInterstitial(): " + ex.getMessage());
			}


			core.isPreloadShowing = false;
			core.isPreload = false;

			// The core is destroyed before the pending listener runs.
			core.destroy();

			// if dialog cancel has been requested -> inform the listener
			if (dialogListener != null) {

				dialogListener.OnDialogCancelCompleted();
			}
		}
	}


	/**
	 * Opens the "video_url" value in an external viewer, the same way doOpenBrowser handles links;
	 * a failure to start the activity is ignored.
	 */
	private void doPlayVideo(Bundle data) {

		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getString("video_url")));

		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {

			core.getContext().startActivity(i);

		} catch (Exception e) {
		}
	}
}
