/*
 * Jackson data holder for an invitation to a group. The bare @JsonProperty annotations map each
 * field under its own Java name.
 */
package com.solvolio.documents.contracts.accounts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public class GroupInvite
{
    @JsonProperty
    public int inviteId;

    @JsonProperty
    public String membershipKind;

    @JsonProperty
    public UserDto invitedByUser;

    @JsonProperty
    public String dateInvited;

    @JsonProperty
    public boolean canAcceptInvite;

    @JsonProperty
    public Group group;
}
