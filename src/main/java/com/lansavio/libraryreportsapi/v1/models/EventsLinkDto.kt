package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Individual Link information.
 *
 * @property title The descriptive title to display on the events list.
 * @property subtitle The subtitle to display on the events list.
 * @property reference The reference to display on the events list when there's no title, subtitle, or passages rich text but is really just a reference link.
 * @property passagesRichText The BibleMemoryFormat for the verses displayed on the events list, when there's no title, subtitle, or reference but is usually just a reference link.
 * @property indent The indent level for displaying the event link.
 * @property isKey True if the event represents a major point in the book description; otherwise, false.
 */
data class EventsLinkDto @JsonCreator constructor(
    /* The descriptive title to display on the events list. */
    @JsonProperty("title") val title: String? = null,
    /* The subtitle to display on the events list. */
    @JsonProperty("subtitle") val subtitle: String? = null,
    /* The reference to display on the events list when there's no title, subtitle, or passages rich text but is really just a reference link. */
    @JsonProperty("reference") val reference: String? = null,
    /* The BibleMemoryFormat for the verses displayed on the events list, when there's no title, subtitle, or reference but is usually just a reference link. */
    @JsonProperty("passagesRichText") val passagesRichText: String? = null,
    /* The indent level for displaying the event link. */
    @JsonProperty("indent") val indent: Int? = null,
    /* True if the event represents a major point in the book description; otherwise, false. */
    @JsonProperty("isKey") val isKey: Boolean? = null
)
