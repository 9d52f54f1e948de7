/*
 * Set of permitted actions, with one Jackson-mapped boolean per action name. Any flag missing from
 * incoming JSON stays false, the primitive default.
 */
package com.solvolio.documents.contracts.accounts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public final class AvailableActionsDto
{
    /**
     * Primitive booleans cannot be null, so after deserialization a missing field looks the same
     * as an explicit false.
     */
    @JsonProperty("claim")
    public boolean claim;

    @JsonProperty("follow")
    public boolean follow;

    @JsonProperty("join")
    public boolean join;

    @JsonProperty("manageGroupInfo")
    public boolean manageGroupInfo;

    @JsonProperty("manageMembers")
    public boolean manageMembers;

    @JsonProperty("managePosts")
    public boolean managePosts;

    @JsonProperty("observe")
    public boolean observe;

    @JsonProperty("post")
    public boolean post;

    @JsonProperty("read")
    public boolean read;

    @JsonProperty("reply")
    public boolean reply;

    @JsonProperty("requestJoin")
    public boolean requestJoin;

    @JsonProperty("seeMembers")
    public boolean seeMembers;

    @JsonProperty("shareReadingPlan")
    public boolean shareReadingPlan;
}
