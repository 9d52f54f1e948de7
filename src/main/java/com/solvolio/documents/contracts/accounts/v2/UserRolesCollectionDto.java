/*
 * Jackson holder for a list of role names. The empty @JsonProperty() keeps the Java field name as
 * the JSON name.
 */
package com.solvolio.documents.contracts.accounts.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

import java.util.List;

@KeepForProguard
public class UserRolesCollectionDto
{
    @JsonProperty()
    public List<String> roleNames;
}
