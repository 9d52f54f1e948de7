/*
 * Jackson holder for one shared document's metadata, using short JSON names such as rev, del and
 * mod. Its UserDto is the documentsharing one, whose only field is a string id. The nested
 * DocumentKindDto decides whether it counts as a reading plan.
 */
package com.solvolio.documents.contracts.documentsharing;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.documents.contracts.accounts.AvailableActionsDto;
import com.solvolio.documents.contracts.accounts.CollaborationDto;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public final class GroupDocumentDto
{
    @JsonProperty("id")
    public String documentId;

    /**
     * A long revision counter, which reads as 0 when absent from the JSON.
     */
    @JsonProperty("rev")
    public long revisionNumber;

    @JsonProperty("del")
    public boolean isDeleted;

    /**
     * The modification date stays a raw string, and nothing here parses it.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("mod")
    public String modifiedDate;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("title")
    public String title;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("creator")
    public UserDto creator;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("modifier")
    public UserDto modifier;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("collaboration")
    public CollaborationDto collaboration;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("actions")
    public AvailableActionsDto availableActions;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("kind")
    public DocumentKindDto kind;

    public String groupName;

    @Override
    public String toString()
    {
        // Prints kind through DocumentKindDto.toString, or prints null when kind is absent.
        return "GroupDocumentDto[documentId=" + documentId +
            ", revision=" + revisionNumber + ", title=" + title +
            ", kind=" + kind + "]";
    }

    /**
     * Returns false when kind or kind.name is null, possible since kind is optional.
     */
    public boolean isReadingPlanDocument() { return kind != null && DocumentKindDto.NAME_READING_PLAN.equals(kind.name); }

}
