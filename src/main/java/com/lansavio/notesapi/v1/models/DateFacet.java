/*
 * Names the date ranges used to split notes, and ties each one to a wire string that Jackson
 * writes through getValue and reads back through fromValue.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Defines how to split the notes by date.
 */
public enum DateFacet {
    TODAY("today"),

    LAST7DAYS("last7Days"),

    LAST14DAYS("last14Days"),

    LAST30DAYS("last30Days");

    private String m_value;

    DateFacet(String value) {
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
     * Matching is exact and case-sensitive against toString, so "last7Days" gives LAST7DAYS, while
     * "LAST7DAYS", unknown text or null give null.
     */
    @JsonCreator
    public static DateFacet fromValue(String text) {
        for (var facet : DateFacet.values()) {
            if (String.valueOf(facet).equals(text)) {
                return facet;
            }
        }
        return null;
    }
}
