package com.solvolio.digitallibrary.web;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Metadata for a resource title, without too much detail.
 */
public class ResourceTitleMetadata
{
    public String abbreviatedTitle;

    public String resourceId;

    public String title;

    public String version;

    /**
     * The JsonIgnore fields are never read from or written to JSON, so they must be filled in
     * locally.
     */
    @JsonIgnore
    public String sortTitle;

    @JsonIgnore
    public String searchText;

    @JsonIgnore
    public String resourceIdAsAlternate;
}
