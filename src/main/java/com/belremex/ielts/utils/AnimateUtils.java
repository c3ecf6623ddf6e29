/*
 * Runs short translate animations on views: a sideways shake, and slides that move a view in or
 * out by one parent width over 300 ms.
 */
package com.belremex.ielts.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Animations of the screens. The visibility is set at once, since callers read it right after.
 */
public class AnimateUtils {
	private static final int DURATION = 300;

	public static void shakeAnimation(Context context, View view) {
		// The view moves up to 10 px to the right, and CycleInterpolator(5) makes it swing back
		// and forth five times within the 700 ms.
		Animation shake = new TranslateAnimation(0, 10, 0, 0);
		shake.setDuration(700);
		shake.setInterpolator(new CycleInterpolator(5));
		view.startAnimation(shake);
	}

	/**
	 * Visibility is set before the animation starts. The offsets are fractions of the parent's
	 * width, so fromX -1 starts one parent width to the left and toX 0 ends in place.
	 */
	private static void slide(View view, float fromX, float toX, int visibility) {
		view.setVisibility(visibility);
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		a.setDuration(DURATION);
		view.startAnimation(a);
	}

	public static void slideInFromRight(Context context, View view) {
		slide(view, 1, 0, View.VISIBLE);
	}

	public static void slideInFromLeft(Context context, View view) {
		slide(view, -1, 0, View.VISIBLE);
	}

	public static void slideOutToLeft(Context context, View view) {
		slide(view, 0, -1, View.GONE);
	}

	public static void slideOutToRight(Context context, View view) {
		slide(view, 0, 1, View.GONE);
	}
}
