/*
 * Jackson holder for a list of GroupDto plus a totalCount. The list is left out of output when
 * null, while totalCount carries no inclusion rule.
 */
package com.solvolio.documents.contracts.documentsharing;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

import java.util.List;

@KeepForProguard
public final class GroupCollectionDto
{
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("groups")
    public List<GroupDto> groups;

    @JsonProperty("totalCount")
    public int totalCount;
}
