/*
 * Marker interface for the year-month-day data type; adds nothing to IDataType.
 */
package com.solvolio.datatypes;

public interface IYearMonthDayDataType extends IDataType
{

}
