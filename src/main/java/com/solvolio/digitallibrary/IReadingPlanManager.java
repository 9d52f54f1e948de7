/*
 * Declares access to reading plans: listing them, loading a plan document or summary by
 * identifier, querying a plan's read sessions and resource IDs, and marking a day of a plan.
 */
package com.solvolio.digitallibrary;

import com.solvolio.commonlogos.devotions.IReadingPlanSummary;
import com.solvolio.documents.contracts.readingplan.IReadingPlanDocument;

import java.util.Map;
import java.util.Set;

public interface IReadingPlanManager {
    Map<String, String> getReadingPlans();

    IReadingPlanDocument getReadingPlan(String identifier);

    IReadingPlanSummary getReadingPlanSummary(String planIdentifier);

    Set<Integer> getReadSessions(String planIdentifier);

    Set<String> getResourceIdsForReadingPlan(String planIdentifier);

    void markReadingPlan(String planIdentifier, int readDay);
}
