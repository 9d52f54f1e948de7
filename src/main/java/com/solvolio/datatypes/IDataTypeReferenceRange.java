package com.solvolio.datatypes;

/**
 * Any range type exposes its two ends here; getStartPoint in DataTypeUtility relies on
 * getStartReference.
 */
public interface IDataTypeReferenceRange
{
    /**
     *
     * The first data type reference contained in the range
     */
    IDataTypeReference getStartReference();

    /**
     *
     * The last datatypereference contained in the range
     */
    IDataTypeReference getEndReference();

}
