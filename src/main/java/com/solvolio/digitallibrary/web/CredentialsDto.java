/*
 * Two public fields bound by @JsonProperty to the exact JSON keys "token" and "secret",
 * independent of field naming.
 */
package com.solvolio.digitallibrary.web;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public final class CredentialsDto {

    @JsonProperty("token")
    public String token;

    @JsonProperty("secret")
    public String secret;
}
