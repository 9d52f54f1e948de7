/*
 * Community note info that also carries the reference where the note's paragraph starts. equals,
 * hashCode and toString each extend the base class versions with that start reference. As a
 * result, two instances match only when both the base fields and the start references match.
 */
package com.solvolio.commonlogos;

import androidx.annotation.NonNull;

import com.google.common.base.Objects;
import com.solvolio.commonlogos.communitynotes.CommunityNoteInfo;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.HashCodeUtility;

public final class ReferenceCommunityNoteInfo extends CommunityNoteInfo
{
    @NonNull private final IDataTypeReference m_startReference;

    /**
     * @param reference The reference to where the paragraph starts (this is not the note reference).
     */
    public ReferenceCommunityNoteInfo(@NonNull String resourceId,
                                      @NonNull IDataTypeReference reference,
                                      boolean currentAccountHasNote)
    {
        super(resourceId, currentAccountHasNote);

        m_startReference = reference;
    }

    /**
     * Returns the reference to where the paragraph starts (this is not the note reference).
     */
    @NonNull
    public IDataTypeReference getStartReference()
    {
        return m_startReference;
    }

    @Override
    public boolean equals(Object other)
    {
        // The instanceof test also returns false for null and for objects that are not this type.
        if (!(other instanceof ReferenceCommunityNoteInfo))
            return false;

        // The base comparison runs first, and the reference is compared only when the base fields
        // agree.
        return super.equals(other) && Objects.equal(m_startReference, ((ReferenceCommunityNoteInfo)other).m_startReference);
    }

    @Override
    public int hashCode()
    {
        // Mixes the reference hash into the base hash so that instances equal under equals produce
        // the same hash code.
        return HashCodeUtility.combineHashCodes(super.hashCode(), HashCodeUtility.getHashCode(m_startReference));
    }

    @Override
    public String toString()
    {
        // Appends the reference in its saveToString form rather than its own toString.
        return super.toString() + ", reference=" + m_startReference.saveToString();
    }
}
