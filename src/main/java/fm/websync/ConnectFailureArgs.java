/*
 * Failure arguments for a connect, flagging whether it was a reconnect.
 */
package fm.websync;

public class ConnectFailureArgs extends BaseFailureArgs {
    private boolean _isReconnect;

    void setIsReconnect(boolean value) {
        _isReconnect = value;
    }
}
