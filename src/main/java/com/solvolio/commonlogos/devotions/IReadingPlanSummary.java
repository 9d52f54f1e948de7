package com.solvolio.commonlogos.devotions;

/**
 * A reading plan as seen by the devotions list.
 */
public interface IReadingPlanSummary {

    /**
     * The index of the current reading session for this plan
     */
    int getCurrentSessionIndex();

    String getTitle();
}
