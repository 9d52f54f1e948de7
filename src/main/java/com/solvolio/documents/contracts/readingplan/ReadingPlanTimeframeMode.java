/*
 * Lists the timeframe modes a reading plan can use.
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.annotation.JsonCreator;

@SuppressWarnings("unused")
public enum ReadingPlanTimeframeMode {
    OneYear,
    SixMonths,
    Weeks,
    Sessions,
    Verses,
    SpecificDate;

    /**
     * Matches a JSON string to a constant name, ignoring case, so "weeks" gives Weeks. A null or
     * unknown name throws IllegalArgumentException.
     */
    @JsonCreator
    public static ReadingPlanTimeframeMode fromJson(String name) {
        for (ReadingPlanTimeframeMode mode: values()) {
            if (mode.toString().equalsIgnoreCase(name))
                return mode;
        }
        throw new IllegalArgumentException("value");
    }
}
