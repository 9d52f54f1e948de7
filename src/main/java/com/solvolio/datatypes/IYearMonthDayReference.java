package com.solvolio.datatypes;

/**
 * A calendar date reference; getTodayReference builds its "ymd." form with a one-based month.
 */
public interface IYearMonthDayReference extends IDataTypeReference
{
    int getDay();

    int getYear();

    int getMonth();

    /**
     * @return the reference to the next day
     */
    IYearMonthDayReference tomorrow();
}
