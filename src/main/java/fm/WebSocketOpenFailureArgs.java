package fm;

/**
 * Provides arguments for a WebSocket open failure.
 */
public class WebSocketOpenFailureArgs extends Dynamic
{

	/**
	 * Create a new instance.
	 */
	public WebSocketOpenFailureArgs()
	{
	}

	/**
	 * Write-only here; no getter exists, so readers must go through the base type or not at all.
	 */
	private Exception _exception;

	/**
	 * Sets the current web socket exception.
	 */
	public void setException(Exception value)
	{
		_exception = value;
	}

	/**
	 * Links the failure back to the open request that produced it.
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
	 * Stored alongside the exception so handlers can tell a protocol close from a thrown error.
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
