package fm;

/**
 * Provides arguments for a WebSocket receive.
 */
public class WebSocketReceiveArgs extends Dynamic
{

	/**
	 * Create a new instance.
	 */
	public WebSocketReceiveArgs()
	{
	}

	/**
	 * At most one of the binary or text message is expected to be set; the other stays null.
	 */
	private byte[] _binaryMessage;

	/**
	 * Gets the message as a byte array if sent in binary format; otherwise null.
	 * Returns the message as a byte array if sent in binary format; otherwise null.
	 */
	public byte[] getBinaryMessage()
	{
		return _binaryMessage;
	}

	private String _textMessage;

	/**
	 * Gets the message as a string if sent in text format; otherwise null.
	 * Returns the message as a string if sent in text format; otherwise null.
	 */
	public String getTextMessage()
	{
		return _textMessage;
	}

	/**
	 * Does not clear the text message, so setting both leaves both non-null.
	 */
	public void setBinaryMessage(byte[] value)
	{
		_binaryMessage = value;
	}

	/**
	 * Ties the received message to the connection that was opened with these arguments.
	 */
	private WebSocketOpenArgs _openArgs;

	/**
	 * Sets the current open connection args.
	 */
	public void setOpenArgs(WebSocketOpenArgs value)
	{
		_openArgs = value;
	}

	public void setTextMessage(String value)
	{
		_textMessage = value;
	}
}
