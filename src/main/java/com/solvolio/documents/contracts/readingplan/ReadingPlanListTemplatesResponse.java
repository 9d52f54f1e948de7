/*
 * Jackson shape of a template list response: a total count and the list of templates.
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

import java.util.List;

@KeepForProguard
public final class ReadingPlanListTemplatesResponse
{
    @JsonProperty("total")
    public int total;

    @JsonProperty("templates")
    public List<ReadingPlanTemplate> templates;
}
