/*
 * Describes one favorite as a tree node: its ID, title, command, resource ID and modification
 * time. It may also hold child items of the same type, so nested items form a tree of any depth.
 */
package com.solvolio.documents.contracts.favorites;

import java.util.Collection;
import java.util.UUID;

public class FavoritesItem
{
    /**
     * A random UUID is assigned at construction, so an item built without setId still has a
     * non-null ID.
     */
    private UUID id = UUID.randomUUID();

    public final UUID getId() {
        return id;
    }

    public final void setId(UUID value) {
        id = value;
    }

    private String title;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String value) {
        title = value;
    }

    private String command;

    public final String getCommand() {
        return command;
    }

    public final void setCommand(String value) {
        command = value;
    }

    private String resourceId;

    public final String getResourceId() {
        return resourceId;
    }

    public final void setResourceId(String value) {
        resourceId = value;
    }

    /**
     * This is a plain long whose unit is not fixed here; it stays 0 until it is set.
     */
    private long modifiedDate;

    public final long getModifiedDate() {
        return modifiedDate;
    }

    public final void setModifiedDate(long value) {
        modifiedDate = value;
    }

    // Child items.
    private Collection<FavoritesItem> items;

    /**
     * Returns the stored collection itself, not a copy, so the caller's changes affect this item.
     * It is null until setItems is called.
     */
    public final Collection<FavoritesItem> getItems() {
        return items;
    }

    public final void setItems(Collection<FavoritesItem> value) {
        items = value;
    }

}
