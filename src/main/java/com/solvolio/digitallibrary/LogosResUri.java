package com.solvolio.digitallibrary;

import android.net.Uri;

import com.google.common.collect.Maps;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.IntegerUtility;
import com.solvolio.utility.LogosUri;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.ThrowOnError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Represents a URI for a Logos resource. LogosResUri objects are immutable and their contents always
 * pass the following validation rules:
 * <ul>
 * <li>The URI scheme is "logosres" and the path is a non-empty resource ID.</li>
 * <li>The query parameters may contain "art", "pos", "ref", "hw", "oref" and "off" values (matching
 * the corresponding properties), and an "enc" value that indicates the encoding of the "hw"
 * parameter's value.</li>
 * </ul>
 */
public final class LogosResUri {
    private String m_resourceId;
    private String m_article;
    private String m_position;
    private IDataTypeReference m_reference;
    private String m_headword;
    private IDataTypeReference m_overrideReference;
    private Integer m_offset;

    /**
     * Constructor, from a string.
     */
    public LogosResUri(String i_uriString) {
        if (i_uriString == null)
            throw new IllegalArgumentException("uri");

        initialize(new LogosUri(i_uriString), false, ThrowOnError.TRUE);
    }

    /**
     * Constructor, from a Uri.
     */
    public LogosResUri(Uri i_uri) {
        if (i_uri == null)
            throw new IllegalArgumentException("uri");

        initialize(new LogosUri(i_uri), false, ThrowOnError.TRUE);
    }

    /**
     * Constructor, from a LogosResUriData object.
     */
    public LogosResUri(LogosResUriData i_data) {
        initialize(i_data, false, ThrowOnError.TRUE);
    }

    /**
     * Gets the property string resourceId.
     */
    public String getResourceId() {
        return m_resourceId;
    }

    /**
     * Gets the property string article.
     */
    public String getArticle() {
        return m_article;
    }

    /**
     * Gets the property string position.
     */
    public String getPosition() {
        return m_position;
    }

    /**
     * Gets the property IDataTypeReference reference.
     */
    public IDataTypeReference getReference() {
        return m_reference;
    }

    /**
     * Gets the property string headword.
     */
    public String getHeadword() {
        return m_headword;
    }

    /**
     * Gets the property IDataTypeReference overrideReference.
     */
    public IDataTypeReference getOverrideReference() {
        return m_overrideReference;
    }

    /**
     * Gets the property Integer offset.
     */
    public Integer getOffset() {
        return m_offset;
    }

