/*
 * Holds one reading in a plan: its reference, text range, resource id and title, each bound to a
 * JSON property of the same name.
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public final class ReadingInfo {
    @JsonProperty("reference")
    public String reference;
    @JsonProperty("textRange")
    public String textRange;
    @JsonProperty("resourceId")
    public String resourceId;
    @JsonProperty("title")
    public String title;
}
