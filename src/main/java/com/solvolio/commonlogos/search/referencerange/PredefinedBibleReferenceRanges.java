/*
 * Builds the list of predefined Bible reference ranges offered for search, leaving out ranges
 * marked hidden. Each named range from the Bible data type is wrapped in a
 * CollectionReferenceRange that keeps its title and references and is flagged as not user-defined.
 */
package com.solvolio.commonlogos.search.referencerange;

import com.solvolio.commonlogos.search.ReferenceRange;
import com.solvolio.datatypes.CommonDataTypes;
import com.solvolio.datatypes.IBibleDataType;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.datatypes.INamedBibleReferenceRangeData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Retrieves the predefined, non-hidden reference ranges of the Bible data type.
 */
public final class PredefinedBibleReferenceRanges {
    private List<CollectionReferenceRange> m_searchableReferenceRanges;
    private final IBibleDataType m_dataType;

    public PredefinedBibleReferenceRanges(IBibleDataType dataType) {
        m_dataType = dataType;
    }

    public List<? extends ReferenceRange> searchableReferenceRanges() {
        // A list already held in the field is returned as is; otherwise a new list is built on
        // each call from the data type obtained through CommonDataTypes.
        if (m_searchableReferenceRanges != null) {
            return m_searchableReferenceRanges;
        }

        INamedBibleReferenceRangeData[] referenceRanges = CommonDataTypes.getInstance().getBibleDataType().referenceRanges();

        List<CollectionReferenceRange> dropdownsRanges = new ArrayList<>();
        for (INamedBibleReferenceRangeData refRange : referenceRanges) {
            if (!refRange.isHidden()) {
                dropdownsRanges.add(createReferenceRangeWithTitle(refRange));
            }
        }

        return dropdownsRanges;
    }

    private CollectionReferenceRange createReferenceRangeWithTitle(INamedBibleReferenceRangeData namedBibleReferenceRangeData) {
        // Arrays.asList gives a fixed-size list backed by the returned array, so adding to it or
        // removing from it throws.
        List<? extends IDataTypeReference> refs = Arrays.asList(namedBibleReferenceRangeData.getReferences());
        return new CollectionReferenceRange(namedBibleReferenceRangeData.getTitle(), refs, false);
    }
}
