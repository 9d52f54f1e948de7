// Stands in for fm.StringExtensions of the WebSync client library: the string helpers its callers use.
package fm;

public class StringExtensions
{
	public static final String empty = "";

	public static boolean isNullOrEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static int indexOf(String s, String value)
	{
		return s.indexOf(value);
	}

	public static int getLength(String s)
	{
		return s.length();
	}

	public static boolean startsWith(String s, String value, StringComparison comparison)
	{
		return s.startsWith(value);
	}
}
