/*
 * Lists the facet categories, each with a string value used as its identifier and a localized
 * title. toString returns the value, so interpolating a constant yields, for example, "userTags"
 * rather than "USER_TAGS".
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString

/**
 * Labels are read through getString when the enum class initialises, so each title is resolved
 * once and kept while the class is loaded; declaration order fixes each constant's ordinal and the
 * order of values().
 */
enum class FacetCategoryType(
    val value: String,
    val label: String
) {
    DOWNLOADS(
        value = "downloads",
        label = getString(R.string.library_facet_downloads_title)
    ),
    AUDIO(
        value = "audio",
        label = getString(R.string.library_facet_audio_title)
    ),
    USER_TAGS(
        value = "userTags",
        label = getString(R.string.library_facet_user_tags_title)
    ),
    TYPE(
        value = "type",
        label = getString(R.string.library_facet_resource_type_title)
    ),
    SUBJECT(
        value = "subject",
        label = getString(R.string.library_facet_subject_title)
    ),
    AUTHOR(
        value = "author",
        label = getString(R.string.library_facet_author_title)
    ),
    PUBLISHER(
        value = "publisher",
        label = getString(R.string.library_facet_publisher_title)
    ),
    SERIES(
        value = "series",
        label = getString(R.string.library_facet_series_title)
    ),
    LANGUAGE(
        value = "language",
        label = getString(R.string.library_facet_language_title)
    ),
    LICENSE(
        value = "license",
        label = getString(R.string.library_facet_license_title)
    ),
    USER_RATING(
        value = "userRating",
        label = getString(R.string.library_facet_user_rating_title)
    ),
    RESOURCES_ADDED(
        value = "resourcesAdded",
        label = getString(R.string.library_facet_resources_added)
    ),
    RESOURCES_UPDATED(
        value = "resourcesUpdated",
        label = getString(R.string.library_facet_resources_updated)
    ),

    /**
     * Unlike the others, this label comes from the general read_later string rather than one with
     * the library_facet prefix.
     */
    READ_LATER(
        value = "readLater",
        label = getString(R.string.read_later)

    );

    override fun toString(): String {
        return value
    }

}
