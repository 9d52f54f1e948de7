package fm.websync;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Message kinds, each with a fixed integer value that is distinct from its ordinal.
 */
public enum MessageType
{
	/**
	* Client handshaking message.
	*/
	Connect(1),
	
	/**
	* Client disconnection message.
	*/
	Disconnect(2),
	
	/**
	* Client bind publication message.
	*/
	Bind(3),
	
	/**
	* Client unbind publication message.
	*/
	Unbind(4),
	
	/**
	* Client subscription message.
	*/
	Subscribe(5),
	
	/**
	* Client unsubscription message.
	*/
	Unsubscribe(6),
	
	/**
	* Client channel message.
	*/
	Publish(7),
	
	/**
	* Notify message.
	*/
	Notify(8),
	
	/**
	* Client channel message to the server.
	*/
	Service(9),
	
	/**
	* Client streaming message.
	*/
	Stream(10),
	
	/**
	* A message type that has not been set.
	*/
	Unknown(11);
	
	private final int value;
	
	MessageType(int value)
	{
		this.value = value;
	}
	
	public int getAssignedValue()
	{
		return value;
	}
	
	/**
	 * Declared before the static block so the map exists when the block fills it at class load.
	 */
	private static final Map<Integer, MessageType> lookup = new HashMap<Integer, MessageType>();
	
	/**
	 * Maps each assigned value back to its constant. Values are unique, so no entry overwrites
	 * another.
	 */
	static
	{
        for (MessageType m : EnumSet.allOf(MessageType.class))
        {
            lookup.put(m.getAssignedValue(), m);
        }
	}
}
