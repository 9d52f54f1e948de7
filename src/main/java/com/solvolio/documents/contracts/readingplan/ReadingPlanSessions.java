/*
 * JSON mapping that pairs a total count with a list of reading plan sessions, read from the keys
 * "total" and "sessions".
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

import java.util.List;

@KeepForProguard
@SuppressWarnings("unused")
public class ReadingPlanSessions {
    @JsonProperty("total")
    public int total;
    @JsonProperty("sessions")
    public List<ReadingPlanSession> sessions;
}
