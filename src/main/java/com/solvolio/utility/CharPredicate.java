/*
 * Tests a single char and returns whether it matches.
 */
package com.solvolio.utility;

public interface CharPredicate {
    boolean apply(char character);
}
