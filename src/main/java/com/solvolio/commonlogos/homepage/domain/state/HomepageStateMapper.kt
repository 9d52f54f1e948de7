/*
 * Converts HomepageState to and from JSON through SavableHomepageState, which keeps section and
 * card states as lists rather than maps. On reading, the maps are rebuilt using each state's own
 * id or key.
 */
package com.solvolio.commonlogos.homepage.domain.state

import com.solvolio.utility.JsonUtility

public object HomepageStateMapper {
    /**
     * Returns a toJson representation of the given HomepageState
     */
    public fun toJson(homepageState: HomepageState): String {
        // Only values are written, so the map keys must equal each state's id or key for a round
        // trip to restore the same entries.
        val sectionStateList = homepageState.sectionStateMap.map { it.value }

        val cardStateList = homepageState.cardStateMap.map { it.value }

        val savableHomepageState =
            SavableHomepageState(
                sectionStateList,
                cardStateList,
                homepageState.deletedCardKeys,
                homepageState.addedCardKeys
            )

        return JsonUtility.toJson(savableHomepageState)
    }

    /**
     * Returns a HomepageState representation of the given json
     */
    public fun fromJson(json: String): HomepageState? {
        // Returns null whenever JsonUtility.fromJson gives null.
        val savableHomepagedState = JsonUtility.fromJson(json, SavableHomepageState::class.java) ?: return null
        val sectionStateList = savableHomepagedState.sectionStateList
        // toMap keeps the last entry for a duplicate id. For example, two sections with id "a"
        // leave only the later one.
        val sectionStateMap = sectionStateList.map { it.id to it }.toMap()
        val cardStateList = savableHomepagedState.cardStateList
        val cardStateMap = cardStateList.map { it.key to it }.toMap()
        val deletedCardKeys = savableHomepagedState.deletedCardKeys
        val addedCardKeys = savableHomepagedState.addedCardKeys

        return HomepageState(sectionStateMap, cardStateMap, deletedCardKeys, addedCardKeys)
    }
}
