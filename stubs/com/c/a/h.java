package com.c.a;

import android.animation.ObjectAnimator;

/**
 * Stand-in for the animation library's property animator: an int property animator that hands on
 * to android.animation.ObjectAnimator.
 */
public class h extends l {
	h(ObjectAnimator animator) {
		super(animator);
	}

	/** Animates the named int property of the target through the given values. */
	public static h a(Object target, String propertyName, int... values) {
		return new h(ObjectAnimator.ofInt(target, propertyName, values));
	}
}
