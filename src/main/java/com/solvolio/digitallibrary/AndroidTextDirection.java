/*
 * Static bidirectional text helpers for native callers, built on java.text.Bidi and
 * Character.getDirectionality. Two methods analyse a char buffer: one finds its base direction,
 * the other its per-character embedding levels and overall direction. A third maps one code
 * point's Unicode directionality to the local class codes 0 to 18. The class holds no instance
 * state.
 */
package com.solvolio.digitallibrary;

import android.util.Log;

import com.solvolio.utility.UsedByNative;

import java.text.Bidi;
import java.util.Arrays;

@UsedByNative
public final class AndroidTextDirection {
    // This class is only for keeping track of static library functons.
    private AndroidTextDirection() { }

    private final static String TAG = "AndroidTextDirection";

    /**
     * These numbers are the values getBidirectionalClass returns, so changing one changes the
     * result for every caller.
     */
    private static int bcLeftToRight = 0;
    private static int bcRightToLeft = 1;
    private static int bcEuropeanNumber = 2;
    private static int bcEuropeanNumberSeparator = 3;
    private static int bcEuropeanNumberTerminator = 4;
    private static int bcArabicNumber = 5;
    private static int bcCommonNumberSeparator = 6;
    private static int bcBlockSeparator = 7;
    private static int bcSegmentSeparator = 8;
    private static int bcWhiteSpaceNeutral = 9;
    private static int bcOtherNeutral = 10;
    private static int bcLeftToRightEmbedding = 11;
    private static int bcLeftToRightOverride = 12;
    private static int bcRightToLeftArabic = 13;
    private static int bcRightToLeftEmbedding = 14;
    private static int bcRightToLeftOverride = 15;
    private static int bcPopDirectionalFormat = 16;
    private static int bcNonSpacingMark = 17;
    private static int bcBoundaryNeutral = 18;

    public static boolean isBaseLeftToRight (char[] text, int length) {
        // Only the first length chars count. With no strong character the base falls back to left
        // to right, so "123" returns true, while a string starting with a Hebrew letter returns
        // false.
        Bidi bidi = new Bidi(text, 0, null, 0, length, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
        boolean result = bidi.baseIsLeftToRight();
        Log.v(TAG, "isBaseLeftToRight text=" + Arrays.toString(text) + " length=" + length + " returning " + result);
        return result;
    }

    
    /**
     * Fills levels with one embedding level per char, so the array must hold at least length
     * entries. Returns 0 when all text is left to right, 1 when all of it is right to left, and 2
     * otherwise.
     */
    public static int getTextDirectionAndLevels(byte[] levels, byte paragraphEmbeddingLevel, char[] textBuf, int length)
    {
        // An even level picks a left-to-right default base and an odd level picks right to left.
        // Since -1 % 2 is -1, a negative odd level also picks right to left. The default applies
        // only when the text has no strong character.
        Bidi bidi = new Bidi(textBuf, 0, null, 0, length, (paragraphEmbeddingLevel % 2 == 0) ? Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT : Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);
        for (int i = 0; i < length; i++) {
            levels[i] = (byte)bidi.getLevelAt(i);
        }

        // return textDirection
        int result = 2; // 0 = left to right, 1 = right to left, 2 = mixed.
        // For "abc" followed by a Hebrew word, the levels mix 0 and 1, neither test holds, and the
        // result stays 2.
        if (bidi.isLeftToRight()) {
            result = 0;
        } else if (bidi.isRightToLeft()) {
            result = 1;
        }
        Log.i(TAG, "getLevels text=" + Arrays.toString(textBuf) + " levels=" + Arrays.toString(levels) + " result=" + result);
        return result;
    }

    /**
     * Maps each case directly: '5' gives bcEuropeanNumber (2), and an Arabic letter gives
     * bcRightToLeftArabic (13).
     */
    public static int getBidirectionalClass(int codePoint) {
        byte dir = Character.getDirectionality(codePoint);
        int resultCode;
        switch (dir) {
        case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
            resultCode = bcLeftToRight;
            break;
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            resultCode = bcRightToLeft;
            break;
        case Character.DIRECTIONALITY_EUROPEAN_NUMBER:
            resultCode = bcEuropeanNumber;
            break;
        case Character.DIRECTIONALITY_EUROPEAN_NUMBER_SEPARATOR:
            resultCode = bcEuropeanNumberSeparator;
            break;
        case Character.DIRECTIONALITY_EUROPEAN_NUMBER_TERMINATOR:
            resultCode = bcEuropeanNumberTerminator;
            break;
        case Character.DIRECTIONALITY_ARABIC_NUMBER:
            resultCode = bcArabicNumber;
            break;
        case Character.DIRECTIONALITY_COMMON_NUMBER_SEPARATOR:
            resultCode = bcCommonNumberSeparator;
            break;
        case Character.DIRECTIONALITY_PARAGRAPH_SEPARATOR:
            resultCode = bcBlockSeparator;
            break;
        case Character.DIRECTIONALITY_SEGMENT_SEPARATOR:
            resultCode = bcSegmentSeparator;
            break;
        case Character.DIRECTIONALITY_WHITESPACE:
            resultCode = bcWhiteSpaceNeutral;
            break;
        case Character.DIRECTIONALITY_OTHER_NEUTRALS:
            resultCode = bcOtherNeutral;
            break;
        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
            resultCode = bcLeftToRightEmbedding;
            break;
        case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
            resultCode = bcLeftToRightOverride;
            break;
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
            resultCode = bcRightToLeftArabic;
            break;
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
            resultCode = bcRightToLeftEmbedding;
            break;
        case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
            resultCode = bcRightToLeftOverride;
            break;
        case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
            resultCode = bcPopDirectionalFormat;
            break;
        case Character.DIRECTIONALITY_NONSPACING_MARK:
            resultCode = bcNonSpacingMark;
            break;
        case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
            resultCode = bcBoundaryNeutral;
            break;
        // Undefined directionality, and any value not listed above, falls back to left to right.
        default:
            resultCode = bcLeftToRight;
        }
        return resultCode;
    }
}
