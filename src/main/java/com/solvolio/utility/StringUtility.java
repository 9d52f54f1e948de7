package com.solvolio.utility;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;

import com.google.common.base.CharMatcher;
import com.google.common.base.Objects;
import com.solvolio.digitallibrary.FontManager;
import com.solvolio.utility.android.CustomTypefaceSpan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Static helpers for joining, trimming, truncating, font spans, table-name encoding,
 * pipe-delimited serialization, gzip and XML escaping. Methods without explicit null checks throw
 * on null input.
 */
public final class StringUtility {
    private static final String TAG = StringUtility.class.getName();

    private StringUtility() {}

    /**
     * Joins strings from an iterable with a delimiter.
     *
     * @param items string representations of each element in a sequence to be joined.
     * @param separator character sequence placed between components in the produced string.
     *
     * @return items joined by the specified separator, or an empty string if the list is empty.
     */
    public static <T> String join(Iterable<T> items, String separator) {
        final StringBuilder sb = new StringBuilder();
        for (T component : items) {
            // The separator is added only once the builder is non-empty, so a first element that
            // renders as an empty string gets no separator before the second element.
            if (sb.length() != 0) {
                sb.append(separator);
            }
            // Null elements come out as the text "null", so they still occupy a slot between
            // separators.
            sb.append(component == null ? "null" : component.toString());
        }
        return sb.toString();
    }

    /**
     * Checks a string or char sequence for emptiness without using the Android runtime.
     *
     * @param s string or char sequence
     *
     * @return whether the string or char sequence is null or has length 0
     */
    public static boolean isNullOrEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Checks a string for being null, empty or whitespace only.
     *
     * @param s string
     *
     * @return whether the string is null, empty, or whitespace only
     */
    public static boolean isNullOrWhitespace(String s) {
        boolean nullString = s == null;
        boolean emptyString = s != null && s.trim().length() == 0;
        return nullString || emptyString;
    }

    /**
     * Removes trailing non-digit characters, e.g. "12ab" becomes "12". A string with no digits
     * becomes "".
     */
    public static String trimNonDigitSuffix(String string) {
        if (isNullOrEmpty(string)) {
            return string;
        }

        int nEndCharIndex = string.length() - 1;
        int nBeginShaveIndex;
        for (nBeginShaveIndex = nEndCharIndex; nBeginShaveIndex >= 0; nBeginShaveIndex--) {
            char c = string.charAt(nBeginShaveIndex);
            if (Character.isDigit(c)) {
                break;
            }
        }
        /* Did we shave any characters off? */
        if (nBeginShaveIndex == nEndCharIndex) {
            return string;
        } else {
            // When the loop finds no digit it ends at -1, so this yields substring(0, 0), an empty
            // string.
            return string.substring(0, nBeginShaveIndex + 1);
        }
    }

    /**
     * Returns a new string based on {@code stringToTrim} by removing common punctuation and
     * whitespace from both ends.
     */
    public static String trimSafePunctuation(String stringToTrim) {
        if (isNullOrEmpty(stringToTrim)) {
            return stringToTrim;
        }

        // Matching straight and curly double quotes, brackets and whitespace are stripped from
        // both ends only. Interior characters are left alone.
        CharMatcher trimChars = CharMatcher.anyOf(",.\"\u201c\u201d'()[]{}").or(
                CharMatcher.whitespace());
        return trimChars.trimFrom(stringToTrim);
    }

