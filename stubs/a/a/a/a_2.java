package a.a.a;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the action popup library's item: an id, a title, an icon and an enabled state.
 */
public class a_2 {
	final int id;
	final String title;
	final Drawable icon;
	boolean enabled = true;

	public a_2(int id, String title, Drawable icon) {
		this.id = id;
		this.title = title;
		this.icon = icon;
	}

	/** Enables or disables the item. */
	public void a(boolean enabled) {
		this.enabled = enabled;
	}

	/** Whether the item is enabled. */
	public boolean e() {
		return enabled;
	}
}
