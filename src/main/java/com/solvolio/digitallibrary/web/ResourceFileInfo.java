package com.solvolio.digitallibrary.web;

import com.solvolio.utility.KeepForProguard;

/**
 * Represents information about a resource's data file.
 */
@KeepForProguard
public class ResourceFileInfo {
    private String m_resourceId;
    private String m_version;
    private String m_url;

    /**
     * Identifier for the resource.
     */
    public String getResourceId() {
        return m_resourceId;
    }

    /**
     * Identifier for the resource.
     * @param resourceId the resource's identifier
     */
    public void setResourceId(String resourceId) {
        m_resourceId = resourceId;
    }

    public String getVersion() {
        return m_version;
    }

    public void setVersion(String version) {
        m_version = version;
    }

    public String getUrl() {
        return m_url;
    }

    public void setUrl(String url) {
        m_url = url;
    }
}
