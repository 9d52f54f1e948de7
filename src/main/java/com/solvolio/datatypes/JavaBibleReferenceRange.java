package com.solvolio.datatypes;

import com.google.common.base.Objects;
import com.solvolio.utility.HashCodeUtility;

import java.util.Locale;

/**
 * Represents a reference-range into a Bible.
 */
public final class JavaBibleReferenceRange
    extends JavaBibleReference
    implements IBibleReferenceRange
{
    private final JavaBibleReference m_start;
    private final JavaBibleReference m_end;

    /**
     * Creates a range from an {@code start} and {@code end}. Throws if the reference values do not
     * represent a valid range.
     * 
     * @param start The start of the range with which to create the reference range.
     * @param end The end of the range with which to create the reference range.
     * @return The created reference range.
     */
    static JavaBibleReferenceRange create(JavaBibleReference start,
            JavaBibleReference end) throws IllegalArgumentException
    {
        boolean invalidRange = (start == null || end == null
                || !start.getDataType().equals(end.getDataType()));
        if (!invalidRange)
        {
            // Rejects only a known positive result; null, meaning an undecidable order, is
            // accepted as a valid range.
            Integer result = (start == null) ? null : start.comparePastEndTo(end);
            invalidRange = (result != null && result > 0);
        }

        if (invalidRange)
        {
            throw new IllegalArgumentException("Invalid range: start = "
                    + DataTypeUtility.toDebugString(start) + ", end = "
                    + DataTypeUtility.toDebugString(end));
        }

        return new JavaBibleReferenceRange(start, end);
    }

    private JavaBibleReferenceRange(JavaBibleReference start,
            JavaBibleReference end)
    {
        // The range behaves as its start reference for book, chapter and verse getters.
        super((JavaBibleDataType)start.getDataType(), start.getBook(),
                start.getChapter(), start.getVerse());
        if (end == null)
            throw new IllegalArgumentException("end");

        m_start = start;
        m_end = end;
    }

    @Override
    public IBibleReference getStartReference()
    {
        return m_start;
    }

    @Override
    public IBibleReference getEndReference()
    {
        return m_end;
    }

    @Override
    public int compareTo(IDataTypeReference another)
    {
        return m_start.compareTo(another);
    }

    @Override
    public String saveToString()
    {
        String start = m_start.saveToString();
        // Drops the data type name prefix, so the result reads name.start-end, e.g.
        // "bible.1.1.1-1.1.5".
        start = start.substring(start.indexOf(".") + 1);
        String end = m_end.saveToString();
        end = end.substring(end.indexOf(".") + 1);
        return m_start.getDataType().getName() + "." + start + "-" + end;
    }

    @Override
    public String getShortLinkForm()
    {
        String startStr = m_start.getShortLinkForm();

        // if the range ends where it starts, return start
        if (m_end.equals(m_start))
            return startStr;

        // get the data type format info in locale neutral format
        JavaBibleDataTypeFormatInfo dataTypeFormatInfo = (JavaBibleDataTypeFormatInfo) this.getDataType().getFormatInfo(Locale.US);
        JavaBibleDataTypeLocaleInfo localeInfo = dataTypeFormatInfo.getLocaleInfo();

        // The end is rendered relative to the start so parts shared with the start are omitted.
        String endStr = dataTypeFormatInfo.renderPlainTextShortWithContext(m_end, m_start);

        String rangeSeparator = localeInfo.getChapterVerseSeparator();
        // replace the chapter-verse separator with '.' in anticipation of link form
        endStr = endStr.replace(rangeSeparator, ".");

        // a range in link form is joined using '-'
        if (endStr.length() != 0)
            return startStr + "-" + endStr;

        return startStr;
    }

    @Override
    public IBibleReference convertToBibleDataType(
        IBibleDataType dataTypeInterface)
    {
        JavaBibleDataType dataType = (JavaBibleDataType)dataTypeInterface;
        if (dataType == null)
            return null;
        if (dataType.equals(getDataType()))
            return this;

        JavaBibleReference start = new JavaBibleReference(dataType, m_start.getBook(),
                m_start.getChapter(), m_start.getVerse());
        JavaBibleReference end = new JavaBibleReference(dataType, m_end.getBook(),
                m_end.getChapter(), m_end.getVerse());
        // Both endpoints are rebuilt without re-running create's ordering check.
        return new JavaBibleReferenceRange(start, end);
    }

    @Override
    public boolean equals(Object o)
    {
        // super.equals also requires the exact same class, which makes the cast below sound.
        if (!super.equals(o))
            return false;

        JavaBibleReferenceRange other = (JavaBibleReferenceRange)o;
        return Objects.equal(m_start, other.m_start) && Objects.equal(m_end, other.m_end);
    }

    @Override
    public int hashCode()
    {
        return HashCodeUtility.combineHashCodes(
            (m_start == null) ? 0 : m_start.hashCode(),
            (m_end == null) ? 0 : m_end.hashCode());
    }

    @Override
    public String toString()
    {
        return "BibleReferenceRange[" + "s=" + m_start + ", e=" + m_end + "]";
    }
}
