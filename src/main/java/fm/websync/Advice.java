package fm.websync;

/**
 * Contains connection advice per connection type.
 */
public class Advice extends BaseAdvice
{

	/**
	 * Create a new instance.
	 */
	public Advice()
	{
	}

	/**
	 * Each per-connection advice may be null, meaning no transport-specific override of this
	 * object's own settings.
	 */
	private BaseAdvice _callbackPolling;

	/**
	 * Gets the advice for callback polling connections.
	 */
	public BaseAdvice getCallbackPolling()
	{
		return _callbackPolling;
	}

	/**
	 * Gets the advice for long polling connections.
	 */
	public BaseAdvice getLongPolling()
	{
		return _longPolling;
	}

	/**
	 * Gets the advice for WebSocket connections.
	 */
	public BaseAdvice getWebSocket()
	{
		return _webSocket;
	}

	/**
	 * Sets the advice for callback polling connections.
	 */
	public void setCallbackPolling(BaseAdvice value)
	{
		_callbackPolling = value;
	}

	/**
	 * Sets the advice for long polling connections.
	 */
	public void setLongPolling(BaseAdvice value)
	{
		_longPolling = value;
	}

	/**
	 * Sets the advice for WebSocket connections.
	 */
	public void setWebSocket(BaseAdvice value)
	{
		_webSocket = value;
	}

	/**
	 * Declared after its accessors; field order has no effect on behaviour.
	 */
	private BaseAdvice _longPolling;

	private BaseAdvice _webSocket;
}
