/*
 * Renders page references and ranges for a locale. The short form is the bare page number, or
 * "start–end" for a range, and the full form puts "Page " or "Pages " in front; the medium form
 * equals the short one. It also parses typed text such as "page 12" into a page reference for its
 * data type.
 */
package com.solvolio.datatypes;

import com.solvolio.utility.StringUtility;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JavaPageDataTypeFormatInfo extends JavaDataTypeFormatInfo {

	public JavaPageDataTypeFormatInfo(JavaPageDataType dataType, Locale locale) {
		super(dataType, locale);
		// Keeping the narrower type lets getDataType and parseReferenceCore use JavaPageDataType
		// without casts.
		m_dataType = dataType;
	}

	@Override
	public JavaPageDataType getDataType() {
		return m_dataType;
	}

	@Override
	public String renderPlainText(IDataTypeReference dataTypeReference) {
	    if (dataTypeReference instanceof JavaPageReferenceRange) {
	        final JavaPageReferenceRange range = (JavaPageReferenceRange)dataTypeReference;
	        return renderRangePlainText(range);
	    }
	    // Page "12" renders as "Page 12", while a range is sent to the "Pages" form.
	    return "Page " + renderPlainTextShort(dataTypeReference);
	}

	@Override
	public String renderPlainTextMedium(IDataTypeReference dataTypeReference) {
		// Medium rendering is the same as the short rendering.
		return renderPlainTextShort(dataTypeReference);
	}
	
	@Override
	public String renderPlainTextShort(IDataTypeReference dataTypeReference) {
	    if (dataTypeReference instanceof JavaPageReferenceRange) {
	        final JavaPageReferenceRange range = (JavaPageReferenceRange)dataTypeReference;
	        return renderRangePlainTextShort(range);
	    } else {
	        // Any non-range argument must be a JavaPageReference, or the cast throws
	        // ClassCastException.
	        final JavaPageReference page = (JavaPageReference)dataTypeReference;
	        return page.getPageNumber();
	    }
	}

	@Override
	protected JavaPageReference parseReferenceCore(String pageString) {
		Matcher m;
		// Null or empty text gives null. Trimmed text must match the whole pattern, and group 2
		// becomes the page number. " page 12 " gives "12", "PAGE xiv" gives "xiv", and "pg 5"
		// gives null.
		return !StringUtility.isNullOrEmpty(pageString)
				&& (m = s_referencePattern.matcher(pageString.trim())).matches()
					? new JavaPageReference(getDataType(), m.group(2))
						: null;
	}

    private String renderRangePlainText(JavaPageReferenceRange range) {
        return "Pages " + renderRangePlainTextShort(range);
    }

    private String renderRangePlainTextShort(JavaPageReferenceRange range) {
    	final JavaPageReference start = range.getStartReference();
    	final JavaPageReference end = range.getEndReference();

    	String startString = renderPlainTextShort(start);

    	// Don't add end to text if it is the same as start.
    	String endString = start.equals(end) ? null : renderPlainTextShort(end);

    	String formatted = startString;
    	if (!StringUtility.isNullOrEmpty(endString)) {
    		// The en dash char joins with the String, so pages 12 to 15 give "12–15".
    		formatted += '\u2013' + endString;
    	}

    	return formatted;
    }

	// Matches "p", "page" or "Page" followed by a page number.
    private static final Pattern s_referencePattern
    	= Pattern.compile("p(age)? ?([0-9ivxmlc.]+)", Pattern.CASE_INSENSITIVE);

    private final JavaPageDataType m_dataType;
}
