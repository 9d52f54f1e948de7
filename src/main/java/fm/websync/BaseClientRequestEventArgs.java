package fm.websync;

/**
 * A base type for events that occur during a client request.
 */
public abstract class BaseClientRequestEventArgs extends BaseClientEventArgs
{

	/**
	 * Create a new instance.
	 */
	protected BaseClientRequestEventArgs()
	{
	}

	/**
	 * Defaults to false; no setter is shown here, so the request proceeds unless changed
	 * elsewhere.
	 */
	private boolean _cancel;

	/**
	 * Gets a value indicating whether the request should be canceled.
	 * Returns a value indicating whether the request should be canceled.
	 */
	public boolean getCancel()
	{
		return _cancel;
	}
}
