/*
 * Builds the homepage's sections and cards, tracks which card keys the user has deleted (opt-out
 * kinds) or added (opt-in kinds), and saves both with the section state through
 * HomepageStateRepository. The first homepageSections call runs init, which fills and restores
 * every section. Later calls refresh each card kind in the background. User edits through
 * cardMoved, cardRemoved and addCard change a section's card list and save state at once. Once the
 * last section has its cards, an update manager is created, so document-change broadcasts refresh
 * single card kinds.
 */
package com.solvolio.commonlogos.homepage.domain

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.homepage.domain.factory.CardFactoryManager
import com.solvolio.commonlogos.homepage.domain.factory.SectionFactory
import com.solvolio.commonlogos.homepage.domain.state.HomepageStateRepository
import com.solvolio.commonlogos.homepage.viewinterface.ICardRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

object CardRepository : CoroutineScopeBase(), ICardRepository {

    /**
     * homepageSections checks isInitialized on this to choose between init and refreshAll, so
     * reading it earlier, e.g. from cardMoved or getSection, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sections: List<HomepageSection>
        private set

    private var initialised: Boolean = false
    private var updateManager: CardRepositoryUpdateManager? = null

    internal val cardFactory = CardFactoryManager()
    internal val sectionFactory = SectionFactory()
    internal val appFeatures = HomepageAppFeatures()
    internal val homepageStateRepository = HomepageStateRepository()

    /**
     * Both sets are filled by restoreCardFilterLists in init and saved with the sections;
     * mutableSetOf keeps insertion order, so getAddedIds returns ids oldest first.
     */
    internal val deletedCardKeys = mutableSetOf<HomepageCardKey>()
    internal val addedCardKeys = mutableSetOf<HomepageCardKey>()

    /**
     * coroutineScope in init waits for every section job, so the first call returns fully
     * initialised sections; later calls return at once while the launched refreshes may still
     * replace cards.
     */
    override suspend fun homepageSections(): List<HomepageSection> {
        if (!::sections.isInitialized) {
            init()
        } else {
            refreshAll()
        }

        return sections
    }

    suspend fun init() {
        coroutineScope {
            // Initialize sections and restore persisted state
            sections = sectionFactory.createSections()

            homepageStateRepository.restoreSectionState(sections)
            homepageStateRepository.restoreCardFilterLists(deletedCardKeys, addedCardKeys)

            // Initialize cards for each section and restore persisted state
            val lastInitializationJobs = arrayOfNulls<Job>(sections.size)
            // Fetching and restoring cards runs concurrently per section, but initializeCards
            // waits on the previous section's job, so with three sections the third gets its cards
            // only after the first and second have theirs.
            sections.forEachIndexed { index, section ->
                lastInitializationJobs[index] = launch(defaultErrorHandler) {
                    val cards = cardFactory.getCardsForSection(section.kind)
                    val cardsWithDeleteAndOrderStateRestored =
                        homepageStateRepository.restoreCardsDeletionStateAndOrder(cards)

                    if (index > 0) {
                        // Sections are initialized one at a time: wait for the previous section
                        // to finish before initializing this one.
                        lastInitializationJobs[index - 1]?.let { previousSectionJob ->
                            if (previousSectionJob.isActive) {
                                previousSectionJob.join()
                            }
                        }
                    }

                    section.initializeCards(cardsWithDeleteAndOrderStateRestored)

                    // Because of that chain, the last section's job finishes last; with no
                    // sections nothing is launched and listening never starts.
                    if (section == sections.last()) {
                        // Enable state listening events only once we've completely finished initialization
                        startListeningForUpdates()
                    }
                }
            }
        }
    }

    /**
     * Acts only when an equal section is held. Moving from 0 to 2 in [A,B,C] removes A giving
     * [B,C], then inserts at 2 giving [B,C,A]; an out-of-range position throws.
     */
    override fun cardMoved(card: HomepageCard, section: HomepageSection, fromPosition: Int, toPosition: Int) {
        sections.firstOrNull { it == section }?.let { holdingSection ->
            if (fromPosition == toPosition) {
                return
            }

            holdingSection.updateCardList(
                holdingSection.cards.toMutableList().apply {
                    add(toPosition, removeAt(fromPosition))
                })

            saveHomepageState()
        }
    }

