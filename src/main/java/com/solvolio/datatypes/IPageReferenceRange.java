/*
 * Page reference that is also a range with start and end references.
 */
package com.solvolio.datatypes;

public interface IPageReferenceRange extends IPageReference, IDataTypeReferenceRange
{
}
