/*
 * Static helpers that compare HasEquivalence objects, singly or as lists, and call isEquivalentTo
 * only after null and identity checks.
 */
package com.solvolio.utility;

import java.util.List;

/**
 * Null-safe comparisons of {@link HasEquivalence} objects.
 */
public final class Equivalence {

    /**
     * True when both are null, or both are non-null and left is equivalent to right.
     */
    public static <T extends HasEquivalence<T>> boolean areEquivalent(T left, T right) {
        // The identity check also covers two nulls, so isEquivalentTo is only ever called on two
        // distinct non-null objects.
        if (left == right)
            return true;
        if (left == null || right == null)
            return false;
        return left.isEquivalentTo(right);
    }

    /**
     * True when both lists are null, or they have the same size and each pair of items at the same
     * index is equivalent.
     */
    public static <T extends HasEquivalence<T>> boolean areEquivalent(List<T> left, List<T> right) {
        if (left == right)
            return true;
        if (left == null || right == null || left.size() != right.size())
            return false;
        for (int i = 0; i < left.size(); i++) {
            // Items go through the single-object check, so a null at the same index in both lists
            // counts as equivalent: [a, null] matches [a', null] when a is equivalent to a'.
            if (!areEquivalent(left.get(i), right.get(i)))
                return false;
        }
        return true;
    }

    private Equivalence() {
    }
}
