package fm;

/**
 * Event arguments for the connection complete events and functions.
 */
public class TcpConnectCompleteArgs extends TcpOutputArgs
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
		// The timeout is only stored here; this class gives no way to read it back.
		this._timeout = value;
		
		return;
	}
}
