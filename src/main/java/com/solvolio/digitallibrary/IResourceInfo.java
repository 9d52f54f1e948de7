/*
 * Declares the read-only view of one library resource record that the utilities below consume: its
 * identity, titles with custom overrides, type, traits, download state and timestamps.
 * IResourceInfoUtility combines these getters, for example by preferring getCustomTitle over
 * getTitle.
 */
package com.solvolio.digitallibrary;

import com.solvolio.datatypes.IDataTypeReference;

import java.net.URI;
import java.util.List;
import java.util.Map;

public interface IResourceInfo
{
    long getRecordId();

    String getResourceId();
    String getTitle();
    /**
     * A non-null custom title takes priority over getTitle wherever IResourceInfoUtility picks a
     * best title.
     */
    String getCustomTitle();
    String getSortTitle();
    String getAbbreviatedTitle();
    String getCustomAbbreviatedTitle();
    String getSeries();
    String getType();
    String getVersion();
    URI getResourceFileUri();
    List<IDataTypeReference> getReferenceSupersets();
    List<String> getAuthors();
    List<String> getTraits();
    List<String> getSupportedPlatforms();
    String getLanguages();
    List<String> getUserTags();
    int getLastUpdatedUtc();
    DownloadState getDownloadState();
    Map<ResourceField, Object> getDictValues();
    ResourceFieldSet fields();

    String getBestSeriesTitle();

    Double getRating();

    int getAddedUtc();

    boolean isInReadLater();
}
