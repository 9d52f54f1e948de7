package fm.websync;

/**
 * A base type for events that occur when a client method call ends.
 */
public abstract class BaseClientEndEventArgsGeneric<T> extends BaseClientEndEventArgs
{

	/**
	 * Create a new instance.
	 */
	protected BaseClientEndEventArgsGeneric()
	{
	}

	/**
	 * The arguments originally passed to the client method, typed by T.
	 */
	private T _methodArgs;

	/**
	 * Sets the method arguments.
	 */
	public void setMethodArgs(T value)
	{
		_methodArgs = value;
	}
}
