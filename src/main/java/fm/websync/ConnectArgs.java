/*
 * Configures a connect call: the success, failure, completion, stream-failure and state-restored
 * callbacks, the retry mode and a retry backoff callback. The constructor picks Intelligent retry
 * and installs a backoff that returns 500 for the first attempt and doubles the last timeout after
 * that. The reconnect flag and the last client and session ids can only be read and set inside the
 * package.
 */
package fm.websync;

import fm.NullableGuid;
import fm.SingleAction;

public class ConnectArgs extends BaseInputArgs {
    private boolean _isReconnect;
    /**
     * Both ids start as new NullableGuid objects, not null, so their getters return non-null until
     * a setter passes null.
     */
    private NullableGuid _lastClientId = new NullableGuid();
    private NullableGuid _lastSessionId = new NullableGuid();
    private SingleAction<ConnectCompleteArgs> _onComplete;
    private SingleAction<ConnectFailureArgs> _onFailure;
    private SingleAction<StateRestoredArgs> _onStateRestored;
    private SingleAction<StreamFailureArgs> _onStreamFailure;
    private SingleAction<ConnectSuccessArgs> _onSuccess;
    private RetryBackoffCallback _retryBackoff;

    /**
     * Backoff returned when the attempt index is 0.
     */
    private int _defaultRetryBackoffTimeout = 500;

    private ConnectRetryMode _retryMode;

    public ConnectArgs() {
        // Intelligent is set as its own constant, even though Default has the same value 2.
        setRetryMode(ConnectRetryMode.Intelligent);
        final ConnectArgs connectArgs = this;
        // The callback reaches the instance through connectArgs, and any exception from the
        // default backoff becomes a timeout of 0.
        setRetryBackoff(new RetryBackoffCallback() {
            @Override
            public Integer invoke(BackoffArgs param) {

                try {
                    return connectArgs.defaultRetryBackoff(param);
                } catch (Exception exception) {
                    return 0;
                }
            }
        });
    }

    /**
     * Example: index 0 gives 500. The next call has last timeout 500 and gives 1000, then 2000,
     * and so on.
     */
    private int defaultRetryBackoff(BackoffArgs args) {
        if (args.getIndex() == 0) {
            return _defaultRetryBackoffTimeout;
        } else {
            return args.getLastTimeout() * 2;
        }
    }

    boolean getIsReconnect() {
        return _isReconnect;
    }

    NullableGuid getLastClientId() {
        return _lastClientId;
    }

    NullableGuid getLastSessionId() {
        return _lastSessionId;
    }

    public SingleAction<ConnectCompleteArgs> getOnComplete() {
        return _onComplete;
    }

    public SingleAction<ConnectFailureArgs> getOnFailure() {
        return _onFailure;
    }

    public SingleAction<StateRestoredArgs> getOnStateRestored() {
        return _onStateRestored;
    }

    public SingleAction<StreamFailureArgs> getOnStreamFailure() {
        return _onStreamFailure;
    }

    public SingleAction<ConnectSuccessArgs> getOnSuccess() {
        return _onSuccess;
    }

    public RetryBackoffCallback getRetryBackoff() {
        return _retryBackoff;
    }

    public ConnectRetryMode getRetryMode() {
        return _retryMode;
    }

    void setIsReconnect(boolean value) {
        _isReconnect = value;
    }

    void setLastClientId(NullableGuid value) {
        _lastClientId = value;
    }

    void setLastSessionId(NullableGuid value) {
        _lastSessionId = value;
    }

    public void setOnFailure(SingleAction<ConnectFailureArgs> value) {
        _onFailure = value;
    }

    public void setOnStreamFailure(SingleAction<StreamFailureArgs> value) {
        _onStreamFailure = value;
    }

    public void setOnSuccess(SingleAction<ConnectSuccessArgs> value) {
        _onSuccess = value;
    }

    public void setRetryBackoff(RetryBackoffCallback value) {
        _retryBackoff = value;
    }

    public void setRetryMode(ConnectRetryMode value) {
        _retryMode = value;
    }
}
