/*
 * Failure arguments for subscribe, carrying a channel array and a resubscribe flag.
 */
package fm.websync;

public class SubscribeFailureArgs extends BaseFailureArgs {
	String[] __channels;
	private boolean _isResubscribe;

	void setIsResubscribe(boolean isResubscribe) {
		_isResubscribe = isResubscribe;
	}
}
