/*
 * Describes one resource collection and resolves it to record ids and resource ids. A collection
 * is either named by a collection id or implicit, defined only by a parameters dictionary. Filter
 * building and record evaluation are delegated to the ResourceCollectionsManager singleton.
 * getResourceIds builds on that evaluation, except for TOP_BIBLES, which takes its ids from the
 * key-link manager's preferred Bibles. All fields are final, so an instance does not change after
 * construction.
 */
package com.solvolio.commonlogos.resourcecollections;

import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class ResourceCollectionInfo
{
    public String getName()
    {
        return m_name;
    }

    public String getBestId()
    {
        return m_bestId;
    }

    public String getTitle()
    {
        // Only RATING and TAG collections reach the prefixed branch, so a tag collection titled X
        // reads as the my_tag string followed by ":X". Custom, series and system titles are
        // returned as stored.
        return hasSearchFieldName() ? m_kind.toSearchFieldName() + ":" + m_dict.get( "Title" ) : m_dict.get( "Title" );
    }

    public ResourceCollectionKind getKind()
    {
        return m_kind;
    }
    
    public boolean exists()
    {
        // Only collections built with a collection id count as existing; implicit collections
        // carry a null id.
        return m_collectionId != null;
    }

    public ResourceFilter getResourceFilter()
    {
        return ResourceCollectionsManager.getInstance().getResourceFilter( this, null );
    }

    public List<Long> getRecordIds( WorkState workState )
    {
        return ResourceCollectionsManager.getInstance().evaluateAndCacheResourceFilter( workState, this );
    }
    
    public List<String> getResourceIds( boolean biblesOnly, WorkState workState )
    {
        List<String> bestResourceIds = null;

        // Get the resource IDs.
        if( "TopBibles".equals( m_collectionId ) )
        {
            List<String> resourceIds = LogosServices.getKeyLinkManager( ApplicationUtility.getApplicationContext() )
                    .getPreferredBibleResourceIds();

            int maxCount = 10;
            int sublistMax = Math.min( maxCount, resourceIds.size() );
            // List.subList returns a view backed by the preferred list rather than a copy.
            List<String> bestTopBibleResourceIds = resourceIds.subList( 0, sublistMax );
            bestResourceIds = bestTopBibleResourceIds;
        }
        else
        {
            List<Long> recordIds = getRecordIds( workState );
            // A null record list gives an empty immutable list, so callers never receive null from
            // this branch.
            if( recordIds != null )
            {
                // Only the resource id and type fields are requested for each record.
                List<IResourceInfo> resInfos = CommonLogosServices.getLibraryCatalog().getResourceInfos( recordIds,
                        new ResourceFieldSet( ResourceField.RESOURCE_ID, ResourceField.TYPE ) );

                List<String> addedResourceIds = new ArrayList<String>();
                for( IResourceInfo resInfo : resInfos )
                {
                    // With biblesOnly false every resource is kept; otherwise only those that
                    // IResourceInfoUtility.isBible accepts are kept.
                    if( !biblesOnly || IResourceInfoUtility.isBible( resInfo ) )
                        addedResourceIds.add( resInfo.getResourceId() );
                }

                bestResourceIds = addedResourceIds;
            }
            else
            {
                bestResourceIds = Collections.<String>emptyList();
            }
        }

        return bestResourceIds;
    }

    public String getCollectionId()
    {
        return m_collectionId;
    }

    String getCacheId()
    {
        // Implicit collections have no id, so a name-based UUID is derived from the kind name and
        // the dictionary text; the same kind and definition always give the same cache id.
        return m_collectionId == null
                ? UUID.nameUUIDFromBytes( ( m_kind.name() + "-" + m_dict.toString() ).getBytes() ).toString()
                : m_collectionId;
    }

    // Creates a custom collection with the given id and title
    ResourceCollectionInfo( String name, String title, boolean exclusive )
    {
        // The name serves as the collection id and is also stored in the definition under
        // CollectionId.
        this( name, ResourceCollectionKind.CUSTOM, new ParametersDictionary( "Title", title, "CollectionId", name ), exclusive );
    }

     // Creates an implicit collection
    ResourceCollectionInfo( ResourceCollectionKind kind, ParametersDictionary dictImplicitCollDefinition )
    {
        // Implicit collections have no collection id and are never marked exclusive.
        this( null, kind, dictImplicitCollDefinition, false );
    }

    private ResourceCollectionInfo(String collectionId, ResourceCollectionKind kind, 
            ParametersDictionary dictDefinition, boolean isExclusiveToLibrary)
    {
        m_collectionId = collectionId;
        m_kind = kind;
        m_dict = dictDefinition;
        m_excludeFromParallelResources = isExclusiveToLibrary;
        m_name = dictDefinition.toString();
        // With an id, the best id is the string form of a dictionary holding only CollectionId;
        // without one, it is the full definition string, the same as the name.
        m_bestId = collectionId != null ? new ParametersDictionary( "CollectionId", collectionId ).toString() : m_name;
    }
    
    private boolean hasSearchFieldName()
    {
        // Must stay in step with ResourceCollectionKind.toSearchFieldName, which throws for every
        // kind excluded here.
        return m_kind != ResourceCollectionKind.CUSTOM &&
                m_kind != ResourceCollectionKind.SERIES &&
                m_kind != ResourceCollectionKind.SYSTEM;
    }
    
    private final String m_collectionId;
    private final ResourceCollectionKind m_kind;
    private final ParametersDictionary m_dict;
    private final boolean m_excludeFromParallelResources;
    
    private final String m_name;
    private final String m_bestId;

    /**
     * Built during class initialization, reading the localized title through the application
     * context at that moment; its id is the one getResourceIds special-cases.
     */
    public final static ResourceCollectionInfo TOP_BIBLES =
        new ResourceCollectionInfo( "TopBibles",
                ResourceCollectionKind.CUSTOM,
                new ParametersDictionary( "Title",
                        ApplicationUtility.getApplicationContext().getString( R.string.top_bibles ) ),
                                          true );
}
