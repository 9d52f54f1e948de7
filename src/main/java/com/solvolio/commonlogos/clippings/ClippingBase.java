/*
 * Abstract base for a clipping. It declares accessors for the clipping's id, start and end
 * positions, resource, creation date and tags. Its rich-text content, title and notes each have a
 * matching pair of serialize and save methods. The static helpers normalize a resource id, then
 * look the resource up in the library catalog, either to get its abbreviated title or to check
 * that it exists.
 */
package com.solvolio.commonlogos.clippings;

import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceInfo;

import java.util.List;

public abstract class ClippingBase {

    public abstract long getClippingId();

    public abstract String getStartPosition();

    public abstract String getEndPosition();

    public abstract String getResourceId();

    public abstract String serializeRichTextContent();

    public abstract void saveSerializedRichTextContent(String richTextContent);

    public abstract String serializeRichTextTitle();

    public abstract void saveSerializedRichTextTitle(String richTextTitle);

    public abstract String getCreatedAtDate();

    public abstract String serializeRichTextNotes();

    public abstract void saveSerializedRichTextNotes(String richTextNotes);

    public abstract List<String> getTags();

    public abstract void setTags(List<String> tags);

    /**
     * Returns an empty string rather than null when the catalog has no information for the
     * resource.
     */
    public static String getResourceBestTitle(String resourceId) {
        String bestTitle = "";
        ResourceInfo resourceInfo = getResourceInfo(resourceId);

        if (resourceInfo != null) {
            bestTitle = IResourceInfoUtility.getBestAbbreviatedTitle(resourceInfo);
        }

        return bestTitle;
    }

    /**
     * A resource counts as valid exactly when the catalog returns information for its normalized
     * id.
     */
    public static boolean isValidResource(String resourceId) {
        return getResourceInfo(resourceId) != null;
    }

    private static ResourceInfo getResourceInfo(String resourceId) {
        // The lookup uses the normalized id instead of the one passed in. It requests only the
        // abbreviated title, custom abbreviated title and custom title fields.
        String fixedResourceId = LogosServices.getLibraryCatalog().normalizeResourceId(resourceId);
        ResourceFieldSet resourceFieldSet = new ResourceFieldSet(ResourceField.ABBREVIATED_TITLE, ResourceField.CUSTOM_ABBREVIATED_TITLE, ResourceField.CUSTOM_TITLE);
        return CommonLogosServices.getLibraryCatalog().getResourceInfo(fixedResourceId, resourceFieldSet);
    }
}
