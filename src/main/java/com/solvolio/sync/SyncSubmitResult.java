/*
 * Carries the outcome of submitting items in public fields: the ids that succeeded, the conflicts,
 * the errors, a new revision and a format version. Null lists and a null revision are left out of
 * the JSON. The JsonIgnore getters turn null lists into empty ones, so callers can iterate without
 * null checks.
 */
package com.solvolio.sync;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.solvolio.utility.JsonUtility;

import java.util.Collections;
import java.util.List;

public class SyncSubmitResult<TSyncItem extends SyncItem> 
{
    /**
     * Current version of this result format.
     */
    public static final int CurrentVersion = 0;
    
	@JsonInclude(JsonInclude.Include.NON_NULL)
    public List<String> success;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public List<SyncConflict<TSyncItem>> conflicts;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public List<SyncError> errors;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Long rev;

    /**
     * NON_DEFAULT leaves v out of the JSON when it is 0, so a result at CurrentVersion writes no
     * version field.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public int v;
    
	@JsonIgnore
    public final int getVersion() { return v; }

    @JsonIgnore
    public final Long getNewRevisionNumber() { return rev; }
    
    /**
     * Unlike the getter, this setter carries no JsonIgnore annotation.
     */
    public final void setNewRevisionNumber(Long item) { rev = item; }
    
    @JsonIgnore
    public final Iterable<String> getSuccessfulItemIds()
    {
        return success == null ? Collections.<String>emptyList() : success;
    }

    @JsonIgnore
    public final Iterable<SyncConflict<TSyncItem>> getSyncConflicts()
    {
        return conflicts == null ? Collections.<SyncConflict<TSyncItem>>emptyList() : conflicts;
    }

    @JsonIgnore
    public final Iterable<SyncError> getSyncErrors()
    {
        return errors == null ? Collections.<SyncError>emptyList() : errors;
    }

    public final <T extends SyncItem> SyncSubmitResult<T> Cast()
    {
        throw new IllegalStateException("Not yet implemented");
    }
    
    @Override
    public String toString()
    {
        return JsonUtility.toJson(this);
    }
}
