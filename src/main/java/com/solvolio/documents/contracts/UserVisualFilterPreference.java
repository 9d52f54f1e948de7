/*
 * Jackson data holder pairing an on/off flag with a list of resource id exceptions.
 */
package com.solvolio.documents.contracts;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;
import com.solvolio.utility.KeepForProguard;

import java.util.List;

@KeepForProguard
public class UserVisualFilterPreference
{
    public UserVisualFilterPreference() { }

    public UserVisualFilterPreference(boolean enabled, List<String> exceptionResourceIds)
    {
        this.enabled = enabled;
        // Stores the given list reference as is, so passing null replaces the default empty list
        // with null.
        this.exceptions = exceptionResourceIds;
    }

    /**
     * NON_DEFAULT leaves the field out of output when it is false.
     */
    @JsonProperty("enabled")
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public boolean enabled;

    /**
     * NON_EMPTY leaves the field out when the list is null or empty.
     */
    @JsonProperty("exceptions")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<String> exceptions = Lists.newArrayList();
}
