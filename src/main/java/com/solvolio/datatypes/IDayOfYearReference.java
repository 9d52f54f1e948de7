package com.solvolio.datatypes;

/**
 * A day-of-year reference, given as month, optional day and optional reading.
 */
public interface  IDayOfYearReference extends IDataTypeReference
{
    /**
     * Gets the month. Example: For the 17th of March, month is 3.
     */
    int getMonth();

    /**
     * Gets the day. Example: For the 17th of March, day is 17.
     */
    Integer getDay();

    /**
     * Gets the sequence number.
     */
    Integer getReading();
}
