package fm.websync;

import fm.NullableInteger;
import fm.Serializable;

/**
 * Specifies connection settings for a list of allowed servers.
 */
public class BaseAdvice extends Serializable
{

	/**
	 * Create a new instance.
	 */
	public BaseAdvice()
	{
	}

	/**
	 * Null until setHosts is called; the array is stored without copying, so later edits by the
	 * caller show through.
	 */
	private String[] __hosts;

	/**
	 * Gets the servers the client may try to connect to, in sequence.
	 * Returns the servers the client may try to connect to, in sequence.
	 */
	public String[] getHosts()
	{
		return __hosts;
	}

	/**
	 * Starts as an empty nullable rather than null, so getInterval never returns null unless set
	 * to null.
	 */
	private NullableInteger __interval = new NullableInteger();

	/**
	 * Gets the time the client should wait between requests.
	 * Returns the time the client should wait between requests.
	 */
	public NullableInteger getInterval()
	{
		return __interval;
	}

	/**
	 * Same pattern as the interval: an empty wrapper by default.
	 */
	private NullableReconnect __reconnect = new NullableReconnect();

	/**
	 * Gets a value indicating how the client should handle a failed request.
	 * Returns a value indicating how the client should handle a failed request.
	 */
	public NullableReconnect getReconnect()
	{
		return __reconnect;
	}

	/**
	 * Sets the servers the client may try to connect to, in sequence.
	 * Parameter value: the servers the client may try to connect to, in sequence.
	 */
	public void setHosts(String[] value)
	{
		__hosts = value;
		// Every setter marks the object dirty so the serialized form is rebuilt on next use.
		super.setIsDirty(true);
	}

	/**
	 * Sets the time the client should wait between requests.
	 * Parameter value: the time the client should wait between requests.
	 */
	public void setInterval(NullableInteger value)
	{
		__interval = value;
		super.setIsDirty(true);
	}

	/**
	 * Sets a value indicating how the client should handle a failed request.
	 * Parameter value: a value indicating how the client should handle a failed request.
	 */
	public void setReconnect(NullableReconnect value)
	{
		__reconnect = value;
		super.setIsDirty(true);
	}
}
