/*
 * Generic Jackson holder pairing a value of type T with a privacy string and integer overrides.
 */
package com.solvolio.documents.contracts.accounts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;
import com.solvolio.utility.KeepForProguard;

import java.util.List;

@KeepForProguard
public class PrivacyPairDto<T>
{
    @JsonProperty
    public String privacy;

    @JsonProperty
    public T value;

    /**
     * Starts as an empty list, but JSON carrying an explicit null sets it to null.
     */
    @JsonProperty
    public List<Integer> privacyOverrides = Lists.newArrayList();
}
