/*
 * Copies the fields the media overview displays out of a MediaMetadata once, at construction,
 * together with the resource id, version and article id the caller passes. The object is immutable
 * afterwards and never reads the metadata again.
 */
package com.solvolio.commonlogos.reading;

import com.solvolio.digitallibrary.MediaMetadata;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.MediaUtility;

/**
 * Resolved model for display in the media overview, including things like display text and
 * flattened article information.
 */
public class MediaItemDisplayModel
{
    private final String m_resourceId;
    private final String m_resourceVerson;
    private final String m_articleId;
    /**
     * This numeric article comes from the metadata and is kept separate from the caller's string
     * article id.
     */
    private final int m_displayArticleId;
    private final String m_name;
    private final String m_thumbnailName;
    private final String m_title;
    private final boolean m_isImage;
    private final int m_videoLength;

    /**
     * metadata must not be null, since every derived field dereferences it; the three id strings
     * are stored as given.
     */
    public MediaItemDisplayModel(MediaMetadata metadata,
                                 String resourceId,
                                 String resourceVersion,
                                 String articleId)
    {
        m_resourceId = resourceId;
        m_resourceVerson = resourceVersion;
        m_articleId = articleId;
        m_displayArticleId = metadata.getArticle();
        // The name is the best downloadable baggage name chosen by MediaUtility, which can differ
        // from the metadata's own name used below for the image check.
        m_name = MediaUtility.getBestDownloadableBaggageName(metadata);
        m_thumbnailName = metadata.getThumbnailName();
        m_title = metadata.getPrimaryTitle();
        // An item counts as an image only by the extension of the metadata name.
        m_isImage = FileUtility.hasImageExtension(metadata.getName());
        m_videoLength = metadata.getVideoLength();
    }

    public String getResourceId()
    {
        return m_resourceId;
    }

    public String getResourceVersion()
    {
        return m_resourceVerson;
    }

    public String getArticleId()
    {
        return m_articleId;
    }

    public int getDisplayArticleId()
    {
        return m_displayArticleId;
    }

    public String getTitle()
    {
        return m_title;
    }

    public String getName()
    {
        return m_name;
    }

    public String getThumbnailName()
    {
        return m_thumbnailName;
    }

    public int getVideoLength()
    {
        return m_videoLength;
    }

    public boolean isImage()
    {
        return m_isImage;
    }
}
