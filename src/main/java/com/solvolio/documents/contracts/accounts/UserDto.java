/*
 * Minimal user record: an integer id plus an alias wrapped in PrivacyPairDto<String>.
 */
package com.solvolio.documents.contracts.accounts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public class UserDto
{
    @JsonProperty
    public int id;

    @JsonProperty
    public PrivacyPairDto<String> alias;

}
