package com.solvolio.digitallibrary.utility;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;

/**
 * Utility class for common ILibraryCatalog operations.
 */
public class LibraryCatalogUtility
{
    private LibraryCatalogUtility()
    {
    }

    /**
     * Gets the abbreviated resource title from the library catalog.
     *
     * If the resourceId is not found, it's returned as the abbreviated title
     *
     * @param resourceId Resource ID to get the abbreviated resource title.
     * @return An abbreviated resource title, or the resource ID if no info is found.
     */
    public static String getAbbreviatedResourceTitle(String resourceId) {
        // Both the catalog and the custom abbreviated title are requested so the helper can choose
        // between them; a field left out of this set would not be available on the returned info.
        ResourceFieldSet resourceFields = new ResourceFieldSet(ResourceField.ABBREVIATED_TITLE,
                ResourceField.CUSTOM_ABBREVIATED_TITLE);
        IResourceInfo resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, resourceFields);
        // A resource missing from the catalog is not an error here: callers always get a
        // displayable string, falling back to the raw ID.
        if (resourceInfo == null)
            return resourceId;

        return IResourceInfoUtility.getBestAbbreviatedTitle(resourceInfo);
    }
}
