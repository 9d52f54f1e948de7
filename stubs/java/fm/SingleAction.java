// Stands in for fm.SingleAction of the WebSync client library: a callback taking one argument.
package fm;

public abstract class SingleAction<T>
{
	public abstract void invoke(T p);
}
