package com.solvolio.datatypes;

import com.solvolio.utility.KeepForProguard;

import java.util.Locale;

@KeepForProguard
public interface IDataType
{
    /**
     * Returns the unique name of the data type.
     */
    String getName();

    /**
     * Returns the (possibly localised) title of the data type.
     */
    String getTitle();

    /**
     * The CanParse property returns true when this type can be parsed from a string. Examples of
     * types you can parse are dates, times, and verse numbers. You cannot parse generic data
     * types; they must be instantiated as a particular type.
     */
    boolean canParse();

    /**
     * Indicates whether the data type is generic.
     */
    boolean isGeneric();

    /**
     * Returns true if the data type can be parsed without knowing its name.
     */
    boolean isVersified();

    /**
     * Indicates whether the data type should be hidden in the user interface.
     */
    boolean isHidden();

    IDataTypeFormatInfo getCurrentLocaleFormatInfo();

    /**
     * Returns the format information for a particular locale. The {@link IDataTypeFormatInfo}
     * object provides methods to parse and render references.
     */
    IDataTypeFormatInfo getFormatInfo(Locale locale);

    /**
     * Takes a data type reference an returns a string that can be used within a URI.
     * The URI result is not necessarily the best human
     * readable text so typically shouldn't be used for user interface presentations.
     */
    String renderReferenceForUri(IDataTypeReference reference);

    /**
     * Returns the alias used within a Uri to identify this data type
     */
    String getUriAlias();

    /**
     * Returns a reference parsed from a string. If the string represents a range, a reference range is returned. If the parsing fails, returns null.
     *
     * @return an {@link IDataTypeReference} parsed from a string.
     */
    IDataTypeReference tryLoadReference(String referenceText);
}
