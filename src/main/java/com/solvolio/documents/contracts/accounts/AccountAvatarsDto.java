/*
 * Jackson data holder for two avatar URLs, a standard one and a large one, each under its own
 * field name.
 */
package com.solvolio.documents.contracts.accounts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public final class AccountAvatarsDto
{
    @JsonProperty("avatarUrl")
    public String avatarUrl;

    @JsonProperty("avatarUrlLarge")
    public String avatarUrlLarge;
}
