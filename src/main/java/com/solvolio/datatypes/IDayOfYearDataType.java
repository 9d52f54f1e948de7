/*
 * Day-of-year data type that builds references from a month, a day and a sequence number.
 */
package com.solvolio.datatypes;

public interface IDayOfYearDataType extends IDataType
{
    IDayOfYearReference tryCreateReference(IDayOfYearDataType dayOfYearDataType, int month, Integer day, Integer sequenceNumber);
}
