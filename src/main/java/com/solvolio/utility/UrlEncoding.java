/*
 * Percent-style encoding and decoding whose prefix character, space replacement, hex case,
 * double-encoding rule and set of characters to encode all come from a UrlEncodingSettings. encode
 * first counts the characters shouldEncodeChar selects and returns the input unchanged if there
 * are none; otherwise it gathers runs of selected characters and writes each run's UTF-8 bytes as
 * the prefix plus two hex digits. decode maps the space replacement back to spaces, then finds
 * runs of encoded bytes with a regular expression and turns each run back into UTF-8 text.
 */
package com.solvolio.utility;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlEncoding {
    
    private static final String TAG = UrlEncoding.class.getName();

    private static final UrlEncodingSettings DEFAULT_SETTINGS = new UrlEncodingSettings();
    /**
     * Matches one or more adjacent prefix-plus-two-hex-digit groups, so a whole multi-byte
     * sequence is decoded together; it is compiled once for the default settings.
     */
    private static final Pattern DEFAULT_PATTERN = Pattern.compile("(" +
                Pattern.quote(String.valueOf(DEFAULT_SETTINGS.encodedBytePrefixChar)) +
                "[0-9a-fA-F][0-9a-fA-F])+");

    public static String encode(String str) {
        return encode(str, DEFAULT_SETTINGS);
    }
        
    public static String encode(String str, UrlEncodingSettings settings) {
        if (settings == null) {
            throw new IllegalArgumentException("settings");
        }

        if (str == null) {
            return null;
        }
        if (str.length() == 0) {
            return str;
        }

        char[] astrChars = str.toCharArray();

        int nChars = astrChars.length;
        int nEncoded = 0;
        for (int nChar = 0; nChar < nChars; ++nChar) {
            if (shouldEncodeChar(settings, astrChars, nChar)) {
                ++nEncoded;
            }
        }
        if (nEncoded == 0) {
            return str;
        }
        
        try {
            // Each selected char becomes at most three UTF-8 bytes, each written as three chars,
            // so nine per encoded char bounds the output; a surrogate pair gives four bytes for
            // two chars, within that bound.
            char[] output = new char[nChars + (nEncoded + 1) * 3 *
                    3 /* max bytes in a character code point */];
            
            int nOutput = 0;
            Character chEncodedSpace = settings.encodedSpaceChar;
            char chPrefix = settings.encodedBytePrefixChar;
            int nStart = 0;
            int nLen = 0;

            for (int nChar = 0; nChar < nChars; ++nChar) {
                boolean bEncode = shouldEncodeChar(settings, astrChars, nChar);

                // A space is written as the replacement char instead of hex only when one is
                // configured; otherwise it is hex-encoded with the other selected chars.
                boolean bEncodedSpace = bEncode && astrChars[nChar] == ' ' &&
                        chEncodedSpace != null;
                if (!bEncode || bEncodedSpace) {
                    // Convert the block of characters that have been read since the last encoding.
                    if (nLen != 0) {
                        // The pending run is flushed before the current char is written so the
                        // output keeps input order; converting runs whole keeps a surrogate pair
                        // from being split.
                        byte[] abyBlock = str.substring(nStart, nStart + nLen).getBytes("UTF-8");
                        for (byte b : abyBlock) {
                            output[nOutput++] = chPrefix;
                            // Masking after the shift undoes sign extension, e.g. byte 0xC3 (-61)
                            // >> 4 is -4, and & 0xF gives 12, written 'C' or 'c'.
                            output[nOutput++] = hexChar((b >> 4) & 0xF, settings);
                            output[nOutput++] = hexChar(b & 0xF, settings);
                        }
                        nLen = 0;
                    }
                    if (bEncodedSpace) {
                        output[nOutput++] = chEncodedSpace;
                    } else {
                        output[nOutput++] = astrChars[nChar];
                    }
                } else {
                    if (nLen == 0) {
                        nStart = nChar;
                    }
                    ++nLen;
                }
            }
            // Convert the block of characters that have been read since the last encoding.
            if (nLen != 0) {
                // Flushes a run that reaches the end of the input.
                byte[] abyBlock = str.substring(nStart, nStart + nLen).getBytes("UTF-8");
                for (byte b : abyBlock) {
                    output[nOutput++] = chPrefix;
                    output[nOutput++] = hexChar((b >> 4) & 0xF, settings);
                    output[nOutput++] = hexChar(b & 0xF, settings);
                }
            }
            return new String(output, 0, nOutput);
        }
        catch (UnsupportedEncodingException ex) {
            Log.e(TAG, "encode failed for " + str, ex);
        }
        
        return null;
    }
    
    public static String decode(String str) {
        return decode(str, DEFAULT_SETTINGS);
    }
    
    public static String decode(String str, UrlEncodingSettings settings) {
        if (settings == null) {
            throw new IllegalArgumentException("settings");
        }
        if (str == null) {
            return null;
        }
        if (str.length() == 0) {
            return str;
        }

        Character chEncodedSpace = settings.encodedSpaceChar;
        // Replacing first matters because encode hex-encodes any literal replacement char, so
        // those return only from the hex step that follows.
        if (chEncodedSpace != null) {
            str = str.replace(chEncodedSpace, ' ');
        }
        Matcher matcher;
        // Identity comparison: only the shared default instance reuses the precompiled pattern,
        // and any other settings compile one per call.
        if (settings == DEFAULT_SETTINGS) {
            matcher = DEFAULT_PATTERN.matcher(str);
        }
        else {
            matcher = Pattern.compile("(" +
                Pattern.quote(String.valueOf(settings.encodedBytePrefixChar)) +
                "[0-9a-fA-F][0-9a-fA-F])+").matcher(str);
        }

        try {
            StringBuffer buffer = new StringBuffer(str.length());
            while (matcher.find()) {
                String strMatch = matcher.group();
                // quoteReplacement keeps '$' and '\' in decoded text from being read as group
                // references; with prefix '%', "%C3%A9" is one match decoded to "é".
                matcher.appendReplacement(buffer, Matcher.quoteReplacement(decodeMatch(strMatch)));
            }
            matcher.appendTail(buffer);
            return buffer.toString();
        } catch (UnsupportedEncodingException ex) {
            Log.e(TAG, "decode failed for " + str, ex);
        }
        
        return null;
    }

    private static String decodeMatch(String strMatch) throws UnsupportedEncodingException {
        // A run holds groups of three chars, the prefix then two hex digits, so byte n comes from
        // the digits at 3n+1 and 3n+2.
        byte[] bytes = new byte[strMatch.length() / 3];
        for (int n = 0; n < bytes.length; ++n) {
            int nIndex = ((n * 3) + 1);
            bytes[n] = (byte)((charHex(strMatch.charAt(nIndex)) << 4) +
                charHex(strMatch.charAt(nIndex + 1)));
        }
        return new String(bytes, "UTF-8");
    }
    
    private static char hexChar(int x, UrlEncodingSettings settings) {
        if (x < 10) {
            return (char)(x + '0');
        }
        return (char)(x - 10 + (settings.uppercaseHexDigits ? 'A' : 'a'));
    }

    private static boolean shouldEncodeChar(UrlEncodingSettings settings, char[] astrChars,
            int nChar) {
        char ch = astrChars[nChar];
        // The prefix char is kept out of the predicate so only the rules below decide it.
        if (ch != settings.encodedBytePrefixChar && settings.shouldEncodeChar.apply(ch)) {
            return true;
        }
        
        Character chEncodedSpace = settings.encodedSpaceChar;
        if (chEncodedSpace != null && ch == chEncodedSpace.charValue()) {
            return true;
        }
        
        if (settings.encodedSpaceChar != null && ch == ' ') {
            return true;
        }

        if (ch == settings.encodedBytePrefixChar) {
            // With preventDoubleEncoding and prefix '%', a prefix followed by two hex-looking
            // chars, as in "%41", is taken as already encoded and left alone, while a lone or
            // trailing prefix is encoded.
            if (!settings.preventDoubleEncoding) {
                return true;
            }
            if (nChar + 2 >= astrChars.length || !isCharHex(astrChars[nChar + 1]) ||
                    !isCharHex(astrChars[nChar + 2])) {
                return true;
            }
        }
        
        return false;
    }
    
    private static int charHex(char ch) {
        if (ch >= '0' && ch <= '9') {
            return ch - '0';
        }
        int nReturn;
        if (ch >= 'a' && ch <= 'z') {
            nReturn = ch - 'a';
        }
        else {
            nReturn = ch - 'A';
        }
        nReturn += 10;
        return nReturn;
    }

    private static boolean isCharHex(char ch) {
        return ch >= '0' && ch <= '9' || ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z';
    }
}
