/*
 * Marker interface for the morph data type; adds nothing to IDataType.
 */
package com.solvolio.datatypes;

public interface IMorphDataType extends IDataType
{
}
