package fm.websync;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
* Describes options available to recover from a failed connection.
*/
public enum Reconnect
{
	/**
	* Retry the connection using the current connection type.
	*/
	Retry(1),
	
	/**
	* Perform another handshake to attempt to connect.
	*/
	Handshake(2),
	
	/**
	* Do nothing and let the application handle the connection failure.
	*/
	None(3);
	
	private final int value;
	
	Reconnect(int value)
	{
		this.value = value;
	}
	
	public int getAssignedValue()
	{
		return value;
	}
	
	/**
	 * Declared before the static block so it is initialized when the block runs.
	 */
	private static final Map<Integer, Reconnect> lookup = new HashMap<Integer, Reconnect>();
	
	/**
	 * Indexes every constant by its assigned value, from 1 to 3.
	 */
	static
	{
        for (Reconnect r : EnumSet.allOf(Reconnect.class))
        {
            lookup.put(r.getAssignedValue(), r);
        }
	}
}
