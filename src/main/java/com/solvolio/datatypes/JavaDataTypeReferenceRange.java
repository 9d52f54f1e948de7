/*
 * Declares no members beyond those inherited from IDataTypeReferenceRange.
 */
package com.solvolio.datatypes;

public interface JavaDataTypeReferenceRange extends IDataTypeReferenceRange {

}
