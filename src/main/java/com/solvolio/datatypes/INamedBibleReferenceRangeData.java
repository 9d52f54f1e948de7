/*
 * A named group of Bible references with a title and a hidden flag.
 */
package com.solvolio.datatypes;

public interface INamedBibleReferenceRangeData {

    String getTitle();

    boolean isHidden();

    String getName();

    IBibleReference[] getReferences();

}
