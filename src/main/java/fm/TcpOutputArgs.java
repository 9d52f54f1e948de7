package fm;

/**
 * Base class for tcp socket output arguments.
 */
public abstract class TcpOutputArgs extends Dynamic
{
	// ====================================================
	// Private Fields
	// ====================================================

	/**
	 * Backing Socket field.
	 */
	private TcpSocket _socket;

	/**
	 * Backing state field.
	 */
	private Object _state;

	// ====================================================
	// Public Properties
	// ====================================================

	/**
	 * Sets the socket for the output.
	 */
	public void setSocket(TcpSocket value)
	{
		// Shared by all connect, receive and send result args, so the socket used is set in one
		// place.
		this._socket = value;
		
		return;
	}

	/**
	 * Sets the state information and any user data.
	 */
	public void setState(Object value)
	{
		// Carries the caller's state object from the request args into the result args.
		this._state = value;
		
		return;
	}

	// ====================================================
	// Constructors
	// ====================================================

	/**
	 * Protected constructor.
	 */
	protected TcpOutputArgs()
	{
		// Protected, so only the concrete result classes can be created.
		super();
	}
}
