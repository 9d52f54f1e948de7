// Stands in for fm.websync.Extensible of the WebSync client library: extension values and the shared channel/record helpers.
package fm.websync;

import fm.Dynamic;
import java.util.HashMap;

public abstract class Extensible extends Dynamic
{
	private HashMap<String, String> _extensions = new HashMap<String, String>();

	public String getExtensionValueJson(String name)
	{
		return _extensions.get(name);
	}

	public void setExtensionValueJson(String name, String valueJson, boolean validate) throws Exception
	{
		if (validate && valueJson != null && !fm.Serializer.isValidJson(valueJson)) throw new Exception("valueJson is not valid JSON.");
		_extensions.put(name, valueJson);
		super.setIsDirty(true);
	}

	static String sharedGetChannel(String[] channels)
	{
		return (channels == null || channels.length == 0) ? null : channels[0];
	}

	static String[] sharedSetChannel(String channel) throws Exception
	{
		if (channel == null) throw new Exception("channel cannot be null.");
		return new String[] { channel };
	}

	static String[] sharedGetChannels(String[] channels)
	{
		return channels;
	}

	static String[] sharedSetChannels(String[] channels) throws Exception
	{
		if (channels == null) throw new Exception("channels cannot be null.");
		for (String channel : channels)
		{
			if (channel == null) throw new Exception("channel cannot be null.");
		}
		return channels;
	}

	static Record[] sharedGetRecords(Record[] records)
	{
		return records;
	}

	static Record[] sharedSetRecords(Record[] records) throws Exception
	{
		if (records == null) throw new Exception("records cannot be null.");
		return records;
	}
}
