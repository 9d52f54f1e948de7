/*
 * Completion arguments for a connect, flagging whether it was a reconnect.
 */
package fm.websync;

public class ConnectCompleteArgs extends BaseCompleteArgs {
    private boolean _isReconnect;

    void setIsReconnect(boolean value) {
        _isReconnect = value;
    }
}
