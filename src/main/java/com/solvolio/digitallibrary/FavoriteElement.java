/*
 * Abstract base for favorite entries that orders them by rank, then title, then parent id, then
 * id. equals and hashCode use the same fields, so two elements of the same class are equal exactly
 * when compareTo returns 0. The constructor rejects an empty title, so title comparison never sees
 * null, while either id may be null. Position index is stored but takes no part in ordering or
 * equality.
 */
package com.solvolio.digitallibrary;

import com.google.common.primitives.Ints;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.StringUtility;

import java.util.UUID;

public abstract class FavoriteElement implements Comparable<FavoriteElement>
{
    /**
     * Throws IllegalArgumentException for a null or empty title; ids are not checked.
     */
    protected FavoriteElement(UUID guidId, UUID guidParentId, int nPositionIndex, String strTitle, long rank)
    {
        if (StringUtility.isNullOrEmpty(strTitle))
        {
            throw new IllegalArgumentException("strTitle");
        }
        m_guidId = guidId;
        m_guidParentId = guidParentId;
        m_positionIndex = nPositionIndex;
        m_strTitle = strTitle;
        m_rank = rank;
    }

    @Override
    public int compareTo(FavoriteElement another)
    {
        if (another == null)
        {
            return 1;
        }

        // The rank difference is taken in long and then clamped to int, so ranks of 3,000,000,000
        // and 0 give Integer.MAX_VALUE instead of wrapping to a negative int.
        int result = Ints.saturatedCast(getRank() - another.getRank());

        if (result != 0)
        {
            return result;
        }

        result = getTitle().compareTo(another.getTitle());

        if (result != 0)
        {
            return result;
        }

        result = compareGuids(getParentId(), another.getParentId());

        if (result != 0)
        {
            return result;
        }

        return compareGuids(getId(), another.getId());
    }

    @Override
    public int hashCode()
    {
        // Hashes the same fields compareTo uses, with rank clamped the same way and 0 for each
        // null id, so elements that compare equal hash alike.
        return HashCodeUtility.combineHashCodes(
                Ints.saturatedCast(getRank()),
                getTitle().hashCode(),
                m_guidParentId != null ? m_guidParentId.hashCode() : 0,
                m_guidId != null ? m_guidId.hashCode() : 0);
    }

    @Override
    public boolean equals(Object object)
    {
        // Also requires the same runtime class, so two different subclasses are never equal even
        // with matching fields.
        return object != null &&
                getClass().equals(object.getClass()) &&
                compareTo((FavoriteElement) object) == 0;
    }

    /**
     * The same reference, including both null, gives 0; null sorts first, so (null, id) gives -1
     * and (id, null) gives 1.
     */
    private static int compareGuids(UUID guid1, UUID guid2)
    {
        if (guid1 == guid2)
        {
            return 0;
        }

        if (guid2 == null)
        {
            return 1;
        }

        return guid1 != null ? guid1.compareTo(guid2) : -1;
    }

    public final UUID getId()
    {
        return m_guidId;
    }

    public final UUID getParentId()
    {
        return m_guidParentId;
    }

    public final int getPositionIndex()
    {
        return m_positionIndex;
    }

    public final long getRank()
    {
        return m_rank;
    }

    public final String getTitle()
    {
        return m_strTitle;
    }

    private final UUID m_guidId;
    private final UUID m_guidParentId;
    private final int m_positionIndex;
    private final String m_strTitle;

    private final long m_rank;
}
