package com.solvolio.sync.client;

import com.google.common.collect.Maps;

import java.util.Map;

//TODO: Document
public enum SyncClientItemState
{
    /**
     * Item state stored by its integer value; forValue maps a stored integer back to the constant.
     */
    None(0),
    Modified(1),
    /** Item has been collected and is ready to be submitted, but has not yet been submitted. */
    PendingSync(2),
    Synced(3),
    /** Item was not accepted by the server and must not be resubmitted. */
    SubmitError(4),
    /** Identifier has been marked as needing a full download for the item. This usually means the app didn't know about the revision. */
    NeedsDownload(5),
    /** Item was not possible to deserialize */
    DownloadError(6);

    /**
     * Returns null for a null value or for an integer no constant uses.
     */
    public static SyncClientItemState forValue(Integer value) {
        if (value == null) {
            return null;
        }

        return getMappings().get(value);
    }

    public int getValue() {
        return this.intValue;
    }

    private final int intValue;

    SyncClientItemState(int value) {
        this.intValue = value;
        // Each constructor registers its constant, so the map is complete once the enum has been
        // initialized.
        getMappings().put(value, this);
    }

    private static java.util.Map<Integer, SyncClientItemState> mappings;

    /**
     * Created lazily because constants are built before static fields are initialized. An
     * initializer on the field would run after the constants and replace the map they filled.
     */
    private synchronized static java.util.Map<Integer, SyncClientItemState> getMappings() {
        if (mappings == null) {
            mappings = Maps.newHashMap();
        }

        return mappings;
    }
}
