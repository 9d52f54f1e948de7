/*
 * A mutable bag of fields describing where a resource panel should navigate. Callers fill the
 * public fields directly, and the helper methods classify what was set.
 */
package com.solvolio.commonlogos.resourcedisplay;

import com.solvolio.commonlogos.OpenLocation;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.InlineSearchDisplayData;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter;

import java.util.List;

public final class ResourcePanelNavigationRequest {
    public String articleId;
    public String headword;
    public ResourcePosition position;
    public Resource resource;
    public IDataTypeReference reference;
    public Integer resourceOffset;
    public OpenLocation openLocation = OpenLocation.PREFER_CURRENT;
    public String storeResourceId;
    public boolean isContentDisplayedAsList;
    public String savedPosition;
    public String targetWorksheetSectionId;
    public String sourceWorksheetSectionId;
    public InlineSearchDisplayData inlineSearchDisplayData;
    public List<InlineSearchMatchVisualFilter.InlineSearchMatchItem> inlineSearchMatches;
    public String inlineSearchQuery;
    public String inlineSearchReferenceRangeTitle;
    public boolean locationOptional;

    /**
     * True only when resource, reference, position and storeResourceId are all unset. A request
     * with only articleId, headword, offset or savedPosition still counts as empty.
     */
    public boolean isEmptyNavigation() {
        return this.resource == null && this.reference == null && this.position == null && this.storeResourceId == null;
    }

    public boolean hasResource() {
        return this.position != null || this.resource != null;
    }

    /**
     * Counts position, savedPosition, reference and articleId; headword and resourceOffset are not
     * checked.
     */
    public boolean hasLocation() {
        return this.position != null || this.savedPosition != null || this.reference != null || this.articleId != null;
    }

    /**
     * A loaded position's own resource takes precedence over the resource field when both are set.
     */
    public Resource getPrimaryResource() {
        return this.position != null ? this.position.getResource() : this.resource;
    }
}
