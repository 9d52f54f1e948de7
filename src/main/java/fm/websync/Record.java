package fm.websync;

import fm.Dynamic;
import fm.Global;

public class Record extends Dynamic
{
	@Override
	public boolean equals(Object o)
	{
		Record r = (Record) Global.tryCast(o, Record.class);
		if (r == null) return false;
		if (r == this) return true;
		return Global.equals(getKey(), r.getKey())
			&& Global.equals(getValueJson(), r.getValueJson())
			&& getPrivate() == r.getPrivate();
	}
	
	private String __key;
	
	/**
	* Gets the unique identifier of the Record.
	*/
	public String getKey()
	{
		return __key;
	}
	
	private boolean __priv;
	
	/**
	* Gets a value indicating whether or not the Record is private.
	*/
	public boolean getPrivate()
	{
		return __priv;
	}
	
	private boolean _validate;
	
	boolean getValidate()
	{
		return _validate;
	}
	
	private String __valueJson;
	
	/**
	* Gets the JSON representation of the Record's value.
	*/
	public String getValueJson()
	{
		return __valueJson;
	}
	
	@Override
	public int hashCode()
	{
		// Starts at 17 and folds each field in with a factor of 23. A null key or value is skipped
		// rather than hashed.
		int hashCode = 17;
		if (getKey() != null)
			hashCode = hashCode * 23 + getKey().hashCode();
		if (getValueJson() != null)
			hashCode = hashCode * 23 + getValueJson().hashCode();
		hashCode = hashCode * 23 + Boolean.valueOf(getPrivate()).hashCode();
		return hashCode;
	}
	
	/**
	* Initializes an instance of the Record class.
	* @param key The unique key, or identifier, for the Record.
	* @param valueJson The JSON representation of the Record's value.
	* @param _private Whether or not the Record should be private.
	*/
	public Record(String key, String valueJson, boolean _private) throws Exception
	{
		// Runs first so validation is switched on before setValueJson checks the value.
		this();
		setKey(key);
		setValueJson(valueJson);
		setPrivate(_private);
	}
	
	/**
	* Initializes an instance of the Record class.
	* @param key The unique key, or identifier, for the Record.
	* @param valueJson The JSON representation of the Record's value.
	*/
	public Record(String key, String valueJson) throws Exception
	{
		this(key, valueJson, false);
	}
	
	/**
	* Initializes an instance of the Record class.
	*/
	private Record()
	{
		setValidate(true);
	}
	
	/**
	* Initializes an instance of the Record class.
	* @param key The unique key, or identifier, for the Record.
	*/
	public Record(String key) throws Exception
	{
		// Creates a record with no value, and the record is not private.
		this(key, null);
	}
	
	/**
	 * Rejects a null key. Every successful set marks the record dirty.
	 */
	public void setKey(String value) throws Exception
	{
		if (value == null) throw new Exception("key cannot be null.");
		__key = value;
		super.setIsDirty(true);
	}
	
	public void setPrivate(boolean value)
	{
		__priv = value;
		super.setIsDirty(true);
	}
	
	void setValidate(boolean value)
	{
		_validate = value;
	}
	
	public void setValueJson(String value) throws Exception
	{
		// A null value is accepted and never validated. Otherwise the JSON is checked only while
		// validation is on.
		if (getValidate() && (value != null) && !fm.Serializer.isValidJson(value)) throw new Exception("value is not valid JSON.");
		__valueJson = value;
		super.setIsDirty(true);
	}
	
	/**
	* Converts the Record to JSON.
	*/
	public String toJson()
	{
		return Record.toJson(this);
	}
	
	/**
	* Converts a Record to a JSON.
	* @param record The record to convert to JSON.
	*/
	public static String toJson(Record record)
	{
		return Serializer.serializeRecord(record);
	}
	
	/**
	* Returns a String that represents this Record.
	*/
	@Override
	public String toString()
	{
		return toJson();
	}
}
