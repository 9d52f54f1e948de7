/*
 * Plain JSON mapping of one reading plan session: its date, its title, a read flag, and readings
 * grouped as a list of lists of ReadingPlanSessionReading.
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

import java.util.List;

@KeepForProguard
@SuppressWarnings("unused")
public class ReadingPlanSession {
    @JsonProperty("date")
    public String date;
    @JsonProperty("readings")
    public List<List<ReadingPlanSessionReading>> readings;
    @JsonProperty("title")
    public String title;
    @JsonProperty("isRead")
    public boolean isRead;
}
