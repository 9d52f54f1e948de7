package com.solvolio.digitallibrary;

import com.solvolio.digitallibrary.web.LanguageSpecificString;
import com.solvolio.digitallibrary.web.ResourceFileInfo;
import com.solvolio.digitallibrary.web.ResourceMetadata;
import com.solvolio.utility.IWorkState;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.WorkState;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

@UsedByNative
public interface ILibraryCatalog {

    /**
     * Intent extra key carrying the new download state in the state-changed broadcast.
     */
    public static final String EXTRA_DOWNLOAD_STATE = "ILibraryCatalog.EXTRA_DOWNLOAD_STATE";
    /**
     * Intent extra key carrying the ID of the resource whose download state changed.
     */
    public static final String EXTRA_RESOURCE_ID = "ILibraryCatalog.EXTRA_RESOURCE_ID";
    /**
     * Broadcast action sent when a resource's download state changes; receivers read the two
     * extras above.
     */
    public static final String ACTION_RESOURCE_DOWNLOAD_STATE_CHANGED = "ILibraryCatalog.ACTION_RESOURCE_DOWNLOAD_STATE_CHANGED";

    /**
     * Maintenance on the catalog's backing store; has no effect on catalog contents.
     */
    public void optimizeDatabase();

    /**
     * Prepares the catalog; call before the other catalog methods.
     */
    public void initialize();

    /**
     * Retrieves the full normalized resource ID.
     */
    public String normalizeResourceId(String id);

    /**
     * Returns the actual resource ID of the specified resource; if the specified resource ID is
     * an alternate resource ID (a resource ID that redirects to another resource), the alternate
     * resource ID's normalized actual resource ID is returned, otherwise the resource ID is returned
     * as is.
     *
     * @param resourceId The resource ID to resolve.
     * @return Returns the normalized actual resource ID for the specified resource ID.
     */
    public String normalizeToActualResourceId(String resourceId);

    /**
     * Returns the actual resource ID for an alternate resource ID.
     *
     * @param resourceId Alternate Resource ID to retrieve the actual ID for.
     * @return Returns the actual Resource ID for the alternate Resource ID or an empty string if
     * not an alternate Resource ID or unrecognized.
     */
    public String getAlternateResourceIdForUri(String resourceId);

    /**
     * Returns a list of information about the resources which match the input criteria.
     *
     * @param downloadStateMask the desired download states
     * @param downloadableOnly true if only resources that can be downloaded for offline use should be included
     * @param filter only resources that match filter may be returned; null or empty string means any resource
     * @param resourceIds the list of resource ids to include; null means any resource
     * @param fieldSet the set of info to populate in the returned info objects
     * @return a list of IResourceInfo
     */
    public List<IResourceInfo> getResourceInfos(EnumSet<DownloadState> downloadStateMask, boolean downloadableOnly, String filter, List<String> resourceIds, ResourceFieldSet fieldSet);

    /**
     * Returns information for the Preferred Bible candidate resources.
     *
     * @param fieldSet the set of info to populate in the returned info objects
     */
    public List<IResourceInfo> getPreferredBibleCandidates(ResourceFieldSet fieldSet, IWorkState defaultWorkState);

    /**
     * Returns information about all local resources.
     *
     * @param resourceFieldSet the set of info to populate in the returned info objects
     */
    public List<IResourceInfo> getLocalResourceInfos(ResourceFieldSet resourceFieldSet);

    /**
     * Returns information about all resources with a given resource type.
     *
     * @param resourceType type of resources to return info about
     * @param resourceFieldSet the set of info to populate in the returned info objects
     */
    public List<IResourceInfo> getInfoForResourcesWithType(CommonResourceType resourceType, ResourceFieldSet resourceFieldSet);

    /**
     * Returns information for all the requested resources that are present in this catalog.
     * Entries for requested resourceIds that are not present in this catalog will not be included in the result list.
     * Duplicate entries are removed.
     *
     * @param resourceIds list of resourceIds to retrieve information about
     * @return a List of ResourceInfo
     */
    public List<IResourceInfo> getResourceInfosForResourceIds(List<String> resourceIds, ResourceFieldSet fieldSet);

    /**
     * Returns download information about the current state of a resource.
     *
     * @param resourceId id of the resource to retrieve info about
     * @param fieldSet   desired portions of the resource info
     * @return the resource info object; Null if resource id not present in the list of available resources
     */
    public IResourceInfo getResourceInfo(String resourceId, ResourceFieldSet fieldSet);

    /**
     * Adds an embedded resource to the Library Catalog and marks it as installed.
     *
     * @param resourceId the resource or alternate resource id
     * @param embedded true if the resource is embedded, otherwise not
     */
    public void setEmbeddedResource(String resourceId, boolean embedded);

