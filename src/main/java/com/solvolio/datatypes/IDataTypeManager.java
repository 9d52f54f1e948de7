package com.solvolio.datatypes;

import com.solvolio.utility.UsedByNative;

import java.util.List;

/**
 * Manages Reference DataTypes for things like bible data types and resource-specific data types (e.g. Morph or Page numbers)
 */
@UsedByNative
public interface IDataTypeManager
{
    /**
     * Parses and re-renders a string reference, or null if the text couldn't be parsed.
     */
    String BTOTryRenderReference(String text);

    /**
     * Gets a {@link IDataType} by its name.
     */
    IDataType getDataType(String typeName);

    /**
     * Finds a data type by its URI alias, or returns null if none is found.
     */
    IDataType findDataTypeByAlias(String alias);

    /**
     * Tries to load any reference from its saved string.
     */
    IDataTypeReference tryLoadReference(String str);

    /**
     * Converts between day-of-year and year-month-day references in either direction.
     */
    IDayOfYearReference convertToDayOfYearReference(IYearMonthDayReference dayReference);
    IYearMonthDayReference convertToYearMonthDayReference(IDayOfYearReference dayReference);

    /**
     * Returns true if any of the specified data types is generic.
     */
    boolean hasGenericDataType(List<String> dataTypeNames);

    /**
     * Returns true if any of the specified data types parsable without requiring data type name.
     */
    boolean hasVersifiedDataType(List<String> dataTypeNames);

    /**
     * Returns true if any of the specified data types is a Bible data type.
     */
    boolean hasBibleDataType(List<String> dataTypeNames);

    /**
     * Returns true if the specified data type is generic.
     */
    boolean isGenericDataType(String typeName);

    /**
     * Returns true if the data type is parsable without requiring data type name.
     */
    boolean isVersifiedDataType(String typeName);

    /**
     * Returns true if the specified data type is a Bible data type.
     */
    boolean isBibleDataType(String typeName);
}
