/*
 * Value key made of a data-type reference plus an offset and a length.
 * CommunityNoteVisualFilterLoadParams pairs it with an ETag. equals and hashCode both cover all
 * three fields, so equal keys give equal hashes and the key can be used in hash-based collections.
 * toString prints all three fields, with the reference in debug form.
 */
package com.solvolio.commonlogos.communitynotes;

import com.google.common.base.Objects;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.HashCodeUtility;

final class CachedCommunityNotesInfoKey {
    private final IDataTypeReference m_reference;
    private final int m_offset;
    private final int m_length;

    public CachedCommunityNotesInfoKey(IDataTypeReference reference, int offset, int length) {
        m_reference = reference;
        m_offset = offset;
        m_length = length;
    }

    public IDataTypeReference getReference() {
        return m_reference;
    }

    public int getOffset() {
        return m_offset;
    }

    public int getLength() {
        return m_length;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false. Objects.equal treats two
        // null references as equal.
        if (!(other instanceof CachedCommunityNotesInfoKey))
            return false;
        CachedCommunityNotesInfoKey result = (CachedCommunityNotesInfoKey)other;
        return Objects.equal(m_reference, result.m_reference) &&
                m_offset == result.m_offset &&
                m_length == result.m_length;
    }

    @Override
    public int hashCode() {
        return HashCodeUtility.combineHashCodes(
                HashCodeUtility.getHashCode(m_reference),
                HashCodeUtility.getHashCode(m_offset),
                HashCodeUtility.getHashCode(m_length)
        );
    }

    @Override
    public String toString() {
        return "reference=" + DataTypeUtility.toDebugString(m_reference) + ", " +
                "offset=" + m_offset + ", " +
                "length=" + m_length;
    }
}
