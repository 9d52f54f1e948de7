package fm;

/**
 * Event arguments for the receive events.
 */
public class TcpReceiveArgs extends Dynamic
{
	// ====================================================
	// Private Fields
	// ====================================================

	/**
	 * Backing OnComplete field.
	 */
	private SingleAction<TcpReceiveCompleteArgs> _onComplete;

	/**
	 * Backing OnFailure field.
	 */
	private SingleAction<TcpReceiveFailureArgs> _onFailure;

	/**
	 * Backing OnSuccess field.
	 */
	private SingleAction<TcpReceiveSuccessArgs> _onSuccess;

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
	 * Gets the action to execute when the receive operation completes.
	 * @return the action to execute when the receive operation completes.
	 */
	public SingleAction<TcpReceiveCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	/**
	 * Gets the action to execute when the receive operation fails.
	 * @return the action to execute when the receive operation fails.
	 */
	public SingleAction<TcpReceiveFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	/**
	 * Gets the action to execute when the receive operation succeeds.
	 * @return the action to execute when the receive operation succeeds.
	 */
	public SingleAction<TcpReceiveSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	/**
	 * Gets the user state object.
	 * @return the user state object.
	 */
	public Object getState()
	{
		return _state;
	}

	/**
	 * Gets the operation timeout, in milliseconds. Use a timeout of zero to block indefinitely.
	 * @return the operation timeout, in milliseconds. Use a timeout of zero to block indefinitely.
	 */
	public int getTimeout()
	{
		return _timeout;
	}

	/**
	 * Gets a value indicating whether the operation includes a timeout or not.
	 * @return a value indicating whether the operation includes a timeout or not.
	 */
	public boolean getWillTimeout()
	{
		// Only a positive timeout counts; zero blocks the receive indefinitely.
		return this.getTimeout() > 0;
	}

	/**
	 * Sets the action to execute when the receive operation fails.
	 */
	public void setOnFailure(SingleAction<TcpReceiveFailureArgs> value)
	{
		this._onFailure = value;
	}

	/**
	 * Sets the action to execute when the receive operation succeeds.
	 */
	public void setOnSuccess(SingleAction<TcpReceiveSuccessArgs> value)
	{
		this._onSuccess = value;
	}

	/**
	 * Sets the user state object.
	 */
	public void setState(Object value)
	{
		this._state = value;
	}

	/**
	 * Sets the operation timeout, in milliseconds. Use a timeout of zero to block indefinitely.
	 */
	public void setTimeout(int value)
	{
		this._timeout = value;
	}

	// ====================================================
	// Constructor
	// ====================================================

	/**
	 * Creates a new instance of TcpReceiveArgs.
	 * @param state The user state object.
	 * @param timeout The operation timeout, in milliseconds.
	 */
	public TcpReceiveArgs(Object state, int timeout)
	{
		super();

		// The state may be null; it is stored without a check.
		setState(state);
		// Zero or a negative value means the receive waits with no timeout.
		setTimeout(timeout);

		return;
	}
}
