package a.a.a;

/**
 * Stand-in for the action popup library's item click listener.
 */
public interface g {
	/** An enabled item with the given id was tapped in the source popup. */
	void a(d source, int id);
}
