/*
 * Pairs a data-type reference with a resource position and an optional text range, and offers
 * static helpers that filter lists of these pairs. Each helper walks the list in order and skips
 * null entries. It then either collects references (all of them, only Bible references, or those
 * whose data type is neither hidden nor generic) or returns the first Bible reference it meets.
 */
package com.solvolio.digitallibrary;

import com.google.common.collect.Lists;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataType;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.UsedByNative;

import java.util.List;

@UsedByNative
public final class Milestone {
    public final IDataTypeReference reference;
    public final ResourcePosition position;
    public final ResourceTextRange textRange;

    /**
     * Leaves textRange null, so readers of that field must allow for it.
     */
    Milestone(IDataTypeReference reference, ResourcePosition position) {
        this(reference, position, null);
    }

    Milestone(IDataTypeReference reference, ResourcePosition position, ResourceTextRange textRange) {
        this.reference = reference;
        this.position = position;
        this.textRange = textRange;
    }

    public static List<IDataTypeReference> toReferences(List<Milestone> milestones) {
        // Capacity is sized from the input, but null entries are skipped, so the result can be
        // shorter than the input; a null list throws at size().
        List<IDataTypeReference> references = Lists.newArrayListWithCapacity(milestones.size());
        for (Milestone milestone : milestones)
            if (milestone != null)
                references.add(milestone.reference);
        return references;
    }

    public static List<IBibleReference> toBibleReferences(List<Milestone> milestones) {
        List<IBibleReference> references = Lists.newArrayListWithCapacity(milestones.size());
        for (Milestone milestone : milestones) {
            if (milestone != null) {
                IDataTypeReference reference = milestone.reference;
                if (reference instanceof IBibleReference)
                    references.add((IBibleReference) reference);
            }
        }
        return references;
    }

    /**
     * Returns null when the list is empty or when no non-null milestone holds an IBibleReference.
     */
    public static IBibleReference firstBibleReference(List<Milestone> milestones) {
        for (Milestone milestone : milestones) {
            if (milestone != null) {
                IDataTypeReference reference = milestone.reference;
                if (reference instanceof IBibleReference)
                    return (IBibleReference) reference;
            }
        }
        return null;
    }

    public static List<IDataTypeReference> toCommunityNotesReferences(List<Milestone> milestones) {
        List<IDataTypeReference> references = Lists.newArrayListWithCapacity(milestones.size());
        for (Milestone milestone : milestones) {
            if (milestone != null) {
                // Only the milestone is null-checked, so each non-null milestone is assumed to
                // have a non-null reference.
                IDataType dataType = milestone.reference.getDataType();
                if (!dataType.isHidden() && !dataType.isGeneric())
                    references.add(milestone.reference);
            }
        }
        return references;
    }

    @Override
    public String toString() {
        // Reports reference and position only; textRange is not included.
        return "Milestone(" + "reference=" + reference + ",position=" + position + ")";
    }
}
