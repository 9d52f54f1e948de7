/*
 * Success arguments for subscribe, carrying a channel array and a resubscribe flag.
 */
package fm.websync;

public class SubscribeSuccessArgs extends BaseSuccessArgs {
	private boolean _isResubscribe;
	String[] __channels;

	void setIsResubscribe(boolean isResubscribe) {
		_isResubscribe = isResubscribe;
	}
}
