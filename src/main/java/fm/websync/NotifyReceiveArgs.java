package fm.websync;

/**
* Arguments for a notify event.
*/
public class NotifyReceiveArgs extends BaseReceiveArgs
{
	/**
	* Initializes an instance of the NotifyReceiveArgs class.
	* @param channel The channel a message was published to.
	* @param data The data that was received.
	* @param connectionType The type of connection used to send the data.
	* @param position The position of the data in the message batch.
	*/
	public NotifyReceiveArgs(String channel, byte[] data, ConnectionType connectionType, int position)
	{
		// All state is held by BaseReceiveArgs.
		super(channel, data, connectionType, position);
	}
}
