/*
 * Typed Nullable wrapper for ConnectionType; getValue returns the value field inherited from
 * Nullable.
 */
package fm.websync;

import fm.Nullable;

public class NullableConnectionType extends Nullable<ConnectionType>
{
	public NullableConnectionType() {}
	
	public NullableConnectionType(ConnectionType value)
	{
		super(value);
	}
	
	public ConnectionType getValue()
	{
		return value;
	}
}
