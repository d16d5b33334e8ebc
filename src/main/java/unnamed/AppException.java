package unnamed;

/**
 * Checked exception carrying a message; code stays 0 unless set by code in this class.
 */
public final class AppException extends Throwable {
	private byte code = 0;

	public AppException(String message) {
		super(message);
	}

	public final byte getCode() {
		return code;
	}
}
