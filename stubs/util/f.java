package util;

/**
 * Billing stand-in: called when the set-up of the billing helper has finished.
 */
public interface f {
	void a(e result);
}
