package fm;

/**
 * Provides arguments for a WebSocket stream failure.
 */
public class WebSocketStreamFailureArgs extends Dynamic
{

	/**
	 * Create a new instance.
	 */
	public WebSocketStreamFailureArgs()
	{
	}

	/**
	 * Unlike the open-failure args, this exception is readable through getException.
	 */
	private Exception _exception;

	/**
	 * Gets the current web socket exception.
	 * Returns the web socket exception.
	 */
	public Exception getException()
	{
		return _exception;
	}

	/**
	 * Sets the current web socket exception.
	 */
	public void setException(Exception value)
	{
		_exception = value;
	}

	/**
	 * Identifies which opened connection the stream failure belongs to.
	 */
	private WebSocketOpenArgs _openArgs;

	/**
	 * Sets the current open connection args.
	 */
	public void setOpenArgs(WebSocketOpenArgs value)
	{
		_openArgs = value;
	}

	/**
	 * Status code set by the stream layer when the failure came with a close code.
	 */
	private WebSocketStatusCode _statusCode;

	/**
	 * Sets the current web socket status code.
	 */
	public void setStatusCode(WebSocketStatusCode value)
	{
		_statusCode = value;
	}
}
