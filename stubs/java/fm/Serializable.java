// Stands in for fm.Serializable of the WebSync client library: the dirty flag its subclasses set.
package fm;

public abstract class Serializable
{
	private boolean _isDirty;

	public void setIsDirty(boolean value)
	{
		_isDirty = value;
	}
}
