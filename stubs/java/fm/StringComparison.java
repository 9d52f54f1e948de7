// Stands in for fm.StringComparison of the WebSync client library.
package fm;

public enum StringComparison
{
	Ordinal
}
