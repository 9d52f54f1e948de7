package fm;

/**
  * Event arguments for the receive failure events and functions.
  */
public class TcpReceiveFailureArgs extends TcpOutputArgs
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
		// Holds the error that made the receive fail; it may be null on a timeout.
		this._exception = value;
	}

	/**
	 * Sets a value indicating if the operation timed out.
	 */
	public void setTimedOut(boolean value)
	{
		// Marks a failure caused by the timeout rather than by an exception.
		this._timedOut = value;
		
		return;
	}

	/**
	 * Sets the number of milliseconds to wait before the receive operation times out. Use a Timeout of zero to block indefinitely.
	 */
	public void setTimeout(int value)
	{
		// Stores the timeout that was in force for the failed receive.
		this._timeout = value;
		
		return;
	}
}
