/*
 * A horizontal layout holding one square close button, sized from Constants.CLOSE_AREA_SIZE in dp,
 * which starts hidden. Its image is the given resource or, by default, the platform close icon; a
 * coloured rectangle is the fallback. showCloseArea and hideCloseArea post their work to the
 * core's Activity UI thread, so they can be called from timers or other threads. Showing is
 * skipped when the core uses a custom close. Hiding removes the area from layout for inline
 * placement and only makes it transparent for other placements.
 */
package com.galvovik.advantage;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvovik.advantage.util.AdvantageColor;
import com.galvovik.advantage.util.ENUM;
import com.galvovik.advantage.util.Log;

class CloseArea extends LinearLayout {
	/**
	 * When core is null, show and hide do nothing.
	 */
	private Core core;

	private ImageView button;
	/**
	 * 0 means no image was chosen; updateCloseIndicatorImage replaces it with the platform close
	 * icon.
	 */
	private int imageId = 0;

	CloseArea(final Context context, final Core ctr) {
		super(context);

		this.core = ctr;

		this.setBackgroundColor(AdvantageColor.CLOSEAREA);

		button = new ImageView(context);

		updateCloseIndicatorImage();

		// Converts dp to pixels; for example, a size of 40 at density 2.0 gives 80 px.
		final float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Constants.CLOSE_AREA_SIZE, context.getResources().getDisplayMetrics());

		button.setLayoutParams(new LinearLayout.LayoutParams((int) size, (int) size));
		button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		this.addView(button);

		// Hiding is posted to the UI thread, so the hidden state takes effect asynchronously after
		// construction.
		this.hideCloseArea();
	}

	protected void setCloseIndicator(final int resourceId) {
		// Passing 0 reverts to the default platform icon on the next update.
		imageId = resourceId;
		updateCloseIndicatorImage();
	}

	private void updateCloseIndicatorImage() {
		if (imageId == 0) {
			try {
				imageId = android.R.drawable.ic_menu_close_clear_cancel; // common close icon;
			} catch (Exception ex) {
				Log.w("CloseArea.updateCloseIndicatorImage(): could not set image resource of CloseIndicator.");
				imageId = 0;
			}
		}

		// The plain colour rectangle is used only if imageId is still 0 after the default has been
		// tried.
		if (imageId != 0) {
			button.setImageResource(imageId);
		} else {
			Log.w("CloseArea.updateCloseIndicatorImage(): No CloseIndicator image resource specified.");
			// if there is still no image having set it to the default we fall back to a normal color rectangle and set that as the close indicator
			button.setBackgroundColor(AdvantageColor.CLOSEINDICATOR);
		}
	}

	protected void showCloseArea() {
		try {
			if (core != null) {
				if (!core.getUseCustomClose()) {
					// When the core uses a custom close, nothing is posted and the area stays as
					// it was.
					core.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setVisibility(View.VISIBLE);
							// setAlpha is only available from API 11, older versions use an animation instead
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								setAlpha(1.0f);
							} else {
								AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
								// Duration 0 with fillAfter applies the final alpha at once and
								// keeps it after the animation ends.
								alpha.setDuration(0);
								alpha.setFillAfter(true);
								startAnimation(alpha);
							}
							requestLayout();
						}
					});
				}
			}
		} catch (final Exception ex) {
			Log.e("showCloseArea(): " + ex.getMessage());
		}
	}

	protected void hideCloseArea() {
		try {
			if (core != null) {
				core.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Inline placement uses GONE, which frees the area's space; other
						// placements only set alpha, so the area keeps its place in the layout.
						if (core.getPlacementType() == ENUM.PLACEMENT_TYPES.INLINE) {
							setVisibility(View.GONE);
						} else {

							// setAlpha is only available from API 11, older versions use an animation instead
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								setAlpha(0.0f);
							} else {
								AlphaAnimation alpha = new AlphaAnimation(0.0F, 0.0F);
								alpha.setDuration(0);
								alpha.setFillAfter(true);
								startAnimation(alpha);
							}
						}
						// Requests layout in both branches so that the change in visibility or
						// alpha is re-laid out.
						requestLayout();
					}
				});
			}
		} catch (final Exception ex) {
			Log.e("hideCloseArea(): " + ex.getMessage());
		}
	}
}
