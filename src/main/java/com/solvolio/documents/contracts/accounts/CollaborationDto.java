/*
 * Jackson data holder for a collaboration record: a collaborator count, a date kept as raw text, a
 * nested GroupDto and a connection flag.
 */
package com.solvolio.documents.contracts.accounts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.documents.contracts.documentsharing.GroupDto;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public final class CollaborationDto
{
    @JsonProperty("collaboratorCount")
    public int collaboratorCount;

    @JsonProperty("date")
    public String date;

    @JsonProperty("group")
    public GroupDto group;

    @JsonProperty("isConnected")
    public boolean isConnected;
}
