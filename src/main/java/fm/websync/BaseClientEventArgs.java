package fm.websync;

/**
 * A base type for client events.
 */
public abstract class BaseClientEventArgs
{

	/**
	 * Create a new instance.
	 */
	protected BaseClientEventArgs()
	{
	}

	/**
	 * The client that raised the event; write-only in this type.
	 */
	private Client _client;

	/**
	 * Sets the client.
	 */
	public void setClient(Client value)
	{
		_client = value;
	}
}
