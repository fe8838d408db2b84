/*
 * Builds one TranslateAnimation from the given deltas, duration, start offset and fill-after flag.
 * It attaches the listener and starts the animation on the view at once.
 */
package org.tordemex.library.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ViewAnimations {

	/**
	 * Starts a translate animation with these values on the view.
	 */
	public static void translate(View view, float fromX, float toX, float fromY, float toY, long duration, long startOffset, boolean fillAfter, Animation.AnimationListener listener) {
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(duration);
		animation.setStartOffset(startOffset);
		animation.setFillAfter(fillAfter);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}
}
