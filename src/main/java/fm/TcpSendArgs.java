package fm;

/**
  * Event arguments for the send events.
  */
public class TcpSendArgs extends Dynamic
{
	// ====================================================
	// Private Fields
	// ====================================================

	/**
	 * Backing Buffer field.
	 */
	private byte[] _buffer;

	/**
	 * Backing OnComplete field.
	 */
	private SingleAction<TcpSendCompleteArgs> _onComplete;

	/**
	 * Backing OnFailure field.
	 */
	private SingleAction<TcpSendFailureArgs> _onFailure;

	/**
	 * Backing OnSuccess field.
	 */
	private SingleAction<TcpSendSuccessArgs> _onSuccess;

	/**
	 * Backing State field.
	 */
	private Object _state;

	/**
	 * Backing Timeout field.
	 */
	private int _timeout;

	// ====================================================
	// Public Properties
	// ====================================================

	/**
	 * Gets the buffer that the data should be sent from.
	 * @return the buffer that the data should be sent from.
	 */
	public byte[] getBuffer()
	{
		return _buffer;
	}

	/**
	 * Gets the action to execute when the send operation completes.
	 * @return the action to execute when the send operation completes.
	 */
	public SingleAction<TcpSendCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	/**
	 * Gets the action to execute when the send operation fails.
	 * @return the action to execute when the send operation fails.
	 */
	public SingleAction<TcpSendFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	/**
	 * Gets the action to execute when the send operation succeeds.
	 * @return the action to execute when the send operation succeeds.
	 */
	public SingleAction<TcpSendSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	/**
	 * Gets the Object that contains the state information and any user data
	 * @return the Object that contains the state information and any user data.
	 */
	public Object getState()
	{
		return _state;
	}

	/**
	 * Gets the number of milliseconds to wait before the send operation times out. Use a Timeout of zero to block indefinitely.
	 * @return the number of milliseconds to wait before the send operation times out. Use a Timeout of zero to block indefinitely.
	 */
	public int getTimeout()
	{
		return _timeout;
	}

	/**
	 * Gets a value indicating whether the operation time outs or not.
	 * @return a value indicating whether the operation time outs or not.
	 */
	public boolean getWillTimeout()
	{
		// Only a positive timeout counts; zero blocks the send indefinitely.
		return this.getTimeout() > 0;
	}

	/**
	 * Sets the buffer that the data should be sent from.
	 */
	public void setBuffer(byte[] value)
	{
		// The setter accepts null, unlike the constructor, which rejects it.
		this._buffer = value;
	}

	/**
	 * Sets the action to execute when the send operation fails.
	 */
	public void setOnFailure(SingleAction<TcpSendFailureArgs> value)
	{
		this._onFailure = value;
	}

	/**
	 * Sets the action to execute when the send operation succeeds.
	 */
	public void setOnSuccess(SingleAction<TcpSendSuccessArgs> value)
	{
		this._onSuccess = value;
	}

	/**
	 * Sets the Object that contains the state information and any user data.
	 */
	public void setState(Object value)
	{
		this._state = value;
	}

	/**
	 * Sets the number of milliseconds to wait before the send operation times out. Use a Timeout of zero to block indefinitely.
	 */
	public void setTimeout(int value)
	{
		this._timeout = value;
	}

	// ====================================================
	// Constructor
	// ====================================================

	/**
	 * Creates a new instance of TcpSendArgs.
	 * @param buffer The buffer that the data should be sent from.
	 * @param state The Object that contains the state information and any user data.
	 * @param timeout The number of milliseconds to wait before a send operation times out. Use a timeout of zero to block indefinitely.
	 * @exception Exception The send buffer cannot be null.
	 */
	public TcpSendArgs(byte[] buffer, Object state, int timeout) throws Exception
	{
		super();

		// A null buffer is rejected before any field is set, so a half-built instance is never
		// returned.
		if (buffer == null)
		{
			throw new Exception("buffer cannot be null.");
		}

		// The array is kept by reference, so changing it before the send changes the data sent.
		setBuffer(buffer);
		setState(state);
		// Zero or less means the send waits with no timeout.
		setTimeout(timeout);

		return;
	}
}
