package com.solvolio.datatypes;

import com.google.common.base.Objects;
import com.solvolio.utility.HashCodeUtility;

/// <summary>
/// A range of PageReference instances.
/// </summary>
public final class JavaPageReferenceRange extends JavaPageReference implements IPageReferenceRange
{
    private final JavaPageReference m_start;

    private final JavaPageReference m_end;

    @Override
    public JavaPageReference getStartReference()
    {
        return m_start;
    }

    @Override
    public JavaPageReference getEndReference()
    {
        return m_end;
    }

    @Override
    public String saveToString()
    {
        // We save this as DTM.page.page instead of DTM.page.DTM.page so that
        // it is a drop-in replacement for existing page ranges.
        String first = m_start.saveToString();
        // Drops everything up to the first dot, so "x.12" keeps "12"; with no dot, indexOf gives
        // -1 and the whole string is kept.
        first = first.substring(first.indexOf(".") + 1);

        String second = m_end.saveToString();
        second = second.substring(second.indexOf(".") + 1);

        // For a start of "x.12" and an end of "x.15" this gives "x.12-15"; the end's data type
        // name is dropped and never checked against the start's.
        return m_start.getDataType().getName() + "." + first + "-" + second;
    }

    @Override
    public boolean equals(Object obj)
    {
        // The base check already requires the same class, so the cast to JavaPageReferenceRange
        // cannot fail once super.equals passes.
        return super.equals(obj) && Objects.equal(m_start, ((JavaPageReferenceRange) obj).m_start) && Objects.equal(m_end, ((JavaPageReferenceRange) obj).m_end);
    }

    @Override
    public int hashCode()
    {
        // Start and end are never null after create, so the null checks only guard against a zero
        // hash.
        int startHash = m_start == null ? 0 : m_start.hashCode();
        int endHash = m_end == null ? 0 : m_end.hashCode();
        return HashCodeUtility.combineHashCodes(startHash, endHash);
    }

    @Override
    public String toString()
    {
        return "PageReferenceRange[s=" + m_start + ", e=" + m_end + "]";
    }

    /// <summary>
    /// Creates a new instance of the PageReferenceRange class.
    /// </summary>
    /// <param name="start">The range's lower bound.</param>
    /// <param name="end">The range's upper bound.</param>
    /// <exception cref="ArgumentException">start is null or end is null.</exception>
    public static JavaPageReferenceRange create(JavaPageReference start, JavaPageReference end) throws IllegalArgumentException
    {
        // Both bounds are checked here because the private constructor dereferences start before
        // anything else runs.
        if ((start == null) || (end == null))
        {
            StringBuilder sb = new StringBuilder();
            sb.append("Invalid range: start = ");
            sb.append(DataTypeUtility.toDebugString(start));
            sb.append(", end = ");
            sb.append(DataTypeUtility.toDebugString(end));
            throw new IllegalArgumentException(sb.toString());
        }

        return new JavaPageReferenceRange(start, end);
    }

    /// <summary>
    /// Constructs a new instance of the PageReferenceRange class.
    /// </summary>
    /// <param name="start">The range's lower bound.</param>
    /// <param name="end">The range's upper bound.</param>
    /// <remarks>This constructor does not check if the data types of start and end match.</remarks>
    private JavaPageReferenceRange(JavaPageReference start, JavaPageReference end)
    {
        // The range reports itself as a page reference at its start page, so getPageNumber gives
        // the first page.
        super(start.getDataType(), start.getPageNumber());
        m_start = start;
        m_end = end;
    }
}
