/*
 * Abstract base for a named list of references, where subclasses supply the references and titles
 * and this class derives every string form from them. getReferenceStringList produces each
 * reference's saveToString form for storage, and convertToReferenceArray turns such strings back
 * into references through the data type manager. Ordering, equality and hashing all go through
 * getRenderedReferences, so two ranges with different titles but the same rendered references
 * count as equal. getUrlParameterString builds a compact form rendered with Locale.US, so it does
 * not vary with the device locale.
 */
package com.solvolio.commonlogos.search;

import android.util.Log;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.List;
import java.util.Locale;

/**
 * Stores a list of references to define a reference range.
 */
public abstract class ReferenceRange implements Comparable<ReferenceRange> {
    private static final String LOG_TAG = ReferenceRange.class.getSimpleName();

    /**
     * Defaults to Integer.MAX_VALUE until setItemId assigns a value; nothing in this class reads
     * it besides the getter.
     */
    private int m_itemID = Integer.MAX_VALUE;

    public abstract List<? extends IDataTypeReference> getReferences();
    public abstract List<? extends IDataTypeReference> getSavedReferences();
    public abstract String getTitle();
    public abstract void setTitle(String title);

    public abstract String getDisplayableTitle();

    public int getItemID() {
        return m_itemID;
    }

    public void setItemId(final int itemId) {
        m_itemID = itemId;
    }

    /**
     * Returns an empty list, never null, when getReferences returns null; these strings are the
     * form convertToReferenceArray loads back.
     */
    public List<String> getReferenceStringList() {
        List<String> referenceRangeList = Lists.newArrayList();

        List<? extends IDataTypeReference> references = getReferences();
        if (references != null) {
            for (IDataTypeReference currentReference : references) {
                referenceRangeList.add(currentReference.saveToString());
            }
        }

        return referenceRangeList;
    }

    public String getRenderedReferences() {
        List<String> renderedReferences = Lists.newArrayList();

        List<? extends IDataTypeReference> references = getReferences();
        if (references == null) {
            return "";
        } else {
            for (IDataTypeReference currentReference : references) {
                // Renders in the current locale, so the joined string and therefore equality and
                // ordering depend on the device locale.
                String currentRenderedReferences = currentReference.renderCurrentLocalePlainTextMedium();
                // References whose rendering is null or empty are dropped rather than leaving an
                // empty slot between separators.
                if (!Strings.isNullOrEmpty(currentRenderedReferences))
                    renderedReferences.add(currentRenderedReferences);
            }
        }
        return StringUtility.join(renderedReferences, "; ");
    }

    public String getUrlParameterString() {
        List<String> renderedParameters = Lists.newArrayList();

        List<? extends IDataTypeReference> references = getReferences();
        if (references == null) {
            return "";
        } else {
            for (IDataTypeReference currentReference : references) {
                // Locale.US fixes the rendering so the result does not change with the device
                // locale.
                String currentRenderedParameter = currentReference.getDataType().getFormatInfo(Locale.US).renderPlainTextShort(currentReference);
                if (!Strings.isNullOrEmpty(currentRenderedParameter))
                    renderedParameters.add(currentRenderedParameter);
            }
        }
        // Colons become periods and every space is removed, so renderings "A 1:2" and "B 3" give
        // "A1.2;B3".
        return StringUtility.join(renderedParameters, ";").replace(':', '.').replace(" ", "");
    }

    @Override
    public String toString() {
        return getDisplayableTitle();
    }

    /**
     * Tests for equality based on the rendered references. Does not test the title.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null)
            return  false;
        
        if (this == other)
            return true;
        
        // Equality goes through compareTo, so the title is ignored and two ranges whose references
        // are both null are equal.
        if (!(other instanceof ReferenceRange))
            return false;
        else 
            return compareTo((ReferenceRange) other) == 0;
    }

    /**
     * returns 0 if equal
     * @param another ReferenceRange object to compare to
     */
    
    @Override
    public int compareTo(ReferenceRange another) {
        // Any range is treated as greater than null.
        if (another == null) {
            return  1;
        }
        // ranges without references are sorted after those with references
        if (this.getReferences() == null && another.getReferences() != null) {
            return 1;
        }
        if (this.getReferences() != null && another.getReferences() == null) {
            return -1;
        }
        // When both lists are non-null the rendered strings decide; when both are null the method
        // falls through to 0.
        if (getReferences() != null) {
        	return getRenderedReferences().compareTo(another.getRenderedReferences());
        }
        return 0;
    }

    @Override
    public int hashCode() {
        // Uses only the rendered references, as equals does.
        return  getRenderedReferences().hashCode();
    }

    /**
     * Returns an empty list for null input; strings that fail to load are logged and skipped, so
     * the result can be shorter than the input.
     */
    public static List<? extends IDataTypeReference> convertToReferenceArray(List<String> savedRefs) {
        if(savedRefs == null) {
            return  Lists.newArrayListWithCapacity(0);
        }
        List<IDataTypeReference> references = Lists.newArrayListWithCapacity(savedRefs.size());
        for (String savedRef : savedRefs) {
            IDataTypeReference reference = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(savedRef);
            if (reference != null) {
                references.add(reference);
            }
            else {
                Log.e(LOG_TAG, "Failed to load reference for " + savedRef);
            }
        }
        return references;
    }
}
