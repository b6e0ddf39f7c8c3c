package actionpopup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the action popup library's popup: a header line over a list of items, opened at a
 * view. A tap on an enabled item closes the popup and calls the listener with the item's id.
 */
public class ActionPopup {
	final Context context;
	final List<ActionItem> items = new ArrayList<ActionItem>();
	OnActionItemClickListener listener;
	PopupWindow.OnDismissListener dismissListener;
	String[] header;
	int headerColor = Color.DKGRAY;
	PopupWindow window;

	public ActionPopup(Context context) {
		this.context = context;
	}

	/** Adds an item after the ones already added. */
	public void addActionItem(ActionItem item) {
		items.add(item);
	}

	/** The item at the given position, in the order they were added. */
	public ActionItem getActionItem(int position) {
		return items.get(position);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	/** The header: the stored backup's date and progress, or null for an empty slot. */
	public void setHeader(String[] header, int color) {
		this.header = header;
		this.headerColor = color;
	}

	/** Opens the popup at the view. */
	public void show(View anchor) {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);

		TextView headerView = new TextView(context);
		headerView.setBackgroundColor(headerColor);
		headerView.setTextColor(Color.WHITE);
		headerView.setGravity(Gravity.RIGHT);
		headerView.setPadding(16, 8, 16, 8);
		headerView.setText(header == null ? "خالی" : header[0] + "\n" + header[1] + "%");
		content.addView(headerView);

		for (final ActionItem item : items) {
			TextView itemView = new TextView(context);
			itemView.setText(item.title);
			itemView.setCompoundDrawablesWithIntrinsicBounds(null, null, item.icon, null);
			itemView.setPadding(16, 12, 16, 12);
			itemView.setEnabled(item.enabled);
			itemView.setTextColor(item.enabled ? Color.BLACK : Color.LTGRAY);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!item.enabled)
						return;
					window.dismiss();
					if (listener != null)
						listener.onItemClick(ActionPopup.this, item.id);
				}
			});
			content.addView(itemView);
		}

		window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setOnDismissListener(dismissListener);
		window.showAsDropDown(anchor);
	}
}
