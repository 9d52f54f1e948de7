/*
 * Carries an exception together with a handled flag that starts false.
 */
package fm.websync;

public class UnhandledExceptionArgs {
	private boolean _handled;

	public boolean getHandled() {
		return _handled;
	}

	Exception __exception;
}
