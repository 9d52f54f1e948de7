/*
 * Lists connection concurrency levels, each with an integer value.
 */
package fm.websync;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ConcurrencyMode {

    /**
     * Low number of connections.
     */
    Low(1),

    /**
     * High number of connections.
     */
    High(2),

    /**
     * Default concurrency mode. Low.
     */
    Default(1);

    private static final Map<Integer, ConcurrencyMode> lookup = new HashMap<Integer, ConcurrencyMode>();

    static {
        // EnumSet.allOf iterates in declaration order, so Default overwrites Low under key 1.
        for (ConcurrencyMode p : EnumSet.allOf(ConcurrencyMode.class))
            lookup.put(p.getAssignedValue(), p);
    }

    private final int value;

    ConcurrencyMode(int val) {
        value = val;
    }

    public int getAssignedValue() {
        return value;
    }
}
