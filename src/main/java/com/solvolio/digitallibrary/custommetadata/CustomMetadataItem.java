/*
 * Holds custom metadata values for one resource ID, such as title overrides, tags, rating and
 * series title, exposed only through getters.
 */
package com.solvolio.digitallibrary.custommetadata;

/**
 * Represents an item in a custom metadata collection
 */
public class CustomMetadataItem {

    private String m_resourceId;

    private String m_customTitle;

    private String m_customAbbreviatedTitle;

    private String[] m_tags;

    /**
     * A boxed Double, so a missing rating can be null rather than zero.
     */
    private Double m_rating;

    private String m_seriesTitle;

    public String getResourceId() {
        return m_resourceId;
    }

    public String getCustomTitle() {
        return m_customTitle;
    }

    public String getCustomAbbreviatedTitle() {
        return m_customAbbreviatedTitle;
    }

    /**
     * Returns the stored array itself, so a caller's edits change this item.
     */
    public String[] getTags() {
        return m_tags;
    }

    public Double getRating() {
        return m_rating;
    }

    public String getSeriesTitle() {
        return m_seriesTitle;
    }
}
