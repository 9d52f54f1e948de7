package com.solvolio.datatypes;

import android.util.Log;

import com.solvolio.utility.HashCodeUtility;

import java.util.Calendar;
import java.util.GregorianCalendar;

/// <summary>
/// A reference (or location) on the YearMonthDayDataType.
/// </summary>
public final class JavaYearMonthDayReference extends JavaDataTypeReference implements IYearMonthDayReference
{
    private final JavaYearMonthDayDataType m_dataType;
    private final int m_year;
    private final int m_month;
    private final int m_day;

    @Override
    public String saveToString()
    {
        return m_dataType.getName() + "." + m_year + "." + m_month + "." + m_day;
    }

    public int getYear()
    {
        return m_year;
    }

    public int getMonth()
    {
        return m_month;
    }

    public int getDay()
    {
        return m_day;
    }

    /// <summary>
    /// Gets the day after the day represented by the current reference.
    /// </summary>
    public JavaYearMonthDayReference tomorrow()
    {
        // The calendar interprets this month value as the next month.
        // To construct the same month in the calendar, we need to set the value to 1 less.
        Calendar cal = new GregorianCalendar(m_year, m_month - 1, m_day);

        // Adding to DAY_OF_WEEK moves the date forward by one day and carries over month and year
        // ends.
        cal.add(Calendar.DAY_OF_WEEK, 1);

        return new JavaYearMonthDayReference(m_dataType, cal);
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object obj)
    {
        // Same class and the same year, month and day; the data type field is not compared, though
        // hashCode uses it.
        return this == obj || (obj != null && JavaYearMonthDayReference.class.equals(obj.getClass()) && compareTo((JavaYearMonthDayReference) obj) == 0);
    }

    public int compareTo(IDataTypeReference other)
    {
        if (!(other instanceof JavaYearMonthDayReference))
        {
            Log.w("YearMonthDayReference", "Attempting to compare reference of two different data types: " + JavaYearMonthDayReference.class + " - " + other.getClass());
            // For other types, the class names give a fixed order, and a warning is logged.
            return JavaYearMonthDayReference.class.toString().compareTo(other.getClass().toString());
        }

        JavaYearMonthDayReference otherReference = (JavaYearMonthDayReference) other;
        // Plain subtraction is enough for realistic calendar years, and the sign gives the order.
        int result = m_year - otherReference.m_year;
        if (result == 0)
        {
            result = m_month - otherReference.m_month;
        }
        if (result == 0)
        {
            result = m_day - otherReference.m_day;
        }

        return result;
    }

    @Override
    public int hashCode()
    {

        return HashCodeUtility.combineHashCodes(m_dataType.hashCode(), HashCodeUtility.getHashCode(m_year), HashCodeUtility.getHashCode(m_month), HashCodeUtility.getHashCode(m_day));
    }

    @SuppressWarnings("StringConcatenation")
    @Override
    public String toString()
    {
        return "YearMonthDayReference[dt=" + m_dataType + ", y=" + m_year + ", m=" + m_month + ", d=" + m_day + "]";
    }

    /// <summary>
    /// Creates a new instance of the YearMonthDayReference class.
    /// </summary>
    /// <param name="dataType">The data type to which the year/month/day reference belongs.  Cannot be null.</param>
    /// <param name="year">The year.</param>
    /// <param name="month">The month.</param>
    /// <param name="day">The day.</param>
    /// <exception cref="ArgumentNullException">dataType is null.</exception>
    /// <remarks>The constructor throws an exception if the date specified is invalid.</remarks>
    static JavaYearMonthDayReference create(JavaYearMonthDayDataType dataType, int year, int month, int day) throws IllegalArgumentException
    {
        if (dataType == null)
        {
            throw new IllegalArgumentException();
        }

        Calendar cal = new GregorianCalendar();
        // Non-lenient, so a date such as month 2, day 30 throws when the constructor reads the
        // fields.
        cal.setLenient(false);
        cal.set(year, month - 1, day);

        return new JavaYearMonthDayReference(dataType, cal);
    }

    /// <summary>
    /// Constructs a new instance of the YearMonthDayReference class.
    /// </summary>
    /// <param name="dataType">The data type to which the YearMonthDayReference class belongs.</param>
    /// <param name="calendar">The calendar.</param>
    protected JavaYearMonthDayReference(JavaYearMonthDayDataType dataType, Calendar calendar)
    {
        super(dataType);

        m_dataType = dataType;
        m_year = calendar.get(Calendar.YEAR);
        // Stored one-based, so January is 1.
        m_month = calendar.get(Calendar.MONTH) + 1;
        m_day = calendar.get(Calendar.DAY_OF_MONTH);
    }
}
