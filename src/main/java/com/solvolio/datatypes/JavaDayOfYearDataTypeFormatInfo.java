package com.solvolio.datatypes;

import com.solvolio.utility.DateUtility;
import com.solvolio.utility.StringUtility;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Renders day-of-year references as month names with optional day and am/pm reading marker.
 */
public final class JavaDayOfYearDataTypeFormatInfo extends JavaDataTypeFormatInfo {

	public JavaDayOfYearDataTypeFormatInfo(JavaDayOfYearDataType dataType, Locale locale) {
		super(dataType, locale);
	}

	@Override
	public String renderPlainText(IDataTypeReference dataTypeReference) {
		if (dataTypeReference instanceof JavaDayOfYearReferenceRange) {
			final JavaDayOfYearReferenceRange range = (JavaDayOfYearReferenceRange) dataTypeReference;
			return renderRangePlainText(range);
		}

		final JavaDayOfYearReference reference = (JavaDayOfYearReference) dataTypeReference;
		return renderPlainText(reference);
	}

	@Override
	public String renderPlainTextMedium(IDataTypeReference dataTypeReference) {
		// Medium and short both fall through to the full plain text rendering.
		return renderPlainTextShort(dataTypeReference);
	}

	@Override
	public String renderPlainTextShort(IDataTypeReference dataTypeReference) {
		return renderPlainText(dataTypeReference);
	}
	
	private String renderPlainText(JavaDayOfYearReference dayOfYearReference) {
	    final Calendar calendar = new GregorianCalendar(getLocale());
	    // Year 2000 is a leap year so February 29 is valid; a missing day uses the 1st; reading 1
	    // or none gives midnight, any other reading noon, which the "a" pattern shows as AM or PM.
	    calendar.set(
	    		2000, // Not rendered. Use leap year for allowing Feb 29
	    		dayOfYearReference.getMonth() - 1,  // Using Calendar so months are zero-based while day is one-based.
	    		dayOfYearReference.getDay() == null ? 1 : dayOfYearReference.getDay().intValue(),
	    		dayOfYearReference.getReading() == null || dayOfYearReference.getReading().intValue() == 1
	    			? 0 // First reading of day
	    			: 12, // Second reading of day
	    		0);

	    // For a compact representation, omit the day if null, and the reading if it is null.
	    String pattern =
	    		  dayOfYearReference.getReading() != null
	    		  ? "MMMM d a" // Use a-format (am/pm) if multiple readings in day.
	    		  : dayOfYearReference.getDay() != null
	    		    ? "MMMM d"
	    		    : "MMMM";

		return DateUtility.render(calendar.getTime(), pattern, getLocale());
	}

	private String renderRangePlainText(JavaDayOfYearReferenceRange range) {
	    final JavaDayOfYearReference start = range.getStartReference();
	    final JavaDayOfYearReference end = range.getEndReference();
	
	    String startString = renderPlainText((IDataTypeReference)start);
	
	    // Don't render end if it is same as start.
	    String endString = start.equals(end) ? null : renderPlainText((IDataTypeReference)end);
	
	    String formatted = startString;
	    if (!StringUtility.isNullOrEmpty(endString)) {
			formatted += "\u2013" + endString;
	    }
	
	    return formatted;
	}
}
