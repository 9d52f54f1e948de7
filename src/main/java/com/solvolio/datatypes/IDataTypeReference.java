package com.solvolio.datatypes;

import com.solvolio.utility.UsedByNative;

@UsedByNative
public interface IDataTypeReference
{
    /**
     * Returns the data type of the reference.
     */
    IDataType getDataType();

    /**
     * Returns the name of the data type that the reference refers to.
     */
    String getDataTypeName();

    /**
     * Returns an unlocalised string that represents the reference.
     * Do not use this method to display references to the user.
     */
    String saveToString();

    /**
     * Returns a plain text string for a reference.
     */
    String renderCurrentLocalePlainText();

    /**
     * Returns a short plain text string for a reference.
     */
    String renderCurrentLocalePlainTextShort();

    /**
     * Returns a medium length plain text string for a reference.
     */
    String renderCurrentLocalePlainTextMedium();

    /**
     * Compares this reference with another one.
     *
     * @param other to be compared to
     * @param ignoreConversion Flag to try using conversion when using any compare that may need conversion
     * @return Negative, Zero or Positive depending on comparison
     */
    int compareToUnconvertedDataTypeReference(IDataTypeReference other, boolean ignoreConversion);

    /**
     * Compares this reference with another one.
     *
     * @param other to be compared to
     * @return Negative, Zero or Positive depending on comparison
     */
    int compareTo(IDataTypeReference other);

    /**
     * Tries to see if the two references can be intersected
     *
     * @param other Reference to intersect with
     * @return True if it can be done false if not
     */

    boolean intersectsWithConversion(IDataTypeReference other);
}
