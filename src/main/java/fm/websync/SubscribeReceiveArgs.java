/*
 * Per-message arguments for a subscription, adding the channel to the base receive data.
 */
package fm.websync;

public class SubscribeReceiveArgs extends BaseReceiveArgs {
	public SubscribeReceiveArgs(String channel, String clientId, byte[] data, ConnectionType connectMode, int timeout) {
		super(clientId, data, connectMode, timeout);
		__channel = channel;
	}

	String __channel;
}
