package com.solvolio.datatypes;

/**
 * A Bible versification data type whose factory methods return null instead of throwing when the
 * parts do not form a valid reference.
 */
public interface IBibleDataType extends IDataType
{
    /**
     * Returns the named bible reference ranges of this bible.
     */
    INamedBibleReferenceRangeData[] referenceRanges();

    /**
     * Tries to create a valid {@link IBibleReference} which corresponds to a {@link IBibleDataType}
     * using a given {@link IBibleDataType} and operation's parameters.
     *
     * @param bibleDataType The bible revision that contains the specified reference details.
     * @param book book from which the reference refers to.
     * 
     * @return A successfully created bibleReference instance, or null
     */
    IBibleReference tryCreateReference(IBibleDataType bibleDataType, int book);
    
    /**
     * Tries to create a valid {@link IBibleReference} which corresponds to a {@link IBibleDataType}
     * using a given {@link IBibleDataType} and operation's parameters.
     *
     * @param bibleDataType The bible revision that contains the specified reference details.
     * @param book book from which the reference refers to.
     * @param chapter chapter from which the reference refers to.
     * 
     * @return A successfully created bibleReference instance, or null
     */
    IBibleReference tryCreateReference(IBibleDataType bibleDataType, int book, Integer chapter);
    
    /**
     * Tries to create a valid {@link IBibleReference} which corresponds to a {@link IBibleDataType}
     * using a given {@link IBibleDataType} and operation's parameters.
     *
     * @param bibleDataType The bible revision that contains the specified reference details.
     * @param book book from which the reference refers to.
     * @param chapter chapter from which the reference refers to.
     * @param verse verse from which the reference refers to.
     * 
     * @return A successfully created bibleReference instance, or null
     */
    IBibleReference tryCreateReference(IBibleDataType bibleDataType, int book,
        Integer chapter, Integer verse);
    
    /**
     * Tries to create a valid {@link IBibleReference} which corresponds to a {@link IBibleDataType}
     * using a given {@link IBibleDataType} and operation's parameters.
     *
     * @param bibleDataType The bible revision that contains the specified reference details.
     * @param book book from which the reference refers to.
     * @param chapter chapter from which the reference refers to.
     * 
     * @return A successfully created bibleReference instance, or null
     */
    IBibleReference tryCreateReference(IBibleDataType bibleDataType, int book, String chapter);

    /**
     * Tries to create a valid {@link IBibleReference} which corresponds to a {@link IBibleDataType}
     * using a given {@link IBibleDataType} and operation's parameters.
     *
     * @param bibleDataType The bible revision that contains the specified reference details.
     * @param book book from which the reference refers to.
     * @param chapter chapter from which the reference refers to.
     * @param verse verse from which the reference refers to.
     * 
     * @return A successfully created bibleReference instance, or null
     */
    IBibleReference tryCreateReference(IBibleDataType bibleDataType, int book, String chapter,
            String verse);

    /**
     * Tries to create a reference range from the first and last references of the range.
     *
     * @return the reference range, or null
     */
    IBibleReferenceRange tryCreateReferenceRange(IBibleReference rangeStartVerBibleReference,
                                                         IBibleReference rangeEndBibleReference);

    /**
     * Tries to create a reference range from the first and last references of the range,
     * converting between data types if needed.
     *
     * @return the reference range, or null
     */
    IBibleReferenceRange tryCreateReferenceRangeWithConversion(IBibleReference rangeStartVerBibleReference,
                                                         IBibleReference rangeEndBibleReference);
    
    /**
     * Tries to create a valid {@link IBibleReference} from another reference.
     *
     * @param reference which should map to another revision.
     * 
     * @return A successfully created bibleReference instance, or null
     */
    IBibleReference tryCreateReferenceForText(IBibleReference reference);
}
