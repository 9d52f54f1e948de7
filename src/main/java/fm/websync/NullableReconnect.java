/*
 * Typed Nullable wrapper for a Reconnect option, read through the inherited value field.
 */
package fm.websync;

import fm.Nullable;

public class NullableReconnect extends Nullable<Reconnect>
{
	public NullableReconnect() {}
	
	public NullableReconnect(Reconnect value)
	{
		super(value);
	}
	
	public Reconnect getValue()
	{
		return value;
	}
}
