package fm;

/**
 * Provides arguments for a WebSocket send.
 */
public class WebSocketSendArgs extends Dynamic
{

	/**
	 * Create a new instance.
	 */
	public WebSocketSendArgs()
	{

		// Default send timeout is 15000 ms (15 seconds); callers may override it after
		// construction.
		setTimeout(15000);
	}

	/**
	 * Binary and text fields are independent; neither setter clears the other.
	 */
	private byte[] _binaryMessage;

	/**
	 * Gets the message as a byte array if sent in binary format; otherwise null.
	 * Provides a byte array or null.
	 */
	public byte[] getBinaryMessage()
	{
		return _binaryMessage;
	}

	private String _textMessage;

	/**
	 * Gets the message as a string if sent in text format; otherwise null.
	 * Provides a string or null.
	 */
	public String getTextMessage()
	{
		return _textMessage;
	}

	/**
	 * Milliseconds; zero or negative values are stored as given without checks.
	 */
	private int _timeout;

	/**
	 * Gets the timeout in milliseconds for sending a WebSocket message.
	 * Provides the timeout in milliseconds for sending a WebSocket message.
	 */
	public int getTimeout()
	{
		return _timeout;
	}

	public void setBinaryMessage(byte[] value)
	{
		_binaryMessage = value;
	}

	public void setTextMessage(String value)
	{
		_textMessage = value;
	}

	public void setTimeout(int value)
	{
		_timeout = value;
	}
}
