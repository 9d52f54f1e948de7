/*
 * Holds one rule set of a resource filter: a library catalog query plus lists of unavailable
 * resource ids, record ids and nested collections. The lists are final and never replaced; the
 * setters copy the given contents into them.
 */
package com.solvolio.commonlogos.resourcecollections;

import com.google.common.collect.Lists;

import java.util.List;

public final class ResourceFilterRules
{
    public String getLibraryCatalogQuery()
    {
        // Null until set, since no default query is assigned.
        return m_libraryCatalogQuery;
    }

    public void setLibraryCatalogQuery( String catalogQuery )
    {
        m_libraryCatalogQuery = catalogQuery;
    }

    public List<String> getUnavailableResourceIds()
    {
        // Getters return the live internal list, so callers can change the rules in place.
        return m_unavailableResourceIds;
    }

    public void setUnavailableResourceIds( List<String> resourceIds )
    {
        // Clearing first makes the setter a full replacement; a null argument makes addAll throw
        // after the list has already been emptied.
        m_unavailableResourceIds.clear();
        m_unavailableResourceIds.addAll( resourceIds );
    }

    public List<Long> getRecordIds()
    {
        return m_recordIds;
    }

    public void setRecordIds( List<Long> recordIds )
    {
        m_recordIds.clear();
        m_recordIds.addAll( recordIds );
    }

    public List<ResourceCollectionInfo> getResourceCollections()
    {
        return m_resourceCollections;
    }

    public void setResourceCollections( List<ResourceCollectionInfo> collections )
    {
        m_resourceCollections.clear();
        m_resourceCollections.addAll( collections );
    }

    private String m_libraryCatalogQuery;
    private final List<String> m_unavailableResourceIds = Lists.newArrayList();
    private final List<Long> m_recordIds = Lists.newArrayList();
    private final List<ResourceCollectionInfo> m_resourceCollections = Lists.newArrayList();
}