    /**
     * Gets the property LogosUri logosUri.
     */
    public LogosUri getLogosUri() {
        // Parameters are written in a fixed order, and only the non-null ones are included. A URI
        // with just a resource ID therefore has no query.
        List<Map.Entry<String, String>> parameters = new ArrayList<>();

        if (m_reference != null)
            parameters.add(Maps.immutableEntry("ref", DataTypeUtility.saveForUri(m_reference)));

        if (m_headword != null)
            parameters.add(Maps.immutableEntry("hw", m_headword));

        if (m_overrideReference != null)
            parameters.add(Maps.immutableEntry("oref", DataTypeUtility.saveForUri(m_overrideReference)));

        if (m_article != null)
            parameters.add(Maps.immutableEntry("art", m_article));

        if (m_position != null)
            parameters.add(Maps.immutableEntry("pos", m_position));

        if (m_offset != null)
            parameters.add(Maps.immutableEntry("off", m_offset.toString()));

        return LogosUri.build("logosres", m_resourceId, parameters);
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
     * Tries to create an object of this type from a string in strict mode.
     */
    public static LogosResUri tryCreate(String i_uriString) {
        return LogosResUri.tryCreate(i_uriString, false);
    }

    /**
     * Tries to create an object of this type from a string.
     */
    public static LogosResUri tryCreate(String i_uriString, boolean i_isFlexible) {
        LogosUri logosUri = LogosUri.tryCreate(i_uriString);
        return logosUri != null ? LogosResUri.tryCreate(logosUri, i_isFlexible) : null;
    }

    /**
     * Tries to create an object of this type from a URI in strict mode.
     */
    public static LogosResUri tryCreate(Uri i_uri) {
        LogosUri logosUri = LogosUri.tryCreate(i_uri);
        return logosUri != null ? LogosResUri.tryCreate(logosUri, false) : null;
    }

    /**
     * Tries to create an object of this type from a URI.
     */
    public static LogosResUri tryCreate(LogosUri i_uri, boolean i_isFlexible) {
        LogosResUri result = new LogosResUri();
        return !result.initialize(i_uri, i_isFlexible, ThrowOnError.FALSE) ? null : result;
    }

    private LogosResUri() {
    }

    private boolean initialize(LogosUri i_uri, boolean i_isFlexible, ThrowOnError i_inThrowOnError) {
        if (i_uri == null)
            return i_inThrowOnError.tryThrow(new IllegalArgumentException("uri"));

        // This call assumes getScheme() is non-null. A null scheme would throw here even when
        // ThrowOnError is FALSE.
        if (!i_uri.getScheme().equals("logosres"))
            return i_inThrowOnError
                    .tryThrow(new IllegalArgumentException("Uri does not use the 'logosres' scheme."));

        IDataTypeReference reference = null;
        String refParam = i_uri.getParameters().get("ref");
        if (refParam != null) {
            reference = DataTypeUtility.tryLoadReferenceFromUri(refParam);
            // In flexible mode, an unparseable "ref" is silently dropped and left null, and
            // parsing carries on.
            if (reference == null && !i_isFlexible)
                return i_inThrowOnError
                        .tryThrow(new IllegalArgumentException("'ref' parameter does not contain a valid data type reference."));
        }

        IDataTypeReference overrideReference = null;
        String orefParam = i_uri.getParameters().get("oref");
        if (orefParam != null) {
            overrideReference = DataTypeUtility.tryLoadReferenceFromUri(orefParam);
            // "oref" follows the same rule as "ref": it is dropped in flexible mode and rejected
            // in strict mode.
            if (overrideReference == null && !i_isFlexible)
                return i_inThrowOnError
                        .tryThrow(new IllegalArgumentException("'oref' parameter does not contain a valid data type reference."));
        }

        LogosResUriData data = new LogosResUriData();
        data.resourceId = i_uri.getSegment();
        data.article = i_uri.getParameters().get("art");
        data.position = i_uri.getParameters().get("pos");
        data.reference = reference;
        data.headword = i_uri.getParameters().get("hw");
        data.overrideReference = overrideReference;

        String offsetStr = i_uri.getParameters().get("off");
        // A non-numeric or overflowing "off", for example "12x" or "99999999999", follows the same
        // rule as "ref": it is dropped in flexible mode and rejected in strict mode.
        if (offsetStr != null) {
            data.offset = IntegerUtility.tryParseInt(offsetStr);
            if (data.offset == null && !i_isFlexible)
                return i_inThrowOnError
                        .tryThrow(new IllegalArgumentException("'off' parameter does not contain a valid integer."));
        }

        // Decode the headword only when the "enc" parameter says it is beta-code Greek.
        if (data.headword != null) {
            String encoding = i_uri.getParameters().get("enc");
            // The match is case-insensitive, so "BetaGreek" also triggers decoding. The stored
            // headword is the decoded form, and getLogosUri writes it back without an "enc"
            // parameter.
            if ("betagreek".equalsIgnoreCase(encoding))
                data.headword = BetaCodeUtility.decodeGreek(data.headword);
        }

        // i_isFlexible is passed along here, but the shown data validation does not read it.
        return initialize(data, i_isFlexible, i_inThrowOnError);
    }

    private boolean initialize(LogosResUriData i_data, boolean i_isFlexible, ThrowOnError i_inThrowOnError) {
        if (i_data == null)
            return i_inThrowOnError.tryThrow(new IllegalArgumentException("data"));

        // Normalize the Resource ID using the catalog, so differently-cased IDs refer to the same
        // resource.
        if (StringUtility.isNullOrEmpty(i_data.resourceId))
            return i_inThrowOnError.tryThrow(new IllegalArgumentException("Resource ID must be non-empty."));
        // This needs LogosServices' library catalog to be available whenever a LogosResUri is
        // built.
        m_resourceId = LogosServices.getLibraryCatalog().normalizeResourceId(i_data.resourceId);

        m_article = i_data.article;
        m_position = i_data.position;
        m_reference = i_data.reference;
        m_headword = i_data.headword;
        m_overrideReference = i_data.overrideReference;
        m_offset = i_data.offset;

        return true;
    }

}
