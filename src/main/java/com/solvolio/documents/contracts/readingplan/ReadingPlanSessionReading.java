/*
 * Plain JSON mapping of one session reading. Resource, calculated text range and reference each
 * arrive as a string-to-string map rather than a single value.
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

import java.util.Map;

@KeepForProguard
@SuppressWarnings("unused")
public class ReadingPlanSessionReading {
    @JsonProperty("resource")
    public Map<String, String> resource;
    @JsonProperty("calculatedTextRange")
    public Map<String, String> calculatedTextRange;
    @JsonProperty("reference")
    public Map<String, String> reference;
}
