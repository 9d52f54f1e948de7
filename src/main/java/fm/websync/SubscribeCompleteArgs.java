/*
 * Completion arguments for subscribe that record whether it was a resubscribe.
 */
package fm.websync;

public class SubscribeCompleteArgs extends BaseCompleteArgs {
	private boolean _isResubscribe;

	void setIsResubscribe(boolean isResubscribe) {
		_isResubscribe = isResubscribe;
	}
}
