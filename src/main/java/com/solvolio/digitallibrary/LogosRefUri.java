package com.solvolio.digitallibrary;

import android.net.Uri;

import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.LogosUri;
import com.solvolio.utility.ThrowOnError;

/**
 * Represents a URI referring to a Logos data reference. LogosRefUri objects are immutable and their
 * contents always pass the following validation rules:
 * <ul>
 * <li>The URI scheme is "logosref".</li>
 * <li>The path is a valid Logos data type reference.</li>
 * </ul>
 */
public final class LogosRefUri {
    IDataTypeReference m_reference;

    /**
     * Constructor, from a reference.
     */
    public LogosRefUri(IDataTypeReference i_reference) {
        initialize(i_reference, ThrowOnError.TRUE);
    }

    /**
     * Gets the property IDataTypeReference reference, which is the internal Logos way to refer to
     * data.
     */
    public IDataTypeReference getReference() {
        return m_reference;
    }

    /**
     * Gets the property LogosUri logosUri.
     */
    public LogosUri getLogosUri() {
        return LogosUri.build("logosref", DataTypeUtility.saveForUri(m_reference));
    }

    /**
     * Gets the property Uri Uri.
     */
    public Uri getUri() {
        return getLogosUri().getUri();
    }

    @Override
    public String toString() {
        return getLogosUri().toString();
    }

    /**
     * Tries to create an object of this type from a URI.
     */
    public static LogosRefUri tryCreate(Uri i_uri) {
        LogosUri logosUri = LogosUri.tryCreate(i_uri);
        return logosUri != null ? LogosRefUri.tryCreate(logosUri) : null;
    }

    /**
     * Tries to create an object of this type from a URI.
     */
    public static LogosRefUri tryCreate(LogosUri i_uri) {
        // Starts from an empty instance and returns null instead of throwing when the URI is not a
        // valid logosref.
        LogosRefUri result = new LogosRefUri();
        return !result.initialize(i_uri, ThrowOnError.FALSE) ? null : result;
    }

    private LogosRefUri() {
    }

    private boolean initialize(LogosUri i_uri, ThrowOnError i_inThrowOnError) {
        if (i_uri == null)
            return i_inThrowOnError.tryThrow(new IllegalArgumentException("uri"));

        // Putting the literal first means a null scheme is treated as a mismatch rather than
        // throwing.
        if (!"logosref".equals(i_uri.getScheme()))
            return i_inThrowOnError
                    .tryThrow(new IllegalArgumentException("URI does not use the 'logosref' scheme."));

        String refString = i_uri.getSegment();
        IDataTypeReference reference = DataTypeUtility.tryLoadReferenceFromUri(refString);
        if (reference == null) {
            // A period with text on both sides, such as "a.b", is taken to be a headword rather
            // than a malformed reference. That case gets its own error message; a leading or
            // trailing period gets the generic one.
            int periodIndex = refString.indexOf('.');
            if (periodIndex > 0 && periodIndex < refString.length() - 1)
                return i_inThrowOnError.tryThrow(new IllegalArgumentException("Headwords are not yet supported on Android"));
            else
                return i_inThrowOnError
                        .tryThrow(new IllegalArgumentException("URI does not contain a valid data type reference or headword."));
        }

        // Both the throwing constructor and tryCreate funnel through this null check before the
        // reference is stored.
        return initialize(reference, i_inThrowOnError);
    }

    private boolean initialize(IDataTypeReference i_reference, ThrowOnError i_inThrowOnError) {
        if (i_reference == null)
            return i_inThrowOnError.tryThrow(new IllegalArgumentException("reference"));

        m_reference = i_reference;
        return true;
    }
}
