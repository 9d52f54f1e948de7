package fm;

/**
  * Event arguments for the receive success events and functions.
  */
public class TcpReceiveSuccessArgs extends TcpOutputArgs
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
	// Public Properties
	// ====================================================

	/**
	 * Gets the buffer received on the socket.
	 * @return the buffer received on the socket.
	 */
	public byte[] getBuffer()
	{
		// Returns the stored array itself, so changes made by the caller show up in these args.
		return _buffer;
	}

	/**
	 * Sets the buffer received on the socket.
	 */
	public void setBuffer(byte[] value)
	{
		// Keeps the array reference given; the bytes are not copied.
		this._buffer = value;
	}

	/**
	 * Sets the number of milliseconds to wait before the receive operation times out. Use a Timeout of zero to block indefinitely.
	 */
	public void setTimeout(int value)
	{
		// Stores the receive timeout; no getter reads it back.
		this._timeout = value;
		
		return;
	}
}
