package fm;

/**
 * Event arguments for the connection failure events and functions.
 */
public class TcpConnectFailureArgs extends TcpOutputArgs
{
	// ====================================================
	// Private Fields
	// ====================================================

	/**
	 * Backing Exception field.
	 */
	private Exception _exception;

	/**
	 * Backing TimedOut field.
	 */
	private boolean _timedOut;

	/**
	 * Backing Timeout field.
	 */
	private int _timeout;

	// ====================================================
	// Public Properties
	// ====================================================

	/**
	 * Gets the exception that occured during the operation.
	 * @return the exception that occured during the operation.
	 */
	public Exception getException()
	{
		return _exception;
	}

	/**
	 * Sets the exception that occured during the operation.
	 */
	public void setException(Exception value)
	{
		// Holds the error that made the connect fail; it may be null when the failure was a
		// timeout.
		this._exception = value;
	}

	/**
	 * Sets a value indicating if the operation timed out.
	 */
	public void setTimedOut(boolean value)
	{
		// Records whether the failure came from the timeout rather than from an exception.
		this._timedOut = value;
		
		return;
	}

	/**
	 * Sets the number of milliseconds to wait before the operation times out. Use a Timeout of zero to block indefinitely.
	 */
	public void setTimeout(int value)
	{
		// Stores the timeout that was in force for the failed connect, in milliseconds.
		this._timeout = value;
		
		return;
	}
}