    /**
     * Returned string will have a length of at most {@code characters}.
     *
     * @param originalText to be truncated. This must be non-null.
     * @param characters is the maximum number of characters the returned string can have. This must
     * be >= 0.
     *
     * @return truncated string or original string if length is less than or equal to {@code
     * characters}.
     */
    public static String truncateToLengthAtWordBreak(String originalText, int characters) {
        String retVal;
        if (originalText == null) {
            throw new IllegalArgumentException("text");
        }
        if (characters < 0) {
            throw new IllegalArgumentException("characters");
        }

        if (originalText.length() > characters) {
            String substring = originalText.substring(0, characters);
            int index = substring.length() - 1;
            boolean bMovedAtLeastOneCharacter = false;

            // The scan has two phases: first walk back past the partial word that was cut, then
            // past the separators before it. For example, "hello world" cut to 8 gives "hello wo",
            // which becomes "hello".
            while (index >= 0) {
                if (!bMovedAtLeastOneCharacter) {
                    // Search backwards for the first non-alphanumeric character.
                    if (!Character.isLetterOrDigit(substring.charAt(index))) {
                        bMovedAtLeastOneCharacter = true;
                    }
                } else {
                    // Search backwards for the first alphanumeric character.
                    if (Character.isLetterOrDigit(substring.charAt(index))) {
                        break;
                    }
                }
                --index;
            }

            // Substring the original text using the index that looks to be a good word break.
            if (index >= 0) {
                // If the very first scan never meets a separator, the index runs to -1 and the
                // result is empty even though some text would fit.
                retVal = new String(substring.substring(0, index + 1));
            } else {
                // We couldn't find a word break so just return an empty string.
                retVal = "";
            }
        } else {
            retVal = originalText;
        }

        return retVal;
    }

    /**
     * Render the string using a font that provides optimal rendering of the string.
     */
    public static CharSequence renderWithBestFonts(CharSequence value) {
        return renderWithBestFonts(value, null, 0);
    }

    /**
     * Applies the fonts that should be used to render the input string so characters will be
     * displayed optimally.
     *
     * @param value to be rendered.
     * @param defaultFont typeface used where no better font is found, or null to use the default
     * system font.
     * @param style to be used when rendering. This can be be Typeface.NORMAL or Typeface.BOLD,
     * Typeface.ITALIC or a combination of the styles like {@code Typeface.BOLD | Typeface.ITALIC}.
     *
     * @return spannable string based on the input string that has spans added to render characters
     * with the appropriate font.
     */
    public static CharSequence renderWithBestFonts(CharSequence value, Typeface defaultFont,
            int style) {
        if (value == null) {
            return null;
        }

        SpannableStringBuilder result = new SpannableStringBuilder(value);
        Character.UnicodeBlock lastCharRange = null;
        String lastFontReturned = null;
        int nFontStart = 0;
        int nLength = value.length();

        for (int nChar = 0; nChar < nLength; ++nChar) {
            // Characters are looked up per UTF-16 unit, so each half of a surrogate pair maps to
            // its own block rather than the block of the full code point.
            Character.UnicodeBlock currentCharRange = Character.UnicodeBlock.of(value.charAt(nChar));

            /*
             * If the current unicode block is the same as the last unicode block then no new
             * font region was encountered. We also skip combining marks as their text range will
             * never match the text range of the base character that they attach to.
             */
            if (currentCharRange != lastCharRange && !isCombiningMark(currentCharRange)) {
                String fontForUnicodeBlock = FontManager.getBestFontForUnicodeBlock(
                        currentCharRange);
                if (!Objects.equal(fontForUnicodeBlock, lastFontReturned)) {
                    // A range whose font is null is styled with defaultFont, or left unstyled if
                    // that is also null.
                    if (lastFontReturned != null) {
                        applyCustomTypeface(result, lastFontReturned, style, nFontStart, nChar);
                    } else if (defaultFont != null) {
                        applyCustomTypeface(result, defaultFont, style, nFontStart, nChar);
                    }
                    lastFontReturned = fontForUnicodeBlock;
                    nFontStart = nChar;
                }
                // Combining marks never update lastCharRange, so a mark between two base
                // characters of the same block does not split the span.
                lastCharRange = currentCharRange;
            }
        }

        /*
         * Use the last fontReturned for the remaining characters. Nothing is styled when no
         * characters remain, e.g., for an empty string.
         */
        if (nFontStart != nLength) {
            if (lastFontReturned != null) {
                applyCustomTypeface(result, lastFontReturned, style, nFontStart, nLength);
            } else if (defaultFont != null) {
                applyCustomTypeface(result, defaultFont, style, nFontStart, nLength);
            }
        }

        return result;
    }

    /**
     * Encodes the names so that they can be used as table names.
     *
     * @param tableName is the name be encoded.
     *
     * @return encoded name.
     */
    public static String sqlEncodeTableName(String tableName) {
        // The '+' is replaced before the '-', and each uses a distinct "$2x" token. Decoding
        // reverses this only if the raw name held no "$2b" or "$2d" text already.
        tableName = tableName.replace("+", "$2b");
        tableName = tableName.replace("-", "$2d");

        return tableName;
    }

