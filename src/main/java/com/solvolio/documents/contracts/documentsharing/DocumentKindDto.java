/*
 * Describes a document kind by name and title, with two permission flags. GroupDocumentDto
 * compares name against NAME_READING_PLAN.
 */
package com.solvolio.documents.contracts.documentsharing;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public final class DocumentKindDto
{
    /**
     * Exact, case-sensitive match target for name, used by GroupDocumentDto.isReadingPlanDocument.
     */
    public static final String NAME_READING_PLAN = "readingplans";

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("name")
    public String name;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("title")
    public String title;

    @JsonProperty("allowCollaboration")
    public boolean allowCollaboration;

    @JsonProperty("allowPublication")
    public boolean allowPublication;

    @Override
    public String toString()
    {
        // Prints pub and collab as short labels for allowPublication and allowCollaboration.
        return "DocumentKindDto[name=" + name + ", title=" + title +
            ", pub=" + allowPublication + ", collab=" + allowCollaboration + "]";
    }
}
