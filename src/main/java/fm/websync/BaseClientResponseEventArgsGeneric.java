package fm.websync;

/**
 * A base type for events that occur during a client response.
 */
public abstract class BaseClientResponseEventArgsGeneric<T> extends BaseClientResponseEventArgs
{

	/**
	 * Create a new instance.
	 */
	protected BaseClientResponseEventArgsGeneric()
	{
	}

	/**
	 * The arguments of the method whose response this is.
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
