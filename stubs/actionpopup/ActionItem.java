package actionpopup;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the action popup library's item: an id, a title, an icon and an enabled state.
 */
public class ActionItem {
	final int id;
	final String title;
	final Drawable icon;
	boolean enabled = true;

	public ActionItem(int id, String title, Drawable icon) {
		this.id = id;
		this.title = title;
		this.icon = icon;
	}

	/** Enables or disables the item. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Whether the item is enabled. */
	public boolean isEnabled() {
		return enabled;
	}
}
