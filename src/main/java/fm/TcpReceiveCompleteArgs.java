package fm;

/**
  * Event arguments for the receive complete events and functions.
  */
public class TcpReceiveCompleteArgs extends TcpOutputArgs
{
	// ====================================================
	// Private Fields
	// ====================================================

	/**
	 * Backing Timeout field.
	 */
	private int _timeout;

	// ====================================================
	// Public Methods
	// ====================================================

	/**
	 * Sets the number of milliseconds to wait before the receive operation times out. Use a Timeout of zero to block indefinitely.
	 */
	public void setTimeout(int value)
	{
		// Stores the receive timeout in milliseconds; no getter reads it back.
		this._timeout = value;
		
		return;
	}
}