    /**
     * State is saved before minus drops the first card equal to this one from the section's list.
     */
    override fun cardRemoved(card: HomepageCard, section: HomepageSection) {
        sections.firstOrNull { it == section }?.let { holdingSection ->
            if (card.kind.optOut) {
                deletedCardKeys.add(card.key)
            } else {
                addedCardKeys.remove(card.key)
            }

            saveHomepageState()

            holdingSection.updateCardList(
                holdingSection.cards.minus(card)
            )
        }
    }

    fun getAddedIds(cardKind: HomepageCardKind): List<String> {
        return addedCardKeys.filter { it -> it.kind == cardKind }.map { it -> it.id }
    }

    /**
     * Runs asynchronously and does nothing when the section is unavailable; getSection throws
     * inside the coroutine if no section has that kind.
     */
    fun refreshCardsOfType(cardKind: HomepageCardKind) {
        launch(defaultErrorHandler) {
            if (appFeatures.isSectionAvailable(cardKind.sectionKind)) {
                val newCards = cardFactory.getCards(cardKind)
                val updateSection = getSection(cardKind.sectionKind)

                // Locking the section keeps two refreshes of the same section from reading and
                // replacing its list at once.
                synchronized(updateSection) {
                    val sectionCards = updateSection.cards

                    // Keep the section's cards of other kinds; the cards of this kind are
                    // replaced by the new ones.
                    val oldCards = sectionCards.filter { it.kind != cardKind }

                    // Merge the kept cards with the new ones.
                    val updatedCards = (oldCards union newCards).toList()

                    updateSection.updateCardList(
                        homepageStateRepository.restoreCardsDeletionStateAndOrder(updatedCards)
                    )

                    updateHomepageState()
                }
            }
        }
    }

    /**
     * Opt-out kinds offer current cards the user deleted; opt-in kinds offer potential cards not
     * yet added; an unavailable section offers none.
     */
    fun getAddableCards(cardKind: HomepageCardKind): List<HomepageCard> {
        if (appFeatures.isSectionAvailable(cardKind.sectionKind)) {
            if (cardKind.optOut) {
                return cardFactory.getCards(cardKind).filter { card ->
                    deletedCardKeys.contains(card.key)
                }
            } else {
                return cardFactory.getAllPotentialCards(cardKind).filter { card ->
                    !addedCardKeys.contains(card.key)
                }
            }
        }

        return listOf()
    }

    fun addCard(card: HomepageCard) {
        // Set remove and add return true only when the set changed, so adding a card already
        // present neither saves nor refreshes.
        if (if (card.kind.optOut) deletedCardKeys.remove(card.key) else
                addedCardKeys.add(card.key)
        ) {
            saveHomepageState()

            refreshCardsOfType(card.kind)
        }
    }

    /**
     * Only stored state and key sets are cleared; cards already in sections stay until refreshed.
     */
    fun resetState() {
        homepageStateRepository.resetState()
        deletedCardKeys.clear()
        addedCardKeys.clear()
    }

    private fun refreshAll() {
        HomepageCardKind.values().forEach {
            refreshCardsOfType(it)
        }
    }

    fun saveHomepageState() {
        homepageStateRepository.saveState(sections, deletedCardKeys, addedCardKeys)
    }

    internal fun getSection(forSectionKind: HomepageSectionKind) =
        sections.first { it.kind == forSectionKind }

    internal fun updateHomepageState() {
        if (initialised && homepageStateRepository.isStateSaved()) {
            // Only save the state if initialization has completed and we're already keeping
            // track of state
            saveHomepageState()
        }
    }

    /**
     * Launched on the object's own scope rather than init's coroutineScope, so init can return
     * before initialised is true.
     */
    internal fun startListeningForUpdates() {
        launch(defaultErrorHandler) {
            initialised = true

            updateManager = CardRepositoryUpdateManager(this@CardRepository)
        }
    }
}
