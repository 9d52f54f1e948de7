/*
 * Success arguments for a connect: a reconnect flag, and the connection type, which is LongPolling
 * unless set.
 */
package fm.websync;

public class ConnectSuccessArgs extends BaseSuccessArgs {
    private ConnectionType _connectionType = ConnectionType.LongPolling;
    private boolean _isReconnect;

    void setConnectionType(ConnectionType value) {
        _connectionType = value;
    }

    void setIsReconnect(boolean value) {
        _isReconnect = value;
    }
}
