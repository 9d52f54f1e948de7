package fm;

/**
 * Event arguments for websocket close complete events and functions.
 */
public class WebSocketCloseCompleteArgs extends Dynamic
{
	// ====================================================
	// Private Fields
	// ====================================================

	/**
	 * Backing Args field.
	 */
	private WebSocketCloseArgs _closeArgs;

	/**
	 * Backing Reason field.
	 */
	private String _reason;

	/**
	 * Backing StatusCode field.
	 */
	private WebSocketStatusCode _statusCode;

	// ====================================================
	// Public Properties
	// ====================================================

	/**
	 * Gets the status code returned by the close operation.
	 * @return the status code returned by the close operation.
	 */
	public WebSocketStatusCode getStatusCode()
	{
		// May be null if no status code was set for the close.
		return _statusCode;
	}

	/**
	 * Sets the event args of the close operation.
	 */
	public void setCloseArgs(WebSocketCloseArgs value)
	{
		// Keeps the args that started the close, so the result can be matched to its request.
		this._closeArgs = value;
	}

	/**
	 * Sets the reason returned by the operation, if provided.
	 */
	public void setReason(String value)
	{
		// The reason is optional and may stay null when none was returned.
		this._reason = value;
	}

	/**
	 * Sets the status code returned by the close operation.
	 */
	public void setStatusCode(WebSocketStatusCode value)
	{
		this._statusCode = value;
	}
}
