/*
 * Jackson holder for a list of groups plus a total count. Nothing here ties total to the size of
 * groups.
 */
package com.solvolio.documents.contracts.accounts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

import java.util.List;

@KeepForProguard
public class GroupResults
{
    @JsonProperty("groups")
    public List<Group> groups;

    @JsonProperty("total")
    public int total;
}
