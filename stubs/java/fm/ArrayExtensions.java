// Stands in for fm.ArrayExtensions of the WebSync client library: getLength.
package fm;

public class ArrayExtensions
{
	public static <T> int getLength(T[] array)
	{
		return array.length;
	}
}
