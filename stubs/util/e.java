package util;

/**
 * Billing stand-in: the result of a billing call, a response code (0 is success) and a message.
 */
public class e {
	final int code;
	final String message;

	public e(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/** Whether the call succeeded. */
	public boolean c() {
		return code == 0;
	}

	/** The message. */
	public String b() {
		return message;
	}
}
