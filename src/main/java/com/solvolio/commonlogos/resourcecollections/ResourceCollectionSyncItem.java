/*
 * Carries one resource collection for the sync service as a Jackson-mapped bean: a title, included
 * and excluded catalog queries, resource id lists, collection id lists and a parallel flag. The
 * SyncItem base relies on the overridden core hooks to compare, copy and validate items.
 * Equivalence covers every field, cloning copies each field through a private constructor, and
 * validation requires only a title.
 */
package com.solvolio.commonlogos.resourcecollections;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.solvolio.sync.SyncItem;
import com.solvolio.sync.SyncItemException;
import com.solvolio.utility.KeepForProguard;

import java.util.List;

@KeepForProguard
public class ResourceCollectionSyncItem extends SyncItem
{
    public final static String SERVICE_NAME = "ResourceCollections";

    /**
     * Jackson creates instances through this public no-argument constructor, then fills the fields
     * through the annotated setters.
     */
    public ResourceCollectionSyncItem()
    {
    }

    /**
     * A null value is left out of the JSON rather than written as null; every reference-typed
     * getter below uses the same rule.
     */
    @JsonInclude( JsonInclude.Include.NON_NULL )
    @JsonProperty( "title" )
    public String getTitle()
    {
        return m_title;
    }

    @JsonProperty( "title" )
    public void setTitle( String title )
    {
        m_title = title;
    }
    
    @JsonInclude( JsonInclude.Include.NON_NULL )
    @JsonProperty( "includedQuery" )
    public String getIncludedQuery()
    {
        return m_includedQuery;
    }

    @JsonProperty( "includedQuery" )
    public void setIncludedQuery( String query )
    {
        m_includedQuery = query;
    }
    
    @JsonInclude( JsonInclude.Include.NON_NULL )
    @JsonProperty( "excludedQuery" )
    public String getExcludedQuery()
    {
        return m_excludedQuery;
    }

    @JsonProperty( "excludedQuery" )
    public void setExcludedQuery( String query )
    {
        m_excludedQuery = query;
    }

    @JsonInclude( JsonInclude.Include.NON_NULL )
    @JsonProperty( "includedResourceIds" )
    public List<String> getIncludedResourceIds()
    {
        return m_includedResourceIds;
    }

    @JsonProperty( "includedResourceIds" )
    public void setIncludedResourceIds( List<String> ids )
    {
        m_includedResourceIds = ids;
    }

    @JsonInclude( JsonInclude.Include.NON_NULL )
    @JsonProperty( "excludedResourceIds" )
    public List<String> getExcludedResourceIds()
    {
        return m_excludedResourceIds;
    }

    @JsonProperty( "excludedResourceIds" )
    public void setExcludedResourceIds( List<String> ids )
    {
        m_excludedResourceIds = ids;
    }

    @JsonInclude( JsonInclude.Include.NON_NULL )
    @JsonProperty( "includedCollectionIds" )
    public List<String> getIncludedCollectionIds()
    {
        return m_includedCollectionIds;
    }

    @JsonProperty( "includedCollectionIds" )
    public void setIncludedCollectionIds( List<String> collectionIds )
    {
        m_includedCollectionIds = collectionIds;
    }

    @JsonInclude( JsonInclude.Include.NON_NULL )
    @JsonProperty( "excludedCollectionIds" )
    public List<String> getExcludedCollectionIds()
    {
        return m_excludedCollectionIds;
    }

    @JsonProperty( "excludedCollectionIds" )
    public void setExcludedCollectionIds( List<String> collectionIds )
    {
        m_excludedCollectionIds = collectionIds;
    }

    /**
     * NON_DEFAULT omits the flag when it is false, so only parallel collections write isParallel.
     */
    @JsonInclude( JsonInclude.Include.NON_DEFAULT )
    @JsonProperty( "isParallel" )
    public boolean isParallel()
    {
        return m_isParallel;
    }

    /**
     * The explicit name pairs this setter with isParallel(); by bean naming, setIsParallel alone
     * would map to a different property than the getter.
     */
    @JsonProperty( "isParallel" )
    public void setIsParallel( boolean isParallel )
    {
        m_isParallel = isParallel;
    }

    @Override
    protected boolean isEquivalentToCore( SyncItem other )
    {
        // An item of any other type is never equivalent.
        boolean b = other instanceof ResourceCollectionSyncItem;
        if( b )
        {
            ResourceCollectionSyncItem o = (ResourceCollectionSyncItem)other;
            // Objects.equal treats two nulls as equal, and the list fields compare by order and
            // content through List.equals.
            b =
                Objects.equal( o.m_title, m_title ) &&
                Objects.equal( o.m_includedQuery, m_includedQuery ) &&
                Objects.equal( o.m_excludedQuery, m_excludedQuery ) &&
                Objects.equal( o.m_includedResourceIds, m_includedResourceIds ) &&
                Objects.equal( o.m_excludedResourceIds, m_excludedResourceIds ) &&
                Objects.equal( o.m_includedCollectionIds, m_includedCollectionIds ) &&
                Objects.equal( o.m_excludedCollectionIds, m_excludedCollectionIds ) &&
                o.m_isParallel == m_isParallel;
        }

        return b;
    }

    @Override
    protected SyncItem cloneCore()
    {
        return new ResourceCollectionSyncItem( this );
    }

    @Override
    protected void validateCore() throws SyncItemException
    {
        // The title is the only required field; the queries and id lists may all be null.
        if( m_title == null )
            throw new SyncItemException( "Collection must have a title" );
    }

    // Ctor for cloneCore.
    private ResourceCollectionSyncItem( ResourceCollectionSyncItem src )
    {
        this.m_title = src.m_title;
        this.m_includedQuery = src.m_includedQuery;
        this.m_excludedQuery = src.m_excludedQuery;
        // The lists are shared with the source rather than copied, so changing one in place
        // affects both items.
        this.m_includedResourceIds = src.m_includedResourceIds;
        this.m_excludedResourceIds = src.m_excludedResourceIds;
        this.m_includedCollectionIds = src.m_includedCollectionIds;
        this.m_excludedCollectionIds = src.m_excludedCollectionIds;
        this.m_isParallel = src.m_isParallel;
    }

    /**
     * Backing fields for the JSON properties; a null means the property is absent from the
     * serialized item.
     */
    private String m_title;
    private String m_includedQuery;
    private String m_excludedQuery;
    private List<String> m_includedResourceIds;
    private List<String> m_excludedResourceIds;
    private List<String> m_includedCollectionIds;
    private List<String> m_excludedCollectionIds;
    /**
     * False by default, and omitted from the JSON in that case.
     */
    private boolean m_isParallel;
}
