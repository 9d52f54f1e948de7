package fm.websync;

import fm.NullableDate;

/**
 * A base type for output arguments.
 */
public abstract class BaseOutputArgs extends Extensible
{

	/**
	 * Create a new instance.
	 */
	protected BaseOutputArgs()
	{
	}

	private Client _client;

	/**
	 * Sets the client.
	 */
	public void setClient(Client value)
	{
		_client = value;
	}

	private NullableDate __timestamp = new NullableDate();

	/**
	 * Sets the time the response was created.
	 */
	public void setTimestamp(NullableDate value)
	{
		// A null value throws here; an empty nullable is replaced by a fresh empty one rather than
		// shared.
		if (value.getHasValue())
		{
			// Copies into a new wrapper so later changes to the caller's object do not alter this
			// timestamp.
			__timestamp = new NullableDate(value.getValue());
		}
		else
		{
			__timestamp = new NullableDate(null);
		}
	}
}
