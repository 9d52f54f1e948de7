package fm;

/**
  * Event arguments for the send failure events and functions.
  */
public class TcpSendFailureArgs extends TcpOutputArgs
{
	// ====================================================
	// Private Fields
	// ====================================================

	/**
	 * Backing Buffer field.
	 */
	private byte[] _buffer;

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
		// Null when the failure was only a timeout and no exception was set.
		return _exception;
	}

	/**
	 * Sets the buffer that the data should be sent from.
	 */
	public void setBuffer(byte[] value)
	{
		// Keeps the buffer of the failed send so it can be related to the request.
		this._buffer = value;
	}

	/**
	 * Sets the exception that occured during the operation.
	 */
	public void setException(Exception value)
	{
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
	 * Sets the number of milliseconds to wait before the send operation times out. Use a Timeout of zero to block indefinitely.
	 */
	public void setTimeout(int value)
	{
		// Stores the timeout that was in force for the failed send.
		this._timeout = value;
		
		return;
	}
}
