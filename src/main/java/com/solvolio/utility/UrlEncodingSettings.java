package com.solvolio.utility;

public final class UrlEncodingSettings implements Cloneable {

    // Which characters to percent-encode in a url. Defaults to encoding characters that are
    // not a..z, A..Z, or 0..9.
    public CharPredicate shouldEncodeChar = new CharPredicate() {
        @Override
        public boolean apply(char c) {
            // Encodes everything outside ASCII letters and digits, so '-', '.', '_' and '~' are
            // encoded too, as is any non-ASCII char.
            return (c < '0' || c > '9') &&
                    (c < 'A' || c > 'Z') &&
                    (c < 'a' || c > 'z');
        }
    };

    // If non-null, the character used in place of an encoded space.
    public Character encodedSpaceChar;

    // Prefix to use when percent-encoding. Defaults to '%'.
    public char encodedBytePrefixChar = '%';

    // Prevent double-percent-encoding by urls already containing percent-encoded characters.
    public boolean preventDoubleEncoding;

    // Use upper-case letters for hexadecimal digits taking the values 10 to 15.
    // For example: %e3%83%af -> %E3%83%AF
    public boolean uppercaseHexDigits;

    public UrlEncodingSettings() {
    }

    @Override
    public UrlEncodingSettings clone() {
        return new UrlEncodingSettings(this);
    }

    /**
     * Shallow copy: the clone shares the same CharPredicate instance, so a predicate with mutable
     * state is shared by both settings.
     */
    private UrlEncodingSettings(UrlEncodingSettings t) {
        shouldEncodeChar = t.shouldEncodeChar;
        encodedSpaceChar = t.encodedSpaceChar;
        encodedBytePrefixChar = t.encodedBytePrefixChar;
        preventDoubleEncoding = t.preventDoubleEncoding;
        uppercaseHexDigits = t.uppercaseHexDigits;
    }

}
