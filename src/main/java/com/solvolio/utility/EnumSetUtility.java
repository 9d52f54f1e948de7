package com.solvolio.utility;

import java.lang.reflect.InvocationTargetException;
import java.util.EnumSet;

public final class EnumSetUtility {
    /**
     * Compacts @param EnumSet of @param<T> into an integer in which each bit i (0 being the least significant) represents
     * the enum value at index i in the @param enumClass's values() list.
     */
    public static <T extends Enum<T>> int toInt(EnumSet<T> enumSet) {
        int value = 0;
        for (T e : enumSet) {
            // Ordinals of 32 or more wrap because int shifts use only the low five bits, so only
            // enums with at most 32 constants round-trip.
            value |= (1 << e.ordinal());
        }
        return value;
    }

    /**
     * Converts @param value, an integer representing an EnumSet of<T>, into the represented EnumSet of @param
     * enumClass. See also {@link #toInt(EnumSet)}.
     */
    public static <T extends Enum<T>> EnumSet<T> toEnumSet(int value, Class<T> enumClass) {
        try {
            @SuppressWarnings("unchecked")
            T[] enumValues = (T[])enumClass.getMethod("values").invoke(null);
            EnumSet<T> enumSet = EnumSet.noneOf(enumClass);

            while (value != 0) {
                // Each pass clears the lowest set bit, so the loop runs once per set bit; a bit
                // past the last constant throws ArrayIndexOutOfBoundsException.
                int bitIndex = Integer.numberOfTrailingZeros(value);
                value ^= Integer.lowestOneBit(value);
                enumSet.add(enumValues[bitIndex]);
            }

            return enumSet;
        } catch (IllegalAccessException | NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // Exceptions thrown by values are unwrapped as runtime exceptions.
            throw (RuntimeException)e.getCause();
        }
    }

    private EnumSetUtility() {
    }
}
