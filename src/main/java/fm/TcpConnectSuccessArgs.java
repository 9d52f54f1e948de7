package fm;

/**
 * Event arguments for the connection success events and functions.
 */
public class TcpConnectSuccessArgs extends TcpOutputArgs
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
	 * Sets the number of milliseconds to wait before the connect operation times out. Use a Timeout of zero to block indefinitely.
	 */
	public void setTimeout(int value)
	{
		// Stores the connect timeout; the class gives no getter for it.
		this._timeout = value;
		
		return;
	}
}
