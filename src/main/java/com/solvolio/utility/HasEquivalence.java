package com.solvolio.utility;

/**
 * Indicates equivalence between two objects.  This is different than equals; it might make sense to consider two
 * objects equivalent if they share the same value for one of their properties.
 */
public interface HasEquivalence<T>
{
    /**
     * Should be symmetric for callers that compare items both ways.
     */
    boolean isEquivalentTo(T other);
}
