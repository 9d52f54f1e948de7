// Stands in for fm.websync.Serializer of the WebSync client library: serializeRecord.
package fm.websync;

class Serializer
{
	static String serializeRecord(Record record)
	{
		return "{\"key\":" + fm.Serializer.serializeString(record.getKey())
			+ ",\"value\":" + (record.getValueJson() == null ? "null" : record.getValueJson())
			+ ",\"private\":" + record.getPrivate() + "}";
	}
}
