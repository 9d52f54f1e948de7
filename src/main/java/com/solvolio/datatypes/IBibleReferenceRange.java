/*
 * Bible reference that is also a range with start and end references.
 */
package com.solvolio.datatypes;

public interface IBibleReferenceRange extends IBibleReference, IDataTypeReferenceRange
{
}
