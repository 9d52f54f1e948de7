/*
 * Parses UUID text only when it matches the full hex form, and turns anything else into null
 * instead of an exception.
 */
package com.solvolio.utility;

import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Helpers for UUIDs.
 */
public final class UuidUtility {

    private static final Pattern DEFAULT_FORMAT =
            Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

    /**
     * Parses a UUID in the default 8-4-4-4-12 hex format; returns null for null or any other text.
     */
    public static UUID parseUuid(String value) {
        // matches() needs the whole string to fit, so surrounding spaces or braces give null;
        // either letter case passes.
        if (value == null || !DEFAULT_FORMAT.matcher(value).matches())
            return null;
        return UUID.fromString(value);
    }

    private UuidUtility() {
    }
}
