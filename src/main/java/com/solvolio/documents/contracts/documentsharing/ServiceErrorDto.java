/*
 * Wraps one error string read from JSON, and toString prints it as ServiceErrorDto[error=...].
 */
package com.solvolio.documents.contracts.documentsharing;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public final class ServiceErrorDto
{
    @JsonProperty("error")
    public String error;

    @Override
    public String toString()
    {
        return "ServiceErrorDto[error=" + error + "]";
    }

}
