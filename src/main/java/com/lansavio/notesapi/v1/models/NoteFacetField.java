package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Defines a search index facet field.
 */
public enum NoteFacetField {

    // Note kinds
    NOTEKIND ("noteKind"),

    // Date ranges
    CREATED ("created"),
    MODIFIED ("modified"),

    // Anchor kinds
    ANCHORKIND ("anchorKind"),

    // Anchor data types
    ANCHORDATATYPE ("anchorDataType"),

    // Anchor languages
    ANCHORLANGUAGE ("anchorLanguage"),

    // Anchor resources
    ANCHORRESOURCE ("anchorResource"),

    // Anchor bible books
    ANCHORBIBLEBOOK ("anchorBibleBook"),

    // Anchor workflow templates
    ANCHORWORKFLOWTEMPLATE("anchorWorkflowTemplate"),

    // Anchor workflow keys
    ANCHORWORKFLOWKEY("anchorWorkflowKey"),

    // Anchor guide sections
    ANCHORGUIDESECTION("anchorGuideSection"),

    // Tags
    TAG ("tag"),

    // Notebooks
    NOTEBOOK ("notebook"),

    // Authors
    AUTHOR ("author"),

    // Anchor input identifiers
    ANCHORINPUTID ("anchorInputId");

    /**
     * The wire string, used as the JSON form through getValue and returned by toString.
     */
    private String m_value;

    /**
     * Internal constructor.
     */
    NoteFacetField(String value) {
        m_value = value;
    }

    @JsonValue
    public String getValue() {
        return m_value;
    }

    @Override
    public String toString() {
        return String.valueOf(m_value);
    }

    /**
     * Jackson deserializes through this method; matching is case-sensitive against the wire
     * strings.
     */
    @JsonCreator
    public static NoteFacetField fromValue(String text) {
        for (NoteFacetField field : NoteFacetField.values()) {
            // Relies on toString returning the wire string, so the two methods must stay
            // consistent.
            if (String.valueOf(field).equals(text)) {
                return field;
            }
        }
        // Unknown or null text yields null rather than an error, so callers must handle an absent
        // field.
        return null;
    }
}
