/*
 * Immutable request body naming a resource, schedule, document and revision, whose public final
 * fields Jackson writes under the annotated names.
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public final class SessionInfoRequest {

    @JsonProperty("resourceId")
    public final String resourceId;

    @JsonProperty("scheduleId")
    public final String scheduleId;

    @JsonProperty("documentId")
    public final String documentId;

    @JsonProperty("revisionNumber")
    public final long revisionNumber;

    public SessionInfoRequest(String resourceId, String scheduleId, String documentId, long revisionNumber) {
        this.resourceId = resourceId;
        this.scheduleId = scheduleId;
        this.documentId = documentId;
        this.revisionNumber = revisionNumber;
    }

    @Override
    public String toString() {
        // Lists only the three identifiers, in a different order from the constructor;
        // revisionNumber is left out of the text.
        return "SessionInfoRequest[" +
                "documentId=" + documentId +
                ", scheduleId=" + scheduleId +
                ", resourceId=" + resourceId +
                ']';
    }
}
