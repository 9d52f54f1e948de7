package fm.websync;

/**
 * A base type for events that occur during a client request.
 */
public abstract class BaseClientRequestEventArgsGeneric<T> extends BaseClientRequestEventArgs
{

	/**
	 * Create a new instance.
	 */
	protected BaseClientRequestEventArgsGeneric()
	{
	}

	/**
	 * The method arguments of the request in progress, typed by T.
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
