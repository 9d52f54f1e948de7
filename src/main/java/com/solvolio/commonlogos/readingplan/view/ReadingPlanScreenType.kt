/*
 * Lists the reading-plan screens; declaration order sets the slide direction.
 */
package com.solvolio.commonlogos.readingplan.view

enum class ReadingPlanScreenType {
    READING_PLAN_DOCUMENT,
    READING_PLAN_COMPLETED_SESSIONS,
    READING_PLAN_DOCUMENT_SESSION_READINGS,
    READING_PLAN_SESSION_COMPLETE,
    ERROR,
}
