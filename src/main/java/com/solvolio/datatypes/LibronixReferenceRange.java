/*
 * Owns one native reference-range pointer, freed once by close or by finalization, and follows
 * LibronixReference but implements JavaDataTypeReferenceRange. Unlike LibronixReference,
 * saveToString calls native code on every call rather than caching, and equality and hashing
 * compare those saved strings.
 */
package com.solvolio.datatypes;

import com.google.common.base.Objects;
import com.solvolio.utility.HashCodeUtility;

import java.io.Closeable;

public final class LibronixReferenceRange extends JavaDataTypeReference implements JavaDataTypeReferenceRange, Closeable {
	@Override
	public void close() {
		// Zeroing after the free keeps a later close or the finalizer from freeing the same
		// pointer again.
		if ((m_nativeDataTypeReferenceRange) != 0 ) {
			LibronixDataType.freeNativeLibronixReference(m_nativeDataTypeReferenceRange);
			m_nativeDataTypeReferenceRange = 0;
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
	public String toString() {
		// Checks the pointer first because saveToString throws on a closed range.
		return m_nativeDataTypeReferenceRange == 0  ?
			getDataTypeName() + " reference range is closed" :
			saveToString();
	}

	@Override
	public boolean equals(final Object obj) {
		// Ranges compare only to ranges, so a LibronixReference with the same text is never equal;
		// a closed range on either side makes this throw.
		if(!(obj instanceof LibronixReferenceRange)) {
	        return false;
	    }
		final LibronixReferenceRange that = (LibronixReferenceRange)obj;
		return Objects.equal(this.saveToString(), that.saveToString());
	}

	@Override
	public int hashCode() {
		return HashCodeUtility.getHashCode(this.saveToString());
	}

	@Override
	public String saveToString() {
		if (m_nativeDataTypeReferenceRange == 0) {
			throw new IllegalStateException(getDataTypeName() + " reference range is closed");
		}
		return nativeSaveToString(m_nativeDataTypeReferenceRange);
	}
	
	@Override
	public LibronixReference getStartReference()
	{
		return m_startReference;
	}

	@Override
	public LibronixReference getEndReference()
	{
		return m_endReference;
	}

	long getNativeDatatTypeReference() {
		return m_nativeDataTypeReferenceRange;
	}
	
	LibronixReferenceRange(LibronixDataType datatype, long pNativeReferenceRange) {
		super(datatype);
		m_nativeDataTypeReferenceRange = pNativeReferenceRange;
	}
	
	private native String nativeSaveToString(long nativeReferenceRange);
	
	private LibronixReference m_startReference;
	private LibronixReference m_endReference;
	private long m_nativeDataTypeReferenceRange;
}
