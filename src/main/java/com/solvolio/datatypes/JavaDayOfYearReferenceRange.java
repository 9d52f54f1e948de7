/*
 * A day-of-year range that stores its start and end references. It is also a day-of-year reference
 * whose own month, day and reading are copied from the start, so any code that reads it as a
 * single reference sees the start day. The saved form writes the type name once, followed by both
 * endpoints joined by a hyphen.
 */
package com.solvolio.datatypes;

import com.google.common.base.Objects;
import com.solvolio.utility.HashCodeUtility;

public final class JavaDayOfYearReferenceRange extends JavaDayOfYearReference implements IDayOfYearReferenceRange {

	@Override
	public JavaDayOfYearReference getStartReference() {
		return m_start;
	}

	@Override
	public JavaDayOfYearReference getEndReference() {
		return m_end;
	}

	@Override
	public String saveToString() {
		// Each endpoint loses its type-name prefix, so a start of "dayofyear.3.1" and an end of
		// "dayofyear.3.15" save as "dayofyear.3.1-3.15".
		String start = m_start.saveToString();
		int startLoc = start.indexOf(".");
		start = start.substring(startLoc+1);
		
		String end = m_end.saveToString();
		int endLoc = end.indexOf(".");
		end = end.substring(endLoc+1);
		
		return m_start.getDataType().getName() + "." + start + "-" + end;
    }

    @Override
    public boolean equals(Object obj) {
    	// super.equals has already required the same class and equal start fields, so this cast
    	// cannot fail. Both endpoints are then compared.
    	boolean equals = super.equals(obj);
    	if (equals) {
    		JavaDayOfYearReferenceRange other = (JavaDayOfYearReferenceRange) obj;
    		equals =Objects.equal(m_start, other.m_start)
    				&& Objects.equal(m_end, other.m_end);
    	}

		return equals;
	}

	@Override
	public int hashCode() {
		// The hash uses only the two endpoints, not the copied start fields.
		return HashCodeUtility.combineHashCodes(
				m_start == null ? 0 : m_start.hashCode(),
				m_end == null ? 0 : m_end.hashCode());
    }

    @Override
    public String toString() {
    	return "DayOfYearReferenceRange[s=" + m_start + ", e=" + m_end + "]";
    }

	static JavaDayOfYearReferenceRange create(JavaDayOfYearReference start, JavaDayOfYearReference end) throws IllegalArgumentException {

		// Both endpoints are required. Their order and their data types are not checked.
		if (start == null || end == null) {
			throw new IllegalArgumentException(
					"Invalid range: start = " + DataTypeUtility.toDebugString(start)
					+ ", end = " + DataTypeUtility.toDebugString(end));
		}

		// Return the reference range.
		return new JavaDayOfYearReferenceRange(start, end);
	}

	private JavaDayOfYearReferenceRange(JavaDayOfYearReference start, JavaDayOfYearReference end) {
		// The base fields come from the start, which therefore sets the data type and the
		// single-reference values.
		super(start.getDataType(),
				start.getMonth(),
				start.getDay(),
				start.getReading());

		m_start = start;
		m_end = end;

	}

    private final JavaDayOfYearReference m_start;
    private final JavaDayOfYearReference m_end;
}
