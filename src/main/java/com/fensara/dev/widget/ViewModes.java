package com.fensara.dev.widget;

/**
 * What a widget shows; getValue() is stored in the preferences and equals the ordinal.
 */
public enum ViewModes {
	Normal, Leitner, Encourage, Score, IAFScore;

	public int getValue() {
		return ordinal();
	}
}
