package fm.websync;

/**
 * A base type for events that occur during a client response.
 */
public abstract class BaseClientResponseEventArgs extends BaseClientEventArgs
{

	/**
	 * Create a new instance.
	 */
	protected BaseClientResponseEventArgs()
	{
	}

	/**
	 * Null when the response arrived without error.
	 */
	private Exception _exception;

	/**
	 * Sets the exception, if any.
	 */
	public void setException(Exception value)
	{
		_exception = value;
	}

	private Message _response;

	/**
	 * Sets the response.
	 */
	public void setResponse(Message value)
	{
		_response = value;
	}
}
