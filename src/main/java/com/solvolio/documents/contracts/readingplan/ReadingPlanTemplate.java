/*
 * JSON mapping of a reading plan template. The JSON key "id" maps to templateId, alongside a
 * title, a description and the template's sessions.
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

import java.util.List;

@KeepForProguard
@SuppressWarnings("unused")
public final class ReadingPlanTemplate {
    @JsonProperty("id")
    public String templateId;
    @JsonProperty("title")
    public String title;
    @JsonProperty("description")
    public String description;
    @JsonProperty("sessions")
    public List<ReadingPlanTemplateSession> sessions;
}
