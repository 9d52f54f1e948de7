// Stands in for fm.websync.BackoffArgs of the WebSync client library: what ConnectArgs' default backoff reads.
package fm.websync;

public class BackoffArgs
{
	private int _index;
	private int _lastTimeout;

	public int getIndex()
	{
		return _index;
	}

	public int getLastTimeout()
	{
		return _lastTimeout;
	}
}
