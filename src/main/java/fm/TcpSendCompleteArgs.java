package fm;

/**
 * Event arguments for the send complete events and functions.
 */
public class TcpSendCompleteArgs extends TcpOutputArgs
{
	// ====================================================
	// Private Fields
	// ====================================================

	/**
	 * Backing Buffer field.
	 */
	private byte[] _buffer;

	/**
	 * Backing Timeout field.
	 */
	private int _timeout;

	// ====================================================
	// Public Methods
	// ====================================================

	/**
	 * Sets the buffer that the data should be sent from.
	 */
	public void setBuffer(byte[] value)
	{
		// Holds the buffer the completed send used; it is kept by reference and has no getter.
		this._buffer = value;
	}

	/**
	 * Sets the number of milliseconds to wait before the send operation times out. Use a Timeout of zero to block indefinitely.
	 */
	public void setTimeout(int value)
	{
		// Stores the send timeout in milliseconds; no getter reads it back.
		this._timeout = value;
		
		return;
	}
}