    /**
     * Decodes a table name that was encoded using {@link StringUtility#sqlEncodeTableName(String)}.
     *
     * @param tableName is the name to decode.
     *
     * @return decoded table name.
     */
    public static String sqlDecodeTableName(String tableName) {
        tableName = tableName.replace("$2b", "+");
        tableName = tableName.replace("$2d", "-");

        return tableName;
    }

    /**
     * Splits on a pattern but keeps each match. For example, splitting "a,b" on "," gives ["a",
     * ",", "b"].
     */
    public static String[] splitCapturing(Pattern pattern, String input) {
        Matcher matcher = pattern.matcher(input);
        List<String> results = new ArrayList<String>();
        int lastEnd = 0;

        while (matcher.find()) {
            // A match at the start, or two back-to-back matches, adds an empty string before the
            // match.
            results.add(input.substring(lastEnd, matcher.start()));
            lastEnd = matcher.end();
            results.add(matcher.group());
        }

        // A trailing empty piece is omitted, so the result always ends on a match or on non-empty
        // text.
        if (lastEnd < input.length()) {
            results.add(input.substring(lastEnd));
        }

        return results.toArray(new String[0]);
    }

    public static String serializeStrings(List<String> strings) {
        UrlEncodingSettings settings = new UrlEncodingSettings();
        // The '|' delimiter and '%' are encoded so that each element can be split back out safely.
        // Control characters and spaces are encoded too.
        settings.shouldEncodeChar = new CharPredicate() {
            @Override
            public boolean apply(char c) {
                return c == ' ' || c == '%' || c == '|' || c == '=' || c < ' ';
            }
        };

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String string : strings) {
            if (!first) {
                sb.append('|');
            } else {
                first = false;
            }

            sb.append(UrlEncoding.encode(string, settings));
        }

