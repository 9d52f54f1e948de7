// Stands in for fm.Global of the WebSync client library: equals (strings by value, others by reference) and tryCast.
package fm;

public class Global
{
	public static boolean equals(Object a, Object b)
	{
		return a == b || (a instanceof String && a.equals(b));
	}

	public static Object tryCast(Object o, Class<?> type)
	{
		return type.isInstance(o) ? o : null;
	}
}
