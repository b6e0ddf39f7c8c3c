package actionpopup;

/**
 * Stand-in for the action popup library's item click listener.
 */
public interface OnActionItemClickListener {
	/** An enabled item with the given id was tapped in the source popup. */
	void onItemClick(ActionPopup source, int id);
}
