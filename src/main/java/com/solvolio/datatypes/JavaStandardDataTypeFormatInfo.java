/*
 * Formats references of a standard data type as plain text and builds references from raw text.
 * Medium and short rendering both end in the full renderPlainText, so all three give the same
 * text. A range renders its start with its data type name and its end as a bare value, joined by
 * an en dash.
 */
package com.solvolio.datatypes;

import com.solvolio.utility.StringUtility;

import java.util.Locale;

public class JavaStandardDataTypeFormatInfo extends JavaDataTypeFormatInfo
{
    private final JavaStandardDataType m_dataType;

    @Override
    public JavaStandardDataType getDataType()
    {
        return m_dataType;
    }

    public JavaStandardDataTypeFormatInfo(JavaStandardDataType dataType, Locale locale)
    {
        super(dataType, locale);
        m_dataType = dataType;
    }

    @Override
    public String renderPlainText(IDataTypeReference reference)
    {
        // A range is tested first because JavaStandardReferenceRange is itself a
        // JavaStandardDataTypeReference; any other reference is cast directly, so one of another
        // class throws ClassCastException.
        if (reference instanceof JavaStandardReferenceRange)
            return renderRangePlainText((JavaStandardReferenceRange) reference);
        else
            return renderPlainTextWithContext(((JavaStandardDataTypeReference) reference), null);
    }

    @Override
    public String renderPlainTextMedium(IDataTypeReference reference)
    {
        return renderPlainTextShort(reference);
    }

    @Override
    public String renderPlainTextShort(IDataTypeReference reference)
    {
        return renderPlainText(reference);
    }

    private String renderPlainTextWithContext(JavaStandardDataTypeReference reference, JavaStandardDataTypeReference context)
    {
        String referenceText = reference.getReference();
        // The saved text is split at its first dot: with no context "abc.12" becomes "abc 12", and
        // with a context only "12" is kept; text without a dot is returned whole.
        int indexOfDot = referenceText.indexOf('.');
        if (indexOfDot != -1)
        {
            final String value = referenceText.substring(indexOfDot + 1);
            if (context == null)
                return referenceText.charAt(0) + referenceText.substring(1, indexOfDot) + " " + value;
            else
                return value;
        }
        else
        {
            return referenceText;
        }
    }

    private String renderRangePlainText(JavaStandardReferenceRange range)
    {
        JavaStandardDataTypeReference startRef = range.getStartReference();
        JavaStandardDataTypeReference endRef = range.getEndReference();

        String start = null;
        String end = null;

        start = renderPlainTextWithContext(startRef, null);

        // A range whose two ends are equal renders as its start alone; equality compares the saved
        // reference text.
        if (!(startRef.equals(endRef)))
        {
            end = renderPlainTextWithContext(endRef, startRef);
        }

        if (!(StringUtility.isNullOrEmpty(end)))
        {
            return start + "\u2013" + end;
        }
        else
        {
            return start;
        }
    }

    @Override
    protected JavaDataTypeReference parseReferenceCore(String reference)
    {
        // The raw text is passed as is, and the reference's constructor prefixes the data type
        // name and a dot.
        return new JavaStandardDataTypeReference(m_dataType, reference);
    }
}
