/*
 * Holds shared character constants, here the hyphen and dash variants.
 */
package com.solvolio.utility;

public final class Characters {
    public static final char[] HYPHEN_LIKE_CHARACTERS = { '-', '\u2013', '\u2014', '\u2015' };
}
