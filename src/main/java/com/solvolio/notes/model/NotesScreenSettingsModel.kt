/*
 * Holds the notes screen's saved search text, filter list and collapsed group ids, with Jackson
 * annotations mapping each JSON property to a constructor parameter.
 */
package com.solvolio.notes.model

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

@Keep
data class NotesScreenSettingsModel @JsonCreator constructor(
    @JsonProperty("searchQuery")
    var searchQuery: String = "",
    @JsonProperty("filtersList")
    var filtersList: List<FilterItemModel> = ArrayList(),
    @JsonProperty("collapsedGroups")
    var collapsedGroups: List<Long>? = ArrayList()
)