    /**
     * Returns the ID of the local resource with the highest priority for the given data type.
     */
    public String getHighestPriorityLocalResource(String dataType);

    /**
     * Adds a user tag to a resource.
     *
     * @param tag the tag to be added
     * @param resourceIds the resource or alternate resource IDs
     * @return the number of items affected
     */
    public int addUserTag(String tag, List<String> resourceIds);

    /**
     * Removes a user tag from a resource
     *
     * @param tag the tag to be removed
     * @param resourceIds the resource or alternate resource IDs
     * @return affected items
     */
    public int removeUserTag(String tag, List<String> resourceIds);

    /**
     * @param resourceId the resource or alternate resource ID
     */
    public IResourceInfo trySetDownloadingResource(String resourceId, DownloadReason reason, ResourceFieldSet resourceFieldSet);

    /**
     * Creates or updates the library catalog state of the ResourceInfo to installing and
     * returns the updated ResourceInfo.
     *
     * @param resourceId
     * Alternate resource id. must be set
     * @param reason
     * A short reason why the resource is being installed
     * @param fieldSet
     * The set of information that got updated. This must only be used for Logos Catalog fields.
     * @return
     * Returns an updated state for the resource in the library catalog or null if the resource id was not
     * valid, which may happen for resources removed from the catalog (replaced or missing license).
     */
    public IResourceInfo trySetInstallingResource(String resourceId, DownloadReason reason, ResourceFieldSet fieldSet);

    /**
     * @param success - true if the resource was installed, false if installing it failed.
     */
    public boolean trySetInstalledResource(String resourceId,
                                           ResourceMetadata metadata,
                                           ResourceFileInfo resourceFileInfo,
                                           DownloadReason downloadReason,
                                           boolean success);

    /**
     * @param resourceId The resource or alternate resource ID
     * @return Whether the specified resource is present locally.
     */
    public boolean isResourceLocal(String resourceId);

    /**
     * @param resourceId The alternate resource ID of the specified resource.
     * @return Whether the specified resource is one of the resources which has been included with the app.
     */
    public boolean isEmbeddedResource(String resourceId);

    /**
     * Returns the number of resources in the Library.
     */
    public int getResourceCount();

    /**
     * @param resourceId The resource or alternate resource ID
     * @return Returns a list of the displayable data types within the milestone index if it is downloaded locally.
     */
    public List<String> getMilestoneDataTypes(String resourceId);

    /**
     * @param resourceId The resource or alternate resource ID
     * @return Retrieve the lightweight struct with information on every downloaded milestone index for a given resource.
     */
    public List<ResourceMilestoneIndexInfo> getMilestoneIndexInfos(String resourceId);

    /**
     * Retrieves a list of resources matching the provided IDs.
     * If a record id in the list does not exist in the Library, then the Resource info for that unknown resource will not be included in the output list.
     *
     * @param recordIds A list of the record ids of the resources to get information about.
     * @param resourceFieldSet Desired fields in the returned Resource Info.
     * @return A list of Resource Info for the provided resources.
     */
    public List<IResourceInfo> getResourceInfos(final List<Long> recordIds, final ResourceFieldSet resourceFieldSet);

    /**
     * Returns embedded resource ids.
     */
    public List<String> getEmbeddedResourceIds();

    /**
     * Submits the default record set for the specified resource.
     * If the resource is not known or the default records already exist, returns false.
     * All default record sets are assumed to be in a language-neutral form, and therefore are
     * to be included by users of any language.
     *
     * @param id Resource or alternate resource ID of the resource to add the record for.
     * @param title Title of the record to add for the resource.
     * @return Whether adding the default record succeeded.
     */
    public boolean submitDefaultRecord(String id, LanguageSpecificString title);

    /**
     * Lists resources that carry the given data type with their priority information, at most
     * maxResults of them.
     */
    public Collection<ResourcePrioritiesAndIdentifier> getPrioritizedResourcesForDataType(String dataType, int maxResults);

    /**
     * Manually trigger license update from the web and to save its data to Library.
     *
     * @param resourceId being queried
     * @return true if success, false if offline or license does not exist.
     */
    public boolean manuallyUpdateResourceAndLicense(final String resourceId, final WorkState workState);

    /**
     * @param resourceId Ensure this Resource is in the Catalog. Has no side effects if the resource is already present.
     * @return {@code true} if resource was downloaded. {@code false} if resource was not downloaded.
     */
    public boolean trySetDownloadedResource(String resourceId, DownloadReason reason, boolean isDownloaded);
}
