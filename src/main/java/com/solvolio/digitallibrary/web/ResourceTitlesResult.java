package com.solvolio.digitallibrary.web;

import java.util.List;

/**
 * Result of retrieving a list of resource titles.
 */
public final class ResourceTitlesResult
{

    /**
     * The list of resources.
     */
    private final List<ResourceTitleMetadata> m_resourceTitles;

    /**
     * The e tag.
     */
    private final String m_eTag;

    /**
     * The HTTP status code.
     */
    private final int m_statusCode;

    /**
     * Constructor for ResourceTitlesResult.
     *
     * @param resourceTitles the list of resource titles.
     * @param eTag The eTag value.
     * @param statusCode The status code.
     */
    public ResourceTitlesResult(List<ResourceTitleMetadata> resourceTitles, String eTag,
                                    int statusCode)
    {
        // All values are stored as given. The list is not copied and may be null.
        super();
        this.m_resourceTitles = resourceTitles;
        this.m_eTag = eTag;
        this.m_statusCode = statusCode;
    }

    /**
     * @return the resourceTitles
     */
    public List<ResourceTitleMetadata> getResourceTitles() 
    {
        // Returns the same list that was passed in, so changes to it show through this result.
        return m_resourceTitles;
    }

    /**
     * @return the eTag
     */
    public String getETag()
    {
        // May be null if the response had no ETag.
        return m_eTag;
    }

    /**
     * @return the statusCode
     */
    public int getStatusCode()
    {
        return m_statusCode;
    }
}
