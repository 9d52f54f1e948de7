/*
 * Holds one page of group invites as Jackson maps the JSON body: the invite list is read from
 * "invites" and the overall count from "total".
 */
package com.solvolio.documents.contracts.accounts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

import java.util.List;

/**
 * A page of the user's group invites; total may exceed invites.size() when results are paged.
 */
@KeepForProguard
public class GroupInviteResults
{
    @JsonProperty("invites")
    public List<GroupInvite> invites;

    @JsonProperty("total")
    public int total;
}
