package fm;

/**
 * Provides arguments for a WebSocket open success.
 */
public class WebSocketOpenSuccessArgs extends Dynamic
{

	/**
	 * Create a new instance.
	 */
	public WebSocketOpenSuccessArgs()
	{
	}

	/**
	 * Keeps the original open arguments so success handlers can reach them.
	 */
	private WebSocketOpenArgs _openArgs;

	/**
	 * Sets the current open connection args.
	 */
	public void setOpenArgs(WebSocketOpenArgs value)
	{
		_openArgs = value;
	}
}
