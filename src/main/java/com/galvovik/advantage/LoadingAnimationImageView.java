/*
 * An image view that starts or stops its background animation whenever its own visibility, or an
 * ancestor's, changes.
 */
package com.galvovik.advantage;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * The loading indicator of an ad: runs its background animation while it shows.
 */
class LoadingAnimationImageView extends ImageView {

	LoadingAnimationImageView(Context context) {
		super(context);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (getBackground() instanceof AnimationDrawable) {
			AnimationDrawable animation = (AnimationDrawable) getBackground();
			// isShown checks the whole chain of ancestors, so a visible view inside a hidden
			// parent stops animating.
			if (isShown())
				animation.start();
			else
				animation.stop();
		}
	}
}
