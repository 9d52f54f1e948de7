package fm.websync;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Transports a client connection may use; the numeric values are fixed per type.
 */
public enum ConnectionType {

    /**
     * Full duplex websocket.
     */
    WebSocket(1),

    /**
     * Long polling over an asynchronous http connection.
     */
    LongPolling(2),

    /**
     * Polling through a JSONP callback.
     */
    CallbackPolling(3),

    /**
     * Polling through an IFrame.
     */
    IFrame(4),

    /**
     * Polling over Adobe Flash.
     */
    Flash(5),

    /**
     * Unknown connection type.
     */
    Unknown(99);

    /**
     * Every value is distinct here, so each type maps back uniquely to its number.
     */
    private static final Map<Integer, ConnectionType> lookup = new HashMap<Integer, ConnectionType>();

    static {
        for (ConnectionType p : EnumSet.allOf(ConnectionType.class))
            lookup.put(p.getAssignedValue(), p);
    }

    private final int value;

    ConnectionType(int val) {
        value = val;
    }

    public int getAssignedValue() {
        return value;
    }
}
