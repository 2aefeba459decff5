package iso8583;

public class IsoException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new IsoException with no detail message.
	 */
	public IsoException() {
		super();
	}

	/**
	 * Constructs a new IsoException with the specified detail message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public IsoException(String detailMessage) {
		super(detailMessage);
	}
	
}