        return sb.toString();
    }

    public static List<String> deserializeStrings(String serialized) {
        List<String> result = new ArrayList<String>();

        // An empty or null string gives an empty list. This means serializing a list holding one
        // empty string does not round-trip.
        if (isNullOrEmpty(serialized)) {
            return result;
        }

        // A negative limit keeps trailing empty strings, so trailing empty elements survive the
        // way back.
        String[] parts = serialized.split(Pattern.quote("|"), -1);
        for (String part : parts) {
            result.add(UrlEncoding.decode(part));
        }

        return result;
    }

    public static String ellipsizeStart(String original, int maxLength) {
        if (maxLength >= original.length()) {
            return original;
        }
        // Find the last whitespace at or before (Length - maxLength)
        for (int i = original.length() - maxLength; i > 0; --i) {
            if (Character.isWhitespace(original.charAt(i))) {
                // The kept text starts at the whitespace itself, and adding the ellipsis can
                // exceed maxLength by one.
                return "\u2026" + original.substring(i);
            }
        }
        return original;
    }

    /**
     * The cut falls at the first whitespace at or after maxLength, so the result may be longer
     * than maxLength. Without any whitespace there, the string is returned unchanged.
     */
    public static String ellipsizeEnd(String original, int maxLength) {
        if (maxLength >= original.length()) {
            return original;
        }
        // Find the first whitespace at or after maxLength
        for (int i = maxLength; i < original.length(); ++i) {
            if (Character.isWhitespace(original.charAt(i))) {
                return original.substring(0, i) + "\u2026";
            }
        }
        return original;
    }

    /**
     * Null sorts after every non-null string. Non-null strings use ordinary case-sensitive String
     * ordering.
     */
    public static int compare(String left, String right) {
        if (left == null && right == null) {
            return 0;
        }
        else if (left == null) {
            // left (null) > right (non-null)
            return 1;
        }
        else if (right == null) {
            // left (non-null) < right (null)
            return -1;
        }
        else {
            // Both strings are non-null.
            return left.compareTo(right);
        }
    }

    public static boolean stringEqualsCharSequence(String str, CharSequence chars) {
        if (chars == null) {
            return str == null;
        }
        return chars.toString().equals(str);
    }

    public static CharSequence emptyIfNull(CharSequence chars) {
        if (chars == null) {
            return "";
        }
        return chars;
    }

    public static String emptyIfNull(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }

    /**
     * @return true only if 'haystack' contains 'needle'. This check is case insensitive.
     */
    public static boolean containsIgnoreCase(String haystack, String needle) {
        if (haystack == null || needle == null) {
            return false;
        }

        int nLength = needle.length();
        // An empty needle matches at index 0. A needle longer than the haystack gives a negative
        // bound, so the loop does not run.
        int nLastPossibleStart = haystack.length() - nLength;
        for (int nStart = 0; nStart <= nLastPossibleStart; ++nStart) {
            boolean regionMatches = haystack.regionMatches(true, nStart, needle, 0, nLength);
            if (regionMatches) {
                // We found what we were looking for. We can return early.
                return true;
            }
        }
        return false;
    }

    /**
     * @return the decompressed string or null on error.
     */
    public static String decompress(byte[] compressed) {
        ByteArrayInputStream byteStream = null;
        GZIPInputStream zipStream = null;
        String string = null;

        try {
            byteStream = new ByteArrayInputStream(compressed);
            zipStream = new GZIPInputStream(byteStream);

            // Collect all bytes before decoding so multi-byte characters aren't split.
            final ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;

            while ((length = zipStream.read(buffer)) != -1) {
                outBytes.write(buffer, 0, length);
            }

            // A single null is returned on any IOException, including input that is not gzip data.
            string = new String(outBytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Log.w(TAG, "Exception decompressing data", ex);
        } finally {
            StreamUtility.closeQuietly(zipStream);
            StreamUtility.closeQuietly(byteStream);
        }

        return string;
    }

    /**
     * @return the compressed string data or null on error.
     */
    public static byte[] compress(String text) {
        ByteArrayOutputStream byteStream = null;
        GZIPOutputStream zipStream = null;

        try {
            byteStream = new ByteArrayOutputStream();
            zipStream = new GZIPOutputStream(byteStream);
            zipStream.write(text.getBytes(StandardCharsets.UTF_8));
            // finish() writes the gzip trailer before the bytes are read; without it the output
            // would be truncated.
            zipStream.finish();

            return byteStream.toByteArray();
        } catch (IOException ex) {
            Log.w(TAG, "Exception during compress", ex);
            return null;
        } finally {
            StreamUtility.closeQuietly(zipStream);
            StreamUtility.closeQuietly(byteStream);
        }
    }

    public static String xmlEscape(String value) {
        // The "&" must be replaced first, or it would re-escape the ampersands added by the later
        // replacements.
        return value.replaceAll("&", "&amp;").
                replaceAll("\"", "&quot;").
                replaceAll("'", "&#39;").
                replaceAll(">", "&gt;").
                replaceAll("<", "&lt;");
    }

    @TargetApi(19)
    private static boolean isCombiningMark(Character.UnicodeBlock characterUnicodeBlock) {
        return characterUnicodeBlock == Character.UnicodeBlock.COMBINING_DIACRITICAL_MARKS ||
                characterUnicodeBlock ==
                        Character.UnicodeBlock.COMBINING_DIACRITICAL_MARKS_SUPPLEMENT ||
                characterUnicodeBlock == Character.UnicodeBlock.COMBINING_HALF_MARKS ||
                characterUnicodeBlock == Character.UnicodeBlock.COMBINING_MARKS_FOR_SYMBOLS;
    }

    /**
     * Apply a typeface to a defined range within the input string.
     */
    private static void applyCustomTypeface(SpannableStringBuilder spannableString, String fontName,
            int style, int start, int end) {
        Typeface customTypeface = FontManager.createFont(fontName, style);
        applyCustomTypeface(spannableString, customTypeface, style, start, end);
    }

    /**
     * Apply a typeface to a defined range within the input string.
     */
    private static void applyCustomTypeface(SpannableStringBuilder spannableString,
            Typeface customTypeface, int style, int start, int end) {
        // Exclusive on both ends, so text inserted at either boundary does not pick up this
        // typeface.
        spannableString.setSpan(new CustomTypefaceSpan(customTypeface), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
