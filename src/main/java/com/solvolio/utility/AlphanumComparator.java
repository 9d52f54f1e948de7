/*
 * Orders strings by splitting each into alternating runs of ASCII digits and non-digits and
 * comparing the runs in pairs, so "file9" sorts before "file10". getChunk reads one run from a
 * start index, and compare walks both strings in step with it. Digit runs compare by length and
 * then digit by digit, other runs compare lexically, and when every compared pair matches the
 * shorter string comes first.
 */
package com.solvolio.utility;

import java.util.Comparator;

/**
 * Compares strings so that runs of digits are ordered by numeric value.
 */
public class AlphanumComparator implements Comparator<String> {
	
	/**
	 * The comparator has no fields, so this one instance can serve every caller.
	 */
	public static AlphanumComparator INSTANCE = new AlphanumComparator();

    /**
     * Returns the longest run from marker whose characters are all digits or all non-digits,
     * matching the first character; marker must be below length.
     */
    private String getChunk(String word, int length, int marker) {
        StringBuilder chunk = new StringBuilder();
        char c = word.charAt(marker);
        chunk.append(c);
        marker++;
        if (isDigit(c)) {
            while (marker < length) {
                c = word.charAt(marker);
                if (!isDigit(c)) {
                    break;
                }
                chunk.append(c);
                marker++;
            }
        } else {
            while (marker < length) {
                c = word.charAt(marker);
                if (isDigit(c)) {
                    break;
                }
                chunk.append(c);
                marker++;
            }
        }
        return chunk.toString();
    }

    @Override
    public int compare(String tokenA, String tokenB) {
    
    	int result = 0;
    	
    	if ((tokenA instanceof String) && (tokenB instanceof String)) {

    		int oA = 0;
    		int oB = 0;    			

    		String a = tokenA;
    		String b = tokenB;

            int thisMarker = oA;
            int thatMarker = oB;

            int lengthA = a.length();
            int lengthB = b.length();

            while (thisMarker < lengthA && thatMarker < lengthB) {
                String thisChunk = getChunk(a, lengthA, thisMarker);
                thisMarker += thisChunk.length();

                String thatChunk = getChunk(b, lengthB, thatMarker);
                thatMarker += thatChunk.length();

                int partResult;
                if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0))) {
                    // A longer digit run is the larger number, so "100" beats "99" on length 3
                    // against 2; leading zeros count, so "007" ranks above "8".
                    partResult = thisChunk.length() - thatChunk.length();
                    if (partResult == 0) {
                        for (int i = 0; i < thisChunk.length(); i++) {
                            partResult = thisChunk.charAt(i) - thatChunk.charAt(i);
                            if (partResult != 0) {
                                break;
                            }
                        }
                    }
                } else {
                    // A text run, or a digit run against a text run, uses String.compareTo, which
                    // is case-sensitive UTF-16 order.
                    partResult = thisChunk.compareTo(thatChunk);
                }
                if (partResult != 0) {
                    result = partResult;
                    break;
                }
            }

            if (result == 0) {
            	// Every run matched up to the end of the shorter string, so length decides, e.g.
            	// "ab1" against "ab1c" gives -1.
            	result = (lengthA - lengthB);
            }
        }

        return result;
    }

    private boolean isDigit(char ch) {
        // Only '0' to '9' count as digits; other Unicode digits are treated as text.
        return ((ch >= 48) && (ch <= 57));
    }
}
