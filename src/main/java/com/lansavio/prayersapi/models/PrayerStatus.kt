/*
 * Names three prayer states; Jackson reads and writes each as its lowercase value string.
 */
package com.lansavio.prayersapi.models

import com.fasterxml.jackson.annotation.JsonValue

enum class PrayerStatus(
    @field:JsonValue
    val value: String?
) {
    SCHEDULED("scheduled"),
    UNSCHEDULED("unscheduled"),
    ANSWERED("answered")
}
