/*
 * Identifies a user only by a string id, which is left out of output when null. It is distinct
 * from both accounts UserDto classes.
 */
package com.solvolio.documents.contracts.documentsharing;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public final class UserDto
{
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("id")
    public String userId;

}
