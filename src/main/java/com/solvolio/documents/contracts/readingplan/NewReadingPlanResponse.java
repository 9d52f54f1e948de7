/*
 * Carries the sessions and the schedule returned when a new reading plan is created.
 */
package com.solvolio.documents.contracts.readingplan;

import com.solvolio.utility.KeepForProguard;

import java.util.List;

@KeepForProguard
public class NewReadingPlanResponse {
    public List<SessionInfo> sessions;
    public ReadingPlanScheduleFromSync schedule;
}
