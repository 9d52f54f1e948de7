/*
 * A sync item that carries an untyped, JSON-decoded preference value under the JSON property val,
 * next to the id, deletion flag, revision and modified date kept by SyncItem. Equivalence compares
 * only the value, using Objects.equal, and cloning copies the value reference.
 */
package com.solvolio.digitallibrary;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.solvolio.sync.SyncItem;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public final class PreferencesSyncItem extends SyncItem {
    public static final String SERVICE_NAME = "Prefs";
    private Object m_value;

    /**
     * The no-argument constructor lets Jackson build instances while deserializing.
     */
    public PreferencesSyncItem() {
    }

    public PreferencesSyncItem(String id, boolean isDeleted, Long revisionNumber, String modifiedDate,
                               Object value) {
        super(id, isDeleted, revisionNumber, modifiedDate);
        m_value = value;
    }

    @JsonProperty("val")
    public Object getValue() {
        return m_value;
    }

    @JsonProperty("val")
    public void setValue(Object value) {
        m_value = value;
    }

    @Override
    protected void validateCore() {
        // Always valid.
    }

    @Override
    protected boolean isEquivalentToCore(SyncItem otherItem) {
        // Two null values count as equivalent, and an item of another type never does.
        return otherItem instanceof PreferencesSyncItem &&
                Objects.equal(m_value, ((PreferencesSyncItem) otherItem).m_value);
    }

    @Override
    protected SyncItem cloneCore() {
        return new PreferencesSyncItem(this);
    }

    private PreferencesSyncItem(PreferencesSyncItem other) {
        super(other);
        m_value = other.m_value;
    }
}
