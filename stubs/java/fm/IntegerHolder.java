// Stands in for fm.IntegerHolder of the WebSync client library: an int out-parameter.
package fm;

public class IntegerHolder
{
	private int _value;

	public IntegerHolder(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}

	public void setValue(int value)
	{
		_value = value;
	}
}
