package fm.websync;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * How the client paces retries after a recoverable connect failure.
 */
public enum ConnectRetryMode {

    /**
     * An aggressive retry pace.
     */
    Aggressive(1),

    /**
     * Starting at 1/2 seconds, exponentially increasing.
     */
    Intelligent(2),

    /**
     * No reconnect will be performed due to a recoverable failure.
     */
    None(3),

    /**
     * Default connect retry mode.
     */
    Default(2);

    /**
     * Default and Intelligent share value 2, so only one of them is stored under key 2 and a
     * reverse lookup cannot tell them apart.
     */
    private static final Map<Integer, ConnectRetryMode> lookup = new HashMap<Integer, ConnectRetryMode>();

    static {
        for (ConnectRetryMode p : EnumSet.allOf(ConnectRetryMode.class))
            lookup.put(p.getAssignedValue(), p);
    }

    private final int value;

    ConnectRetryMode(int val) {
        value = val;
    }

    public int getAssignedValue() {
        return value;
    }
}
