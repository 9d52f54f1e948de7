/*
 * Carries one resource's custom metadata through sync, mapping each field to its JSON property
 * name. Rating is an Integer so null can mean unrated, while tags are a list that the manager
 * stores as one joined string. Equivalence, cloning and validation plug into the SyncItem base and
 * use the ID from there.
 */
package com.solvolio.digitallibrary.custommetadata;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.solvolio.sync.SyncItem;
import com.solvolio.sync.SyncItemException;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.KeepForProguard;

import java.util.ArrayList;
import java.util.List;

@KeepForProguard
@SuppressWarnings("RedundantIfStatement")
public final class CustomMetadataSyncItem extends SyncItem {
    /**
     * Matches the sync item name the manager's repository reports.
     */
    public final static String SERVICE_NAME = "CustomResourceMetadata";

    private String m_title;
    private String m_abbrev;
    /**
     * The manager joins this list with semicolons for storage and splits it again when reading.
     */
    private List<String> m_tags;
    /**
     * Null means no rating, which is distinct from 0.
     */
    private Integer m_rating;
    private String m_series;


    @JsonProperty("title")
    public String getTitle() {
        return m_title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        m_title = title;
    }

    @JsonProperty("abbrev")
    public String getAbbrev() {
        return m_abbrev;
    }

    @JsonProperty("abbrev")
    public void setAbbrev(String abbrev) {
        m_abbrev = abbrev;
    }

    @JsonProperty("tags")
    public List<String> getTags() {
        return m_tags;
    }

    @JsonProperty("tags")
    public void setTags(List<String> tags) {
        m_tags = tags;
    }

    @JsonProperty("rating")
    public Integer getRating() {
        return m_rating;
    }

    @JsonProperty("rating")
    public void setRating(Integer rating) {
        m_rating = rating;
    }


    @JsonProperty("series")
    public String getSeries() {
        return m_series;
    }

    @JsonProperty("series")
    public void setSeries(String series) {
        m_series = series;
    }

    /**
     * Typed wrapper around cloneCore.
     */
    public CustomMetadataSyncItem cloneFinal() {
        return (CustomMetadataSyncItem) cloneCore();
    }

    @Override
    protected boolean isEquivalentToCore(SyncItem other) {
        if (!(other instanceof CustomMetadataSyncItem))
            return false;

        CustomMetadataSyncItem otherAsCustomMetadataSyncItem = (CustomMetadataSyncItem) other;
        if (!Objects.equal(otherAsCustomMetadataSyncItem.m_abbrev, m_abbrev))
            return false;
        if (!Objects.equal(otherAsCustomMetadataSyncItem.m_title, m_title))
            return false;
        if (!Objects.equal(otherAsCustomMetadataSyncItem.m_rating, m_rating))
            return false;
        if (!Objects.equal(otherAsCustomMetadataSyncItem.m_id, m_id))
            return false;
        if (!Objects.equal(otherAsCustomMetadataSyncItem.m_series, m_series))
            return false;
        if (!Objects.equal(otherAsCustomMetadataSyncItem.m_tags, m_tags))
            return false;
        return true;
    }

    @Override
    protected SyncItem cloneCore() {
        CustomMetadataSyncItem item = new CustomMetadataSyncItem();
        // Copies the ID and the four metadata values; strings are interned, so equal text shares
        // one instance.
        item.m_abbrev = (m_abbrev != null) ? m_abbrev.intern() : null;
        item.m_title = (m_title != null) ? m_title.intern() : null;
        item.m_rating = (m_rating != null) ? m_rating : null;
        item.m_id = (m_id != null) ? m_id.intern() : null;
        item.m_series = (m_series != null) ? m_series.intern() : null;

        // Tags go into a new list, so editing the clone's list does not change this item's list;
        // null tags stay null.
        if (m_tags != null) {
            List<String> tags = new ArrayList<String>();
            for(String tag : m_tags) {
                tags.add(tag);
            }
            item.m_tags = tags;
        }
        return item;
    }

    @Override
    protected void validateCore() throws SyncItemException {
        // An item without a resource ID fails validation.
        if (this.getId() == null) {
            throw new SyncItemException("Resource ID must be non-null.");
        }
    }

    @Override
    public String toString() {
        // Renders the item as its JSON form.
        return JsonUtility.toJson(this);
    }
}
