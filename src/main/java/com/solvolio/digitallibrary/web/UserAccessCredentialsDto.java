package com.solvolio.digitallibrary.web;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

/**
 * The user access credentials.
 */
@KeepForProguard
public final class UserAccessCredentialsDto
{
    /**
     * The user id.
     */
    @JsonProperty("userId")
    public int userId;

    /**
     * The impersonator id.
     */
    @JsonProperty("impersonatorId")
    public Integer impersonatorId;

    /**
     * The access credentials.
     */
    @JsonProperty("accessCredentials")
    public CredentialsDto accessCredentials;
}
