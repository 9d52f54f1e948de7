// Stands in for fm.NullableInteger of the WebSync client library.
package fm;

public class NullableInteger extends Nullable<Integer>
{
	public NullableInteger()
	{
	}
}
