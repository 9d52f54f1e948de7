/*
 * Marker interface for the lemma data type; adds nothing to IDataType.
 */
package com.solvolio.datatypes;

public interface ILemmaDataType extends IDataType
{

}
