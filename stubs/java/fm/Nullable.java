// Stands in for fm.Nullable of the WebSync client library: a value that may be absent.
package fm;

public abstract class Nullable<T>
{
	protected T value;

	public Nullable()
	{
	}

	public Nullable(T value)
	{
		this.value = value;
	}

	public boolean getHasValue()
	{
		return value != null;
	}

	public T getValue()
	{
		return value;
	}
}
