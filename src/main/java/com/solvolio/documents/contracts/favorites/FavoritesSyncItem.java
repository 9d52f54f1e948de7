/*
 * Adapts a favorite to the shared SyncItem base. The constructors pass the ID, deletion flag,
 * revision and modification date to SyncItem, and this subclass adds the parent ID, rank, title,
 * command and resource ID. The overridden hooks supply the favorite-specific part of comparison,
 * copying and validation. Validation requires that the ID parses as a UUID and that the rank is
 * positive. Static helpers convert between the string sync ID and a UUID.
 */
package com.solvolio.documents.contracts.favorites;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.solvolio.sync.SyncItem;
import com.solvolio.sync.SyncItemException;

import java.util.Objects;
import java.util.UUID;

public final class FavoritesSyncItem extends SyncItem {
    public static final String SERVICE_NAME = "Favorites";

    private String m_parentId;

    /**
     * This is zero until set, and validateCore rejects zero, so an item built with the no-argument
     * constructor needs a rank before it can validate.
     */
    private long m_rank;

    private String m_title;

    private String m_command;

    private String m_resourceId;

    public FavoritesSyncItem() {
        super();
    }

    public FavoritesSyncItem(String id, boolean isDeleted, Long revision, String modifiedDate, String parentId,
            long rank, String title, String command, String resourceId) {
        super(id, isDeleted, revision, modifiedDate);
        m_parentId = parentId;
        m_rank = rank;
        m_title = title;
        m_command = command;
        m_resourceId = resourceId;
    }

    /**
     * A null parent ID is left out of the JSON, while title carries no such annotation.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getParentId() {
        return m_parentId;
    }

    public void setParentId(String value) {
        m_parentId = value;
    }

    public long getRank() {
        return m_rank;
    }

    public void setRank(long value) {
        m_rank = value;
    }

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String value) {
        m_title = value;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getCommand() {
        return m_command;
    }

    public void setCommand(String value) {
        m_command = value;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getResourceId() {
        return m_resourceId;
    }

    public void setResourceId(String value) {
        m_resourceId = value;
    }

    /**
     * A typed wrapper over cloneCore, which copies every field of this class and hands the base
     * fields to SyncItem's copy constructor.
     */
    public FavoritesSyncItem cloneFinal() {
        return (FavoritesSyncItem) cloneCore();
    }

    /**
     * Accepts only strings that UUID.fromString parses. For example, "abc" is rethrown as
     * SyncItemException with the parse error as its cause. A null string raises
     * NullPointerException, which is not caught here.
     */
    public static UUID convertIdToGuid(String syncId) throws SyncItemException {
        try {
            return UUID.fromString(syncId);
        } catch (IllegalArgumentException ex) {
            throw new SyncItemException("Sync ID must be a GUID in the default format.", ex);
        }
    }

    /**
     * The inverse of convertIdToGuid, giving the lower-case hyphenated form; a null UUID throws
     * NullPointerException.
     */
    public static String convertGuidToId(UUID itemId) {
        return itemId.toString();
    }

    @Override
    protected boolean isEquivalentToCore(SyncItem obj) {
        // An argument of another type yields false. Otherwise all five added fields must match,
        // using null-aware equality for the strings and == for rank. Base fields are not compared
        // here.
        FavoritesSyncItem other = obj instanceof FavoritesSyncItem ? (FavoritesSyncItem) obj : null;
        return other != null && Objects.equals(getParentId(), other.getParentId()) && getRank() == other.getRank()
                && Objects.equals(getTitle(), other.getTitle()) && Objects.equals(getCommand(), other.getCommand())
                && Objects.equals(getResourceId(), other.getResourceId());
    }

    @Override
    protected SyncItem cloneCore() {
        return new FavoritesSyncItem(this);
    }

    @Override
    protected void validateCore() throws SyncItemException {
        // This is called only for its exception, and the parsed UUID is discarded.
        convertIdToGuid(getId());

        // A rank of 0 or less fails, including a rank left at its default of 0.
        if (getRank() <= 0) {
            throw new SyncItemException("Rank must be greater than zero.");
        }
    }

    /**
     * Being private, this is reached from outside only through cloneFinal and cloneCore. Strings
     * are immutable, so sharing their references still gives an independent copy.
     */
    private FavoritesSyncItem(FavoritesSyncItem other) {
        super(other);
        m_parentId = other.m_parentId;
        m_rank = other.m_rank;
        m_title = other.m_title;
        m_command = other.m_command;
        m_resourceId = other.m_resourceId;
    }
}
