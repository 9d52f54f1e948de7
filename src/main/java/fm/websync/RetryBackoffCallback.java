/*
 * Callback that maps BackoffArgs to an Integer result through invoke.
 */
package fm.websync;

public class RetryBackoffCallback
{
	public Integer invoke(BackoffArgs args)
	{
		throw null;
	}
}
