package com.solvolio.commonlogos.homepage.domain.state

import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKey
import com.solvolio.commonlogos.homepage.domain.HomepageSection

/**
 * Stores the state of the Homepage. Uses SharedPreference by default.
 */
public class HomepageStateRepository(
    private val statePersister: IStatePersister = SharedPreferenceStatePersister(
        "com.solvolio.commonlogos.homepage.domain.state.HomepageStateRepository"
    )
) {
    /**
     * State use by the class while its running. Also the cached state from Shared Preferences
     */
    private var homepageState: HomepageState? = null

    init {
        // Perform clean up of data in case of dto change
        if (statePersister["DTO_VERSION"] != "0.2") {
            statePersister.reset(HOMEPAGE_STATE)
            statePersister.save("DTO_VERSION", "0.2")
        }

        // Retrieve the state at load time
        statePersister[HOMEPAGE_STATE]?.let {
            // If parsing fails, homepageState stays null and cards use their default visibility
            // and order.
            homepageState = HomepageStateMapper.fromJson(it)
        }
    }

    /**
     * Saves the state of the given HomepageSections and HomepageCards. After saving the state, it is cached to be used
     * while the component is alive.
     */
    public fun saveState(
        sections: List<HomepageSection>,
        deletedCardIds: Set<HomepageCardKey>,
        addedCardIds: Set<HomepageCardKey>
    ) {
        // Saving cardStateMap
        val cardStateMap = sections.flatMap {
            // Order is the index within its own section, so cards in different sections can share
            // an order value.
            it.cards.mapIndexed { index, card ->
                card.key to CardState(card.key, index)
            }
        }.toMap()

        // Saving sectionStateMap
        val sectionStateMap = sections.map { it.id to SectionState(it.id, it.visible, it.active) }.toMap()

        // Built before saving and cached afterwards, so the in-memory state always matches what
        // was last written.
        val homepageState =
            HomepageState(sectionStateMap, cardStateMap, deletedCardIds, addedCardIds)
        val json = HomepageStateMapper.toJson(homepageState)
        statePersister.save(HOMEPAGE_STATE, json)

        // Save state in class cache
        this.homepageState = homepageState
    }

    /**
     * Updates the given HomepageSections with the stored state.
     */
    public fun restoreSectionState(sections: List<HomepageSection>) {
        homepageState?.let { state ->
            sections.forEach { section ->
                state.sectionStateMap[section.id]?.let { sectionState ->
                    section.visible = sectionState.visible
                    section.active = sectionState.active
                }
            }
        }
    }

    /**
     * Adds deleted/added card ids to the given lists.
     */
    public fun restoreCardFilterLists(deletedCardIds: MutableSet<HomepageCardKey>, addedCardIds: MutableSet<HomepageCardKey>) {
        homepageState?.let { state ->
            deletedCardIds.addAll(state.deletedCardKeys)
            addedCardIds.addAll(state.addedCardKeys)
        }
    }

    /**
     * Filter deleted cards and updates the order of the cards based on the stored state.
     */
    public fun restoreCardsDeletionStateAndOrder(
        cards: List<HomepageCard>
    ): List<HomepageCard> {
        return cards.filter { isCardVisible(it) }.sortedWith(CARD_COMPARATOR)
    }

    /**
     * Clears the stored state.
     */
    public fun resetState() {
        statePersister.reset(HOMEPAGE_STATE)
        homepageState = null
    }

    /**
     * Returns whether a state is stored or not.
     */
    public fun isStateSaved(): Boolean {
        return homepageState != null
    }

    /**
     *  Returns whether a card is visible.
     */
    private fun isCardVisible(card: HomepageCard): Boolean {
        // With saved state, opt-out cards show unless deleted and opt-in cards show only if added.
        homepageState?.let { state ->
            return (card.kind.optOut && !state.deletedCardKeys.contains(card.key)) ||
                    (card.kind.optIn && state.addedCardKeys.contains(card.key))
        }

        // With no saved state, only opt-out kinds are shown.
        return card.kind.optOut
    }

    private fun getCardOrder(card: HomepageCard): Int {
        // Unsaved cards sort after saved ones: 9990000 plus 100 per kind ordinal, with a hash
        // spread of -49..49 inside each kind. For ordinal 2 and a hash remainder of 7 that gives
        // 9990207.
        val state = homepageState ?: return card.kind.ordinal * 100 + 9990000 + (card.key.hashCode() % 50)

        return state.cardStateMap[card.key]?.order ?: (card.kind.ordinal * 100 + 9990000 + (card.key.hashCode() % 50))
    }

    private val CARD_COMPARATOR: Comparator<HomepageCard> = Comparator { card1, card2 ->
        val order1 = getCardOrder(card1)
        val order2 = getCardOrder(card2)

        if (order1 != order2) {
            // Subtraction cannot overflow here, because orders stay far below the Int limits.
            order1 - order2
        } else {
            // If we have to cards with same order make sure of a deterministic sorting by sorting by key. This can happen if
            // Card Kind or Hash Code is same or if the user set the card order.
            card1.key.compareTo(card2.key)
        }
    }

    public companion object {
        private const val HOMEPAGE_STATE = "HOMEPAGE_STATE"
    }
}
