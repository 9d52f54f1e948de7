// Stands in for fm.ParseAssistant of the WebSync client library: tryParseIntegerValue.
package fm;

public class ParseAssistant
{
	public static boolean tryParseIntegerValue(String s, IntegerHolder result)
	{
		try
		{
			result.setValue(Integer.parseInt(s.trim()));
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
