// Stands in for fm.websync.Message of the WebSync client library: one Bayeux-style message, kept as named raw JSON values.
package fm.websync;

import java.util.LinkedHashMap;
import java.util.Map;

public class Message
{
	private final Map<String, String> _fields;

	Message(String channel)
	{
		_fields = new LinkedHashMap<String, String>();
		set("channel", fm.Serializer.serializeString(channel));
	}

	private Message(Map<String, String> fields)
	{
		_fields = fields;
	}

	void set(String name, String json)
	{
		_fields.put(name, json);
	}

	String getJson(String name)
	{
		return _fields.get(name);
	}

	String getString(String name)
	{
		return fm.Serializer.deserializeString(getJson(name));
	}

	String getChannel()
	{
		return getString("channel");
	}

	boolean getSuccessful()
	{
		return "true".equals(getJson("successful"));
	}

	String toJson()
	{
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> field : _fields.entrySet())
		{
			if (sb.length() > 1)
			{
				sb.append(',');
			}
			sb.append(fm.Serializer.serializeString(field.getKey())).append(':').append(field.getValue());
		}
		return sb.append('}').toString();
	}

	// A reply is a JSON array of messages, or a single message object.
	static Message[] fromJsonMultiple(String json)
	{
		String[] items = json.trim().startsWith("{") ? new String[] { json } : fm.Serializer.deserializeRawArray(json);
		Message[] messages = new Message[items.length];
		for (int i = 0; i < items.length; i++)
		{
			messages[i] = new Message(fm.Serializer.deserializeRawObject(items[i]));
		}
		return messages;
	}
}
