/*
 * Holds what a caller sends to create one favorite: a title, command and resource ID, optional
 * parent and next IDs, and a time zone offset. Each value is stored and read through a plain
 * getter and setter pair, with no validation.
 */
package com.solvolio.documents.contracts.favorites;

import java.util.UUID;

public class CreateFavoriteRequest
{
    private String title;

    private String command;

    private String resourceId;

    // Optional parent collection ID.
    private UUID parentId;

    /**
     * Like parentId, this is a boxed UUID, so null means no value was given. Nothing here checks
     * that it names an existing item.
     */
    private UUID nextId;

    /**
     * This is Integer rather than int, so an absent offset stays null instead of becoming zero.
     * The class does not fix its unit.
     */
    private Integer timeZoneOffset;

    /**
     * The accessors are final, so a subclass can add fields but cannot change how these values are
     * read or stored.
     */
    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getCommand() {
        return command;
    }

    public final void setCommand(String command) {
        this.command = command;
    }

    public final String getResourceId() {
        return resourceId;
    }

    public final void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public final UUID getParentId() {
        return parentId;
    }

    public final void setParentId(UUID parentId) {
        this.parentId = parentId;
    }

    public final UUID getNextId() {
        return nextId;
    }

    public final void setNextId(UUID nextId) {
        this.nextId = nextId;
    }

    public final Integer getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public final void setTimeZoneOffset(Integer timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }
}
