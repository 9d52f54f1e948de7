package com.solvolio.datatypes;

import java.util.Locale;

public interface IDataTypeFormatInfo
{
    Locale getLocale();

    /**
     * Returns the data type that the format information applies to.
     */
    IDataType getDataType();

    /**
     * Parses a reference and returns a reference object, or null if the string could not be
     * parsed as a reference of this data type.
     *
     */
    IDataTypeReference parseReference(String referenceText);

    /**
     * Returns a plain text string for a reference. If the reference is a range, it returns a
     * range string.
     */
    String renderPlainText(IDataTypeReference reference);

    /**
     * Returns a short plain text string for a reference.
     */
    String renderPlainTextShort(IDataTypeReference reference);

    /**
     * Returns a medium length plain text string for a reference.
     */
    String renderPlainTextMedium(IDataTypeReference reference);

    /**
     * Returns the (possibly localised) title of the data type.
     */
    String getTitle();

}
