package com.solvolio.digitallibrary.web;

import java.util.Map;

/**
 * Result of retrieving the resource versions.
 */
public final class ResourceVersionsResult
{

    /**
     * The resource versions.
     */
    private final Map<String, String> m_resourceVersions;

    /**
     * The e tag.
     */
    private final String m_eTag;

    /**
     * The HTTP status code.
     */
    private final int m_statusCode;

    /**
     * Constructor for ResourceVersionsResult.
     *
     * @param resourceVersions the resource versions.
     * @param eTag The eTag value.
     * @param statusCode The status code.
     */
    public ResourceVersionsResult(Map<String, String> resourceVersions, String eTag,
        int statusCode)
    {
        // The map is stored as given and not copied, so later changes by the caller show through
        // this result.
        super();
        m_resourceVersions = resourceVersions;
        m_eTag = eTag;
        this.m_statusCode = statusCode;
    }

    /**
     * @return the resourceVersions
     */
    public Map<String, String> getResourceVersions()
    {
        return m_resourceVersions;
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
