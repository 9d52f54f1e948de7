/*
 * Owns one native Libronix reference pointer, freed once by close or by finalization. Its saved
 * string form, fetched from native code on first use and then cached, drives toString, equality
 * and hashing.
 */
package com.solvolio.datatypes;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.solvolio.utility.HashCodeUtility;

import java.io.Closeable;

public final class LibronixReference extends JavaDataTypeReference implements Closeable {
	LibronixReference(LibronixDataType datatype, long pNativeReference) {
		super(datatype);
		m_nativeDatatTypeReference = pNativeReference;
	}

	@Override
	public void close() {
	    if (m_nativeDatatTypeReference != 0) {
	        LibronixDataType.freeNativeLibronixReference(m_nativeDatatTypeReference);
	        m_nativeDatatTypeReference = 0;
	    }
	}

	@Override
	public String toString() {
		// A closed reference prints a marker instead of calling saveToString, which would throw.
		return m_nativeDatatTypeReference == 0  ?
			getDataTypeName() + " reference is closed" :
	    saveToString();
	}

	@Override
	public boolean equals(final Object obj) {	    
		if(!(obj instanceof LibronixReference)) {
	        return false;
	    }
		final LibronixReference that = (LibronixReference) obj;
		// Throws IllegalStateException if either side is closed, because saveToString checks the
		// pointer before its cache.
		return Objects.equal(this.saveToString(), that.saveToString());
	}

	@Override
	public int hashCode() {
		return HashCodeUtility.getHashCode(this.saveToString());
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
	public String saveToString() {
		// The closed check comes before the cache, so even an already cached string is unavailable
		// after close.
		Preconditions.checkState(m_nativeDatatTypeReference != 0);
		if(m_saveToString == null) {
			m_saveToString = nativeSaveToString(m_nativeDatatTypeReference);
		}
	    return m_saveToString;
	}

	long getNativeDatatTypeReference() {
		return m_nativeDatatTypeReference;
	}

	private native String nativeSaveToString(long nativeDatatTypeReference);

	private String m_saveToString;
	private long m_nativeDatatTypeReference;
}
