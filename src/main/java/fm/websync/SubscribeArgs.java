/*
 * Holds the inputs for a subscribe request: channels, an optional tag kept as a JSON extension
 * value, the auto-resubscribe choice, and the receive, success, failure and complete callbacks.
 * Channel state lives in one array that the single- and multi-channel accessors both read and
 * write through Extensible helpers, so whichever setter runs last wins.
 */
package fm.websync;

import fm.NullableBoolean;
import fm.SingleAction;
import fm.StringExtensions;

public class SubscribeArgs extends BaseInputArgs {
	/**
	 * Delegates to setChannel, so any exception it raises for the given channel escapes the
	 * constructor.
	 */
	public SubscribeArgs(String channel) throws Exception {
		setChannel(channel);
	}

	String[] __channels;
	private SingleAction<SubscribeReceiveArgs> _onReceive;
	private SingleAction<SubscribeCompleteArgs> _onComplete;
	private SingleAction<SubscribeSuccessArgs> _onSuccess;
	private SingleAction<SubscribeFailureArgs> _onFailure;
	private boolean _isResubscribe;
	/**
	 * Starts as a new NullableBoolean, not null, so getAutoResubscribe returns an object even if
	 * no caller sets one.
	 */
	private NullableBoolean _autoResubscribe = new NullableBoolean();

	public NullableBoolean getAutoResubscribe() {
		return _autoResubscribe;
	}
	public void setAutoResubscribe(NullableBoolean autoResubscribe) {
		_autoResubscribe = autoResubscribe;
	}

	public String getChannel() {
		return Extensible.sharedGetChannel(__channels);
	}
	public void setChannel(String channel) throws Exception {
		__channels = Extensible.sharedSetChannel(channel);
	}

	public String[] getChannels() {
		return Extensible.sharedGetChannels(__channels);
	}
	public void setChannels(String[] channels) throws Exception {
		__channels = Extensible.sharedSetChannels(channels);
	}

	boolean getIsResubscribe() {
		return _isResubscribe;
	}
	void setIsResubscribe(boolean isResubscribe) {
		_isResubscribe = isResubscribe;
	}

	public SingleAction<SubscribeCompleteArgs> getOnComplete() {
		return _onComplete;
	}

	public SingleAction<SubscribeFailureArgs> getOnFailure() {
		return _onFailure;
	}
	public void setOnFailure(SingleAction<SubscribeFailureArgs> action) {
		_onFailure = action;
	}

	public SingleAction<SubscribeReceiveArgs> getOnReceive() {
		return _onReceive;
	}
	public void setOnReceive(SingleAction<SubscribeReceiveArgs> action) {
		_onReceive = action;
	}

	public SingleAction<SubscribeSuccessArgs> getOnSuccess() {
		return _onSuccess;
	}
	public void setOnSuccess(SingleAction<SubscribeSuccessArgs> action) {
		_onSuccess = action;
	}

	/**
	 * Reads and deserializes the "fm.tag" extension twice; when that yields null, such as when no
	 * tag is stored, StringExtensions.empty is returned instead.
	 */
	public String getTag() throws Exception {
		return fm.Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) != null ? fm.Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) : StringExtensions.empty;
	}
	/**
	 * A null tag is stored as StringExtensions.empty, so a later getTag returns that and not null.
	 */
	public void setTag(String tag) throws Exception {
		super.setExtensionValueJson("fm.tag", fm.Serializer.serializeString(tag != null ? tag : StringExtensions.empty), false);
	}
}
