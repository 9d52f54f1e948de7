package com.solvolio.datatypes;

/**
 * A reference within a Bible version; chapter and verse are strings and may not be numeric.
 */
public interface IBibleReference extends IDataTypeReference
{
    IBibleDataType getBibleDataType();

    /**
     * Gets the number of the Bible book.
     */
    int getBook();

    String getChapter();

    String getVerse();

    /**
     * Converts to a different bible reference representing the same passage.
     */
    IBibleReference convertToBibleDataType(IBibleDataType bibleDataType);

    /**
     * Makes a copy with verse or chapter incremented.
     */
    IBibleReference getBibleReferenceAtNextVerse();

    /**
     * Makes a copy with verse or chapter decremented.
     */
    IBibleReference getBibleReferenceAtPreviousVerse();

    /**
     * Gets a short link form of the reference.
     */
    String getShortLinkForm();
}
