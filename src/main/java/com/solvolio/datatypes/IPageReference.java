/*
 * Marker interface for page references; adds nothing to IDataTypeReference.
 */
package com.solvolio.datatypes;

public interface IPageReference extends IDataTypeReference
{
}
