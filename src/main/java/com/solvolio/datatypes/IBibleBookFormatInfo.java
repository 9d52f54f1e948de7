package com.solvolio.datatypes;

/**
 * Display titles of one Bible book.
 */
public interface IBibleBookFormatInfo
{
    /**
     * Gets the short name of the book.
     */
    String getShortTitle();

    /**
     * Gets the long name of the book.
     */
    String getLongTitle();
}
