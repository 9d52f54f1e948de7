package fm;

/**
 * Event arguments for connect functions and events.
 */
public class TcpConnectArgs extends Dynamic
{
	// ====================================================
	// Private Fields
	// ====================================================

	/**
	 * Backing IP Address field.
	 */
	private String _ipAddress;

	/**
	 * Backing OnComplete field.
	 */
	private SingleAction<TcpConnectCompleteArgs> _onComplete;

	/**
	 * Backing OnFailure field.
	 */
	private SingleAction<TcpConnectFailureArgs> _onFailure;

	/**
	 * Backing OnSuccess field.
	 */
	private SingleAction<TcpConnectSuccessArgs> _onSuccess;

	/**
	 * Backing Port field.
	 */
	private int _port;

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
	 * Gets the IP Address of the server to which to connect.
	 * @return the IP Address of the server to which to connect.
	 */
	public String getIPAddress()
	{
		return _ipAddress;
	}

	/**
	 * Gets the action to execute when the connect operation completes.
	 * @return the action to execute when the connect operation completes.
	 */
	public SingleAction<TcpConnectCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	/**
	 * Gets the action to execute if the connect operation fails.
	 * @return the action to execute if the connect operation fails.
	 */
	public SingleAction<TcpConnectFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	/**
	 * Gets the action to execute if the connect operation succeeds.
	 * @return the action to execute if the connect operation succeeds.
	 */
	public SingleAction<TcpConnectSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	/**
	 * Gets the port of the server to which to connect.
	 * @return the port of the server to which to connect.
	 */
	public int getPort()
	{
		return _port;
	}

	/**
	 * Gets a Object that contains the state information and any user data for the asynchronous operation. 
	 * @return Object that contains the state information and any user data for the asynchronous operation.
	 */
	public Object getState()
	{
		return _state;
	}

	/**
	 * Gets the number of milliseconds to wait before the connect operation times out. Use a Timeout of zero to block indefinitely.
	 * @return the number of milliseconds to wait before the connect operation times out. Use a Timeout of zero to block indefinitely.
	 */
	public int getTimeout()
	{
		return _timeout;
	}

	/**
	 * Gets a value indicating whether or not the operation should time out.
	 * @return a value indicating whether or not the operation should time out.
	 */
	public boolean getWillTimeout()
	{
		// Only a positive timeout counts as a timeout; zero means block indefinitely, and a
		// negative value is treated the same way.
		return this.getTimeout() > 0;
	}

	/**
	 * Sets the IP Address of the server to which to connect.
	 */
	public void setIPAddress(String value)
	{
		this._ipAddress = value;
	}

	/**
	 * Sets the action to execute when the connect operation completes.
	 */
	public void setOnComplete(SingleAction<TcpConnectCompleteArgs> value)
	{
		this._onComplete = value;
	}

	/**
	 * Sets the action to execute if the connect operation fails.
	 */
	public void setOnFailure(SingleAction<TcpConnectFailureArgs> value)
	{
		this._onFailure = value;
	}

	/**
	 * Sets the action to execute if the connect operation succeeds.
	 */
	public void setOnSuccess(SingleAction<TcpConnectSuccessArgs> value)
	{
		this._onSuccess = value;
	}

	/**
	 * Sets the port of the server to which to connect.
	 */
	public void setPort(int value)
	{
		this._port = value;
	}

	/**
	 * Sets the Object that contains the state information and any user data for the asynchronous operation. 
	 */
	public void setState(Object value)
	{
		this._state = value;
	}

	/**
	 * Sets the number of milliseconds to wait before the connect operation times out. Use a Timeout of zero to block indefinitely.
	 */
	public void setTimeout(int value)
	{
		this._timeout = value;
	}

	// ====================================================
	// Constructor
	// ====================================================

	/**
	 * Creates a new instance of TcpConnectArgs.
	 * @param ipAddress The IP Address of the server to which to connect.
	 * @param port The port of the server to which to connect.
	 * @param state The user state object.
	 * @param timeout The operation timeout, in milliseconds.
	 */
	public TcpConnectArgs(String ipAddress, int port, Object state, int timeout)
	{
		// Initialises the Dynamic base before any field is set.
		super();

		// Stores the values through the setters, so any override of a setter also applies during
		// construction.
		setIPAddress(ipAddress);
		setPort(port);
		setState(state);
		// The timeout is in milliseconds; zero or less makes getWillTimeout return false.
		setTimeout(timeout);

		return;
	}

	/**
	 * Creates a new instance of TcpConnectArgs.
	 * @param ipAddress The IP Address of the server to which to connect.
	 * @param port The port of the server to which to connect.
	 * @param state The user state object.
	 */
	public TcpConnectArgs(String ipAddress, int port, Object state)
	{
		// Passes a timeout of zero, so a connect built this way never times out.
		this(ipAddress, port, state, 0);

		return;
	}
}
