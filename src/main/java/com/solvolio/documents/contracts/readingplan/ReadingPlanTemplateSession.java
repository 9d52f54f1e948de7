/*
 * JSON mapping of one template session: a title and its readings, with each reading held as a
 * plain string.
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

import java.util.List;

@KeepForProguard
@SuppressWarnings("unused")
public final class ReadingPlanTemplateSession {
    @JsonProperty("title")
    public String title;
    @JsonProperty("readings")
    public List<String> readings;
}
