// Stands in for fm.websync.UnsubscribeArgs of the WebSync client library: the channels to leave.
package fm.websync;

public class UnsubscribeArgs extends BaseInputArgs
{
	String[] __channels;

	public UnsubscribeArgs(String channel) throws Exception
	{
		__channels = Extensible.sharedSetChannel(channel);
	}

	public String[] getChannels()
	{
		return Extensible.sharedGetChannels(__channels);
	}
}
