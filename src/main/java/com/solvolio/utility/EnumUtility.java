package com.solvolio.utility;

import android.util.Log;

public final class EnumUtility {
    /**
     * Parsing of an Enum type with a default value. This method
     * does not throw IllegalArgumentException for invalid argValues. Instead, it
     * marks those as being a default value.
     * @param argType  Enum to search.
     * @param argValue  Value to parse.
     * @param argDefaultValue  Default value.
     * @return Enum representation of the value.
     */
    public static <T extends Enum<T>> T tryGetValueOrDefault(Class<T> argType, String argValue, T argDefaultValue) {
        T value = argDefaultValue;
        // Null, empty or whitespace-only input returns the default without logging.
        if (StringUtility.isNullOrWhitespace(argValue)) {
            return value;
        }

        try {
            // Matching is exact and case-sensitive on constant names; a miss logs and keeps the
            // default.
            value = Enum.valueOf(argType, argValue);
        } catch (IllegalArgumentException ex) {
            Log.e("EnumUtility", "Attempted to deserialize invalid enum value.", ex);
        }

        return value;
    }
}
