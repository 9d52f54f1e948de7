/*
 * Static helpers for null-tolerant array checks and for viewing an int array as a list; the class
 * cannot be instantiated.
 */
package com.solvolio.utility;

import com.google.common.base.Objects;
import com.google.common.primitives.Ints;

import java.util.List;

/**
 * Helpers for arrays.
 */
public final class ArrayUtility {

    /**
     * True if an item of the array equals value (null matches null). A null array contains nothing.
     */
    public static <T> boolean isContainedIn(T value, T[] array) {
        if (array == null)
            return false;
        for (T item : array) {
            if (Objects.equal(item, value))
                return true;
        }
        return false;
    }

    public static <T> boolean isNullOrEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * A fixed-size list view of the array.
     */
    public static List<Integer> asList(int[] array) {
        // Guava's view writes through, so setting an item changes the array and changes to the
        // array show in the list, while adding or removing throws.
        return Ints.asList(array);
    }

    private ArrayUtility() {
    }
}
