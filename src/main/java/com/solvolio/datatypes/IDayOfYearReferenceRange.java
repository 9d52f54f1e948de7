/*
 * Day-of-year reference that also exposes start and end references as a range.
 */
package com.solvolio.datatypes;

public interface IDayOfYearReferenceRange extends IDayOfYearReference, IDataTypeReferenceRange
{

}
