/*
 * Translates a group-kind string into a string resource ID for its display name, through a single
 * stateless lookup object with one method.
 */
package com.solvolio.documents.contracts.accounts

import com.solvolio.commonlogos.R

object GroupUtilities {

    /**
     * Matching is exact and case-sensitive, so a value like "Pastor" or "youth_group" falls
     * through to the else branch; the result is a resource ID to resolve into text, not the text
     * itself.
     */
    fun mapGroupKindToDisplayName(groupKind: String): Int {
        // Any kind not listed, including an empty string, maps to the same resource as "general",
        // so unknown input never throws and always yields a usable label.
        return when (groupKind) {
            "general" -> R.string.group_kind_general_group
            "pastor" -> R.string.group_kind_pastor
            "committee" -> R.string.group_kind_committee
            "specialInterest" -> R.string.group_kind_special_interest
            "notablePerson" -> R.string.group_kind_notable_person
            "denomination" -> R.string.group_kind_denomination
            "author" -> R.string.group_kind_author
            "church" -> R.string.group_kind_church
            "school" -> R.string.group_kind_school
            "youthGroup" -> R.string.group_kind_youth_group
            "band" -> R.string.group_kind_band
            "club" -> R.string.group_kind_club
            "sportsTeam" -> R.string.group_kind_sports_team
            "leadershipGroup" -> R.string.group_kind_leadership_group
            "worshipTeam" -> R.string.group_kind_worship_team
            "marriage" -> R.string.group_kind_marriage
            "family" -> R.string.group_kind_family
            "organization" -> R.string.group_kind_organization
            "ministryOrganization" -> R.string.group_kind_ministry_organization
            "missionary" -> R.string.group_kind_missionary
            "bookReading" -> R.string.group_kind_book_reading
            "smallGroup" -> R.string.group_kind_small_group
            "bibleReading" -> R.string.group_kind_bible_reading
            "discussionTopic" -> R.string.group_kind_discussion_topic
            "pericopes" -> R.string.group_kind_pericopes
            "class" -> R.string.group_kind_class
            "financeTeam" -> R.string.group_kind_finance_team
            "radioStation" -> R.string.group_kind_radio_station
            "proclaim" -> R.string.group_kind_proclaim
            "publisher" -> R.string.group_kind_publisher
            else -> R.string.group_kind_general_group
        }
    }
}
