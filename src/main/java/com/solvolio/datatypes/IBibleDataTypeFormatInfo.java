package com.solvolio.datatypes;

/**
 * Bible format info that also gives per-book titles.
 */
public interface IBibleDataTypeFormatInfo extends IDataTypeFormatInfo
{
    /**
     * Gets the {@link IBibleBookFormatInfo} for the book with the specified number.
     *
     * @param bookNumber The number of the book.
     * @return {@link IBibleBookFormatInfo} object containing the short and long titles of the book.
     */
    IBibleBookFormatInfo getBookFormatInfoForBookNumber(int bookNumber);
}
