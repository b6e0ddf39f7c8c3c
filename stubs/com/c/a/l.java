package com.c.a;

import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

/**
 * Stand-in for the animation library's animator base class: hands every call on to
 * android.animation's ValueAnimator.
 */
public class l {
	final ValueAnimator animator;

	l(ValueAnimator animator) {
		this.animator = animator;
	}

	/** Sets the interpolator. */
	public void a(Interpolator interpolator) {
		animator.setInterpolator(interpolator);
	}

	/** Sets the duration in milliseconds. */
	public void a(long duration) {
		animator.setDuration(duration);
	}

	/** Starts the animation. */
	public void a() {
		animator.start();
	}
}
