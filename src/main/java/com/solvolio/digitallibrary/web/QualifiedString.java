/*
 * Wraps a single string from the service and turns arrays of these wrappers into plain strings.
 */
package com.solvolio.digitallibrary.web;

import com.solvolio.utility.KeepForProguard;

/**
 * A string value of the library metadata (an alternate id, a subject...) as the service sends it.
 */
@KeepForProguard
public class QualifiedString {
    public String value;

    /**
     * The values in array order; a null array gives an empty array.
     */
    public static String[] toStrings(QualifiedString[] strings) {
        if (strings == null)
            return new String[0];

        // The result has the same length as the input, so each index in one matches the same index
        // in the other.
        String[] result = new String[strings.length];
        for (int i = 0; i < strings.length; i++)
            result[i] = strings[i].value;
        return result;
    }
}
