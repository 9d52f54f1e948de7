/*
 * An embedded resource display URI of kind "CommunityNote" that targets either a reference string
 * or a resource offset. create makes an empty instance and fills it through load. loadCore and
 * saveCore map the fields to the "Reference" and "ResourceOffset" parameters, and saveCore writes
 * only the fields that are set, so an unset field stays absent when the URI is saved and read
 * back.
 */
package com.solvolio.commonlogos.communitynotes;

import com.solvolio.commonlogos.resourcedisplay.EmbeddedResourceDisplayUri;
import com.solvolio.utility.IntegerUtility;
import com.solvolio.utility.ParametersDictionary;

public final class CommunityNoteEmbeddedResourceDisplayUri extends EmbeddedResourceDisplayUri {

    public static CommunityNoteEmbeddedResourceDisplayUri create(ParametersDictionary parameters) {
        CommunityNoteEmbeddedResourceDisplayUri uri = new CommunityNoteEmbeddedResourceDisplayUri();
        uri.load(parameters);
        return uri;
    }

    public CommunityNoteEmbeddedResourceDisplayUri(String reference) {
        this();
        m_reference = reference;
    }

    public CommunityNoteEmbeddedResourceDisplayUri(int resourceOffset) {
        this();
        m_offset = resourceOffset;
    }

    /**
     * Returns null when the URI was built from a reference, or when the loaded parameters had no
     * ResourceOffset.
     */
    public Integer getOffset() {
        return m_offset;
    }

    public String getReference() {
        return m_reference;
    }

    @Override
    protected void loadCore(ParametersDictionary parameters) {
        m_reference = parameters.get("Reference");

        String resourceOffset = parameters.get("ResourceOffset");
        if (resourceOffset != null) {
            m_offset = IntegerUtility.tryDecode(resourceOffset);
        }
    }

    @Override
    protected void saveCore(ParametersDictionary parameters) {
        if (m_reference != null) {
            parameters.put("Reference", m_reference);
        }
        if (m_offset != null) {
            parameters.put("ResourceOffset", m_offset.toString());
        }
    }

    private Integer m_offset;
    private String m_reference;

    /**
     * Passes the fixed kind name to the base class. Both public constructors chain to it, so every
     * instance has the same kind.
     */
    private CommunityNoteEmbeddedResourceDisplayUri() {
        super("CommunityNote");
    }
}
