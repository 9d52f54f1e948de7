// Stands in for fm.NullableBoolean of the WebSync client library.
package fm;

public class NullableBoolean extends Nullable<Boolean>
{
	public NullableBoolean()
	{
	}

	public NullableBoolean(boolean value)
	{
		super(value);
	}
}
