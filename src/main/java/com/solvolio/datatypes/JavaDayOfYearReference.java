/*
 * An immutable day-of-year value: a month, an optional day and an optional reading within that
 * day. saveToString writes the dotted form that JavaDayOfYearDataType.loadReferenceCore reads
 * back. equals and hashCode cover the data type and all three fields.
 */
package com.solvolio.datatypes;

import com.google.common.base.Objects;
import com.solvolio.utility.HashCodeUtility;

public class JavaDayOfYearReference extends JavaDataTypeReference implements IDayOfYearReference {

	@Override
	public String saveToString() {
		// Month 3, day 15, reading 2 saves as "dayofyear.3.15.2". A null day also omits the
		// reading, because the constructor clears it.
		final StringBuilder builder = new StringBuilder(getDataType().getName());
		builder.append('.');
		builder.append(m_month);
		if (m_day != null) builder.append("." + m_day);
		if (m_reading != null) builder.append("." + m_reading);
		return builder.toString();
    }

    @Override
	public JavaDayOfYearDataType getDataType()
	{
		return m_dataType;
	}

    @Override
	public int getMonth()
	{
        return m_month;
    }

    @Override
    public Integer getDay()
	{
        return m_day;
    }

    @Override
    public Integer getReading()
	{
        return m_reading;
    }

	@Override
	public boolean equals(Object obj) {
    	boolean equals = this == obj;
    	// Requiring the exact same class means a range never equals a plain reference, even when
    	// their fields match.
    	if (!equals && obj != null && this.getClass().equals(obj.getClass())) {
    		JavaDayOfYearReference other = (JavaDayOfYearReference) obj;
    		equals = m_dataType.equals(other.m_dataType)
    				&& m_month == other.m_month
    				&& Objects.equal(m_day, other.m_day)
    				&& Objects.equal(m_reading, other.m_reading);
    	}

		return equals;
	}

	@Override
	public int hashCode() {
		return HashCodeUtility.combineHashCodes(
				m_dataType.hashCode(),
				HashCodeUtility.getHashCode(m_month),
				HashCodeUtility.getHashCode(m_day),
				HashCodeUtility.getHashCode(m_reading));
	}

	@Override
	public String toString() {
		return "DayOfYearReference[dt=" + m_dataType + ", m=" + m_month + ", d=" + m_day + ", r=" + m_reading + "]";
	}

	/**
	 * Only a null data type is rejected; month and day are not range-checked.
	 */
	static JavaDayOfYearReference create(JavaDayOfYearDataType dataType, int month, Integer day, Integer reading) throws IllegalArgumentException {

		if (dataType == null) {
			throw new IllegalArgumentException();
		}
		return new JavaDayOfYearReference(dataType, month, day, reading);
	}

	protected JavaDayOfYearReference(JavaDayOfYearDataType dataType, int month, Integer day, Integer reading) {
		super(dataType);

		m_dataType = dataType;
		m_month = month;
		m_day = day;
		// A reading without a day is dropped. Otherwise saveToString would write
		// "dayofyear.<month>.<reading>", and loading that string back would read the reading as
		// the day.
		m_reading = day == null ? null : reading;
	}

	/**
	 * Holding the narrower type lets getDataType return JavaDayOfYearDataType without a cast.
	 */
	private final JavaDayOfYearDataType m_dataType;
    private final int m_month;
    private final Integer m_day;
    private final Integer m_reading;
}
