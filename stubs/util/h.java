package util;

/**
 * Billing stand-in: called when a purchase has finished; a successful result means paid.
 */
public interface h {
	void a(e result);
}
