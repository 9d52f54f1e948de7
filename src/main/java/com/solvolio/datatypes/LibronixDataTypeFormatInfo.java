/*
 * Formats and parses references for one LibronixDataType in one locale through a native
 * format-info handle, built from the data type's native handle and a language-country string.
 * Rendering unwraps Libronix reference wrappers to their native pointers and asks native code for
 * text at a given detail level. close frees the handle once, and the finalizer calls close as a
 * fallback.
 */
package com.solvolio.datatypes;

import java.io.Closeable;
import java.util.Locale;

public final class LibronixDataTypeFormatInfo extends JavaDataTypeFormatInfo implements Closeable {
	public LibronixDataTypeFormatInfo(LibronixDataType datatype, Locale localeToFormatTo) {
		super(datatype, localeToFormatTo);
		m_dataType = datatype;
		// The data type's native handle must still be open here, since it is passed straight into
		// native creation.
		m_nativeDataTypeFormatInfo = nativeCreate(m_dataType.getNativeDataTypeInstance(), getLocaleString(localeToFormatTo));
	}

	@Override
	public String getTitle() {
	    // The first native result is cached; after close, a title that was never fetched stays
	    // null.
	    if (m_title == null && m_nativeDataTypeFormatInfo != 0)
	        m_title = nativeGetTitle(m_nativeDataTypeFormatInfo);
	    return m_title;
	}

	@Override
	public void close() {
	    if (m_nativeDataTypeFormatInfo != 0) {
	        nativeFree(m_nativeDataTypeFormatInfo);
	        m_nativeDataTypeFormatInfo = 0;
	    }
	}

	@Override
	protected void finalize() throws Throwable {
	    try {
	    	close();
	    } finally {
	        super.finalize();
	    }
	}

	@Override
	protected JavaDataTypeReference parseReferenceCore(String referenceString) {
		// Passes the data type object as well as the format handle, so native code has both when
		// building the parsed reference.
		return nativeParseReference(m_dataType, m_nativeDataTypeFormatInfo, referenceString);
	}

	@Override
	public String renderPlainText(IDataTypeReference referenceToFormat) {
		// The plain, medium and short renderers differ only in the detailLevel value passed: 8, 2
		// and 4.
		return nativeRenderReference(m_nativeDataTypeFormatInfo, 8, getNativePointer(referenceToFormat));
	}

	@Override
	public String renderPlainTextMedium(IDataTypeReference referenceToFormat) {
		return nativeRenderReference(m_nativeDataTypeFormatInfo, 2, getNativePointer(referenceToFormat));
	}

	@Override
	public String renderPlainTextShort(IDataTypeReference referenceToFormat) {
		return nativeRenderReference(m_nativeDataTypeFormatInfo, 4, getNativePointer(referenceToFormat));
	}
	
	/**
	 * With an empty country the result ends in a bare hyphen, for example a Locale with only
	 * language en gives en-.
	 */
	private static String getLocaleString(Locale locale)
  	{
  		// Use "ca-es" instead of "ca", or "en-us" instead of "en"
  		return locale.getLanguage() + '-' + locale.getCountry().toLowerCase(Locale.US);
  	}

	/**
	 * Any reference that is not a Libronix wrapper maps to 0, which native rendering then
	 * receives; a closed wrapper also yields 0.
	 */
	private long getNativePointer(IDataTypeReference referenceToFormat) {
		if(referenceToFormat instanceof LibronixReferenceRange) {
			LibronixReferenceRange range =  (LibronixReferenceRange)referenceToFormat;
				return range.getNativeDatatTypeReference();
		} else if (referenceToFormat instanceof LibronixReference){
			LibronixReference reference = (LibronixReference) referenceToFormat;
				return reference.getNativeDatatTypeReference();
		} else {
			return 0;
		}
	}

    private native void nativeFree(long nativeFormatInfo);

    private native long nativeCreate(long datatype, String localeToFormatTo);

    private native String nativeRenderReference(long nativeFormatInfo, int detailLevel, long nativeReferenceToFormat);

    private native String nativeGetTitle(long nativeFormatInfo);

    private native JavaDataTypeReference nativeParseReference(LibronixDataType datatype, long nativeFormatInfo, String referenceToParse);

	private LibronixDataType m_dataType;
    private long m_nativeDataTypeFormatInfo;
    private String m_title;
}
