/*
 * Scales a view's width and height together over 200 ms, up to 1.2 times for the chosen button or
 * back to 1. Each call builds a new AnimatorSet, which starts from the view's current scale.
 */
package com.ellaro.tools;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

/**
 * The sex choice: the chosen button grows, the other returns to its normal size.
 */
public class AnimationUtils {

	private static final float SCALE_SELECTED = 1.2f;
	private static final long DURATION = 200;

	public static void increasePropertyAnimation(Context context, View view) {
		scaleTo(view, SCALE_SELECTED);
	}

	public static void OutPropertyAnimation(Context context, View view) {
		scaleTo(view, 1f);
	}

	private static void scaleTo(View view, float scale) {
		// Nothing keeps the set, so a running animation cannot be cancelled through this class.
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", scale),
				ObjectAnimator.ofFloat(view, "scaleY", scale));
		set.setDuration(DURATION);
		set.start();
	}
}
