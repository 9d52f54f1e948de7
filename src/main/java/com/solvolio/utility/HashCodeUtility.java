/*
 * Builds int hash codes. combineHashCodes folds any number of codes into one: it adds them three
 * at a time into three running words, stirs the words after each triple, and gives them a final
 * stir once the tail is added. The getHashCode overloads turn single values into codes to feed it,
 * treating null as 0. getPersistentHashCode derives a code from only a string's length and
 * characters, and rotate is the bit rotation both mixing stages share.
 */
package com.solvolio.utility;

import com.google.common.base.Strings;

public final class HashCodeUtility
{
    //
    // Static Methods

    /**
     * Combines the passed hash codes into a single hash code.
     */
    public static int combineHashCodes(int... hashCodes)
    {
        // A null array yields a fixed constant, while an empty array skips every mixing step and
        // returns the seed itself.
        if (hashCodes == null)
        {
            return 224428569;
        }
        int hashCodeCount = hashCodes.length;
        int a, b, c;
        // All three words start from the same seed, which depends on the count, so arrays of
        // different lengths begin from different states.
        a = b = c = 0xDEADBEEF + (hashCodeCount << 2);
        int offset = 0;
        int remainingCountAfterTriplets = hashCodeCount - offset;
        // Strictly greater than 3: when exactly three codes remain they fall through to the tail
        // and get the final mix instead of this one, so for 6 codes one triple is mixed here and
        // the last three go to the tail.
        while (remainingCountAfterTriplets > 3)
        {
            a += hashCodes[offset];
            b += hashCodes[offset + 1];
            c += hashCodes[offset + 2];
            // --- begin mix()
            a -= c;
            a ^= rotate(c, 4);
            c += b;
            b -= a;
            b ^= rotate(a, 6);
            a += c;
            c -= b;
            c ^= rotate(b, 8);
            b += a;
            a -= c;
            a ^= rotate(c, 16);
            c += b;
            b -= a;
            b ^= rotate(a, 19);
            a += c;
            c -= b;
            c ^= rotate(b, 4);
            b += a;
            // --- end mix()
            offset += 3;
            remainingCountAfterTriplets = hashCodeCount - offset;
        }
        if (remainingCountAfterTriplets > 2)
            c += hashCodes[offset + 2];
        if (remainingCountAfterTriplets > 1)
            b += hashCodes[offset + 1];
        // Because the loop stops with 1 to 3 codes left for any nonempty array, the final mix is
        // skipped only for an empty array.
        if (remainingCountAfterTriplets > 0)
        {
            a += hashCodes[offset];
            // --- begin final()
            c ^= b;
            c -= rotate(b, 14);
            a ^= c;
            a -= rotate(c, 11);
            b ^= a;
            b -= rotate(a, 25);
            c ^= b;
            c -= rotate(b, 16);
            a ^= c;
            a -= rotate(c, 4);
            b ^= a;
            b -= rotate(a, 14);
            c ^= b;
            c -= rotate(b, 24);
            // --- end final()
        }
        return c;
    }

    public static int getHashCode(boolean value)
    {
        return value ? 0 : 1;
    }

    public static int getHashCode(long value)
    {
        // XORs the high 32 bits into the low 32 so that both halves affect the result.
        return (int)(value ^ (value >>> 32));
    }

    public static int getHashCode(int value)
    {
        return value;
    }

    public static int getHashCode(double value)
    {
        return getHashCode(Double.doubleToLongBits(value));
    }

    public static int getHashCode(Object value)
    {
        return value == null ? 0: value.hashCode();
    }

    public static int getHashCode(Integer value)
    {
        return value == null ? 0 : getHashCode((int)value);
    }

    /**
     * Computes a persistent hash code for the string by processing its characters in pairs.
     * Returns 0 for a null or empty string.
     */
    public static int getPersistentHashCode(String str)
    {
        if (Strings.isNullOrEmpty(str))
        {
            return 0;
        }
        // Seeds with the length and mixes characters two at a time; for "abc", bit is 1, so one
        // pair is mixed in the loop and 'c' is folded in by the odd-length step.
        int hashValue = str.length();
        int index = 0;
        int bit = hashValue & 1;

        for (int pairCount = hashValue >>> 1; pairCount > 0; pairCount--)
        {
            hashValue += str.charAt(index);
            int shiftValue = (hashValue << 16) ^ ((str.charAt(index + 1) << 11) ^ hashValue);
            index += 2;
            hashValue = shiftValue + (shiftValue >>> 11);
        }
        if (bit == 1)
        {
            hashValue += str.charAt(index);
            hashValue ^= (hashValue << 11);
            hashValue += (hashValue >>> 17);
        }
        // Extra shift-and-add rounds stir the value after all characters are in.
        hashValue ^= (hashValue << 3);
        hashValue += (hashValue >>> 5);
        hashValue ^= (hashValue << 4);
        hashValue += (hashValue >>> 17);
        hashValue ^= (hashValue << 25);
        hashValue += (hashValue >>> 6);

        return hashValue;
    }

    public static int getPersistentHashCode(boolean value)
    {
        return value ? -1266253386 : 1800329511;
    }

    /**
     * Rotates x left by k bits, with bits leaving the top re-entering at the bottom; every caller
     * here passes a constant k between 4 and 25.
     */
    private static int rotate(int x, int k)
    {
        return (x << k) | (x >>> (32 - k));
    }
}
