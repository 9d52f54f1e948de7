/*
 * Jackson holder for the group id and title of a document change, and either one may be left null.
 */
package com.solvolio.documents.contracts.documentsharing;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public final class DocumentChangeSetDto
{
    /**
     * NON_NULL drops a null field from output, so a partial change serializes only the fields that
     * are set.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("groupId")
    public String groupId;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("title")
    public String title;

    public DocumentChangeSetDto() { }

    public DocumentChangeSetDto(String groupId, String title)
    {
        this.groupId = groupId;
        this.title = title;
    }
}
