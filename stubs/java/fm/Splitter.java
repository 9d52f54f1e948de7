// Stands in for fm.Splitter of the WebSync client library: split on a literal separator.
package fm;

import java.util.ArrayList;

public class Splitter
{
	public static String[] split(String s, String separator)
	{
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		int i;
		while ((i = s.indexOf(separator, start)) > -1)
		{
			parts.add(s.substring(start, i));
			start = i + separator.length();
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}
}
