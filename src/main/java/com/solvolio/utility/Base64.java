/*
 * Thin static wrappers that pass the text, bytes and flags straight to the Android Base64 class
 * and return its result unchanged.
 */
package com.solvolio.utility;

/**
 * Base64 encoding and decoding; the flags are those of {@link android.util.Base64} (0 is DEFAULT,
 * 2 is NO_WRAP).
 */
public final class Base64 {

    /**
     * @throws IllegalArgumentException if the input is not valid Base64
     */
    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    private Base64() {
    }
}
