/*
 * Turns a resource id into an open Resource: it reads catalog metadata, then asks ResourceManager
 * for a local or remote resource depending on the download state. When opening fails, openResource
 * can ask the library catalog to ensure the resource is in the library and retry with the id that
 * comes back. openBestAvailableDefaultResource walks a fixed chain of fallbacks, from a
 * server-preferred Bible down to any local resource, and returns the first one that opens.
 */
package com.solvolio.digitallibrary;

import android.util.Log;

import com.google.common.base.Strings;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.web.PreferredResourcesService;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.UsedByNative;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.NetworkConnectivityUtility;

import java.util.List;

/**
 * Helper to encapsulate Resource.open and update logic.
 */
@UsedByNative
public final class JavaOpenResourceHelper implements IOpenResourceHelper
{
    public JavaOpenResourceHelper()
    {
        Log.i(TAG, "Creating JavaOpenResourceHelper");
    }

    @Override
    public Resource openResource(String resourceId)
    {
        return openResource(resourceId, false);
    }

    /**
     * The library update runs only when requested and only after a null result. The retry uses the
     * id returned by ensureResourceInLibrary, which may differ from the input, and is skipped when
     * that id is null or empty.
     */
    @Override
    public Resource openResource(String resourceId, boolean updateLibraryIfNeeded)
    {
        Resource resource = openResourceImpl(resourceId);

        if (resource == null && updateLibraryIfNeeded)
        {
            LibraryCatalog libraryCatalog = CommonLogosServices.getLibraryCatalog();
            String updatedResourceId = libraryCatalog.ensureResourceInLibrary(resourceId, WorkState.NONE);
            if (!Strings.isNullOrEmpty(updatedResourceId))
            {
                resource = openResourceImpl(updatedResourceId);
            }
        }

        return resource;
    }

    /**
     * Tries these in order and stops at the first success: the server's preferred Bible; while
     * online, the catalog's first Bible and then its first resource; the preferred local Bible;
     * and the first local resource. biblesOnly removes the two non-Bible steps. Returns null if
     * every step fails.
     */
    public Resource openBestAvailableDefaultResource(boolean biblesOnly)
    {
        Resource bestAvailableDefaultResource = null;

        if (NetworkConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext()))
        {
            // Asks for a single preferred Bible id; a null or empty reply leaves this step with
            // nothing to open.
            PreferredResourcesService resourcesService = new PreferredResourcesService();
            List<String> preferredBibleResourceIds =
                    resourcesService.getPreferredResourcesForType(CommonResourceType.Bible, 1);

            resourcesService.close();

            String preferredBibleResourceId =
                    ((preferredBibleResourceIds == null) || (preferredBibleResourceIds.size() == 0)) ? null :
                            preferredBibleResourceIds.get(0);

            if (preferredBibleResourceId != null)
            {
                bestAvailableDefaultResource = openResource(preferredBibleResourceId, true);
            }
        }

        LibraryCatalog libraryCatalog = CommonLogosServices.getLibraryCatalog();

        // Connectivity is checked again because the catalog steps in this block run only while
        // online.
        if (bestAvailableDefaultResource == null && NetworkConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext()))
        {
            String firstBibleResourceId = libraryCatalog.getFirstBible();

            if (firstBibleResourceId != null)
            {
                bestAvailableDefaultResource = openResource(firstBibleResourceId, true);
            }

            if (bestAvailableDefaultResource == null && !biblesOnly)
            {
                String existingSourceResourceId = libraryCatalog.getFirstResource();

                if (existingSourceResourceId != null)
                {
                    bestAvailableDefaultResource = openResource(existingSourceResourceId, true);
                }
            }
        }

        if (bestAvailableDefaultResource == null)
        {
            // The preferred local Bible is tried whether or not the device is online.
            String localBibleResourceId = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
                    .getPreferredLocalBibleResourceId();
            if (localBibleResourceId != null)
            {
                bestAvailableDefaultResource = openResource(localBibleResourceId, true);
            }
        }

        if (bestAvailableDefaultResource == null && !biblesOnly)
        {
            String localResourceId = libraryCatalog.getFirstLocalResource();
            if (localResourceId != null)
            {
                bestAvailableDefaultResource = openResource(localResourceId, true);
            }
        }

        return bestAvailableDefaultResource;
    }

    /**
     * Throws on a null or empty id, unlike the null returns for missing metadata; the retry in
     * openResource calls it only with a non-empty id.
     */
    private static Resource openResourceImpl(String resourceId)
    {
        if (StringUtility.isNullOrEmpty(resourceId))
        {
            throw new IllegalArgumentException("Invalid resourceId");
        }

        // Requests only the fields read below. The cast requires the catalog to return its
        // concrete ResourceInfo type.
        ResourceInfo resourceInfo = (ResourceInfo) LogosServices.getLibraryCatalog().getResourceInfo(
                resourceId,
                new ResourceFieldSet(ResourceField.VERSION, ResourceField.TYPE, ResourceField.RESOURCE_FILE_URL,
                        ResourceField.DOWNLOAD_STATE, ResourceField.TRAITS, ResourceField.LANGUAGES));

        if (resourceInfo == null) return null;

        String resourceLanguages = resourceInfo.getLanguages();
        // Text direction is taken from the resource's language list.
        boolean isRightToLeft = LogosResource.isDefaultLanguageRightToLeft(resourceLanguages);

        Resource resource;

        // Downloaded resources open from local storage. Others need a version parsed from the file
        // URI, and a URI with no parsable version makes the open return null.
        if (resourceInfo.getDownloadState().isLocal())
        {
            resource = ResourceManager.getInstance().createLocalResource(resourceId,
                    IResourceInfoUtility.getCommonResourceType(resourceInfo),
                    resourceInfo.getTraits(),
                    isRightToLeft, resourceLanguages);
        }
        else
        {
            String version = LibraryCatalog.tryParseResourceVersion(resourceInfo.getResourceFileUri());
            if (Strings.isNullOrEmpty(version))
            {
                return null;
            }
            resource = ResourceManager.getInstance().createRemoteResource(resourceId, version,
                    IResourceInfoUtility.getCommonResourceType(resourceInfo),
                    resourceInfo.getTraits(),
                    resourceInfo.getResourceFileUri(),
                    isRightToLeft, resourceLanguages);
        }

        return resource;
    }

    private static final String TAG = JavaOpenResourceHelper.class.getName();
}
