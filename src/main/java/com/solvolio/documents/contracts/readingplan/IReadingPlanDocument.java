/*
 * Exposes a reading plan's sessions, its id, title and resource id, and whether it is scheduled.
 */
package com.solvolio.documents.contracts.readingplan;

import java.util.List;

public interface IReadingPlanDocument {
    List<SessionInfo> getSessionInfos();

    boolean isScheduled();
    String getReadingPlanId();
    String getReadingPlanTitle();
    String getResourceId();
}
