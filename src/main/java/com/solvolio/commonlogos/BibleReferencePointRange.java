/*
 * Immutable pair holding the start and end Bible references of a range, with neither value
 * checked.
 */
package com.solvolio.commonlogos;

import com.solvolio.datatypes.IBibleReference;

public final class BibleReferencePointRange {

    private final IBibleReference m_start;
    private final IBibleReference m_end;

    public BibleReferencePointRange(IBibleReference startReference, IBibleReference endReference) {
        m_start = startReference;
        m_end = endReference;
    }

    public IBibleReference getStartReference() {
        return m_start;
    }

    public IBibleReference getEndReference() {
        return m_end;
    }
}
