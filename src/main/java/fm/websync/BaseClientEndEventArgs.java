package fm.websync;

/**
 * A base type for events that occur when a client method call ends.
 */
public abstract class BaseClientEndEventArgs extends BaseClientEventArgs
{

	/**
	 * Create a new instance.
	 */
	protected BaseClientEndEventArgs()
	{
	}

	/**
	 * Null when the call ended without error.
	 */
	private Exception _exception;

	/**
	 * Sets the exception, if any.
	 */
	public void setException(Exception value)
	{
		_exception = value;
	}

	/**
	 * The server message that ended the call, if one arrived.
	 */
	private Message _response;

	/**
	 * Sets the response.
	 */
	public void setResponse(Message value)
	{
		_response = value;
	}
}
