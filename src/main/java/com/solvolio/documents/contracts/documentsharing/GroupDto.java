/*
 * Identifies a group only by its string id, which is left out of output when null.
 */
package com.solvolio.documents.contracts.documentsharing;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public final class GroupDto
{
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("id")
    public String groupId;

}
