// Stands in for fm.Dynamic of the WebSync client library: the base of its argument and record classes.
package fm;

public abstract class Dynamic extends Serializable
{
}
