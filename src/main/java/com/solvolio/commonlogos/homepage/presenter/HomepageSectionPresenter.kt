/*
 * Connects one HomepageSection to the view that shows it. Toggling the section's visibility
 * updates both the section and the view. Each card gets a recycler view type chosen from its kind
 * and the view's current column count. Tapping a card runs its action unless the card needs a
 * network that is missing. Moves and removals go to the card repository together with this
 * section, so the repository knows which section changed.
 */
package com.solvolio.commonlogos.homepage.presenter

import android.widget.Toast

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.HomepageSection
import com.solvolio.commonlogos.homepage.view.HomepageCardsRecyclerViewAdapter.RecyclerViewType
import com.solvolio.commonlogos.homepage.viewinterface.ICardRepository
import com.solvolio.commonlogos.homepage.viewinterface.IHomepageSectionView
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.android.ApplicationUtility

class HomepageSectionPresenter(
    val section: HomepageSection,
    private val sectionView: IHomepageSectionView,
    val homepagePresenter: HomepagePresenter,
    private val cardRepository: ICardRepository
) {
    fun columnCount(): Int {
        // Read from the view on every call, so the layout type follows the current column count.
        return sectionView.columnCount()
    }

    fun expandButtonClicked(expand: Boolean) {
        // The section model is updated before the view, so the flag and what is shown stay in
        // step.
        section.visible = expand
        sectionView.showCards(expand)
    }

    fun getSectionCards(section: HomepageSection): List<HomepageCard> {
        // Uses the section passed in, not this presenter's own section. toList returns a separate
        // list, so callers cannot change the section's cards through it.
        return section.cards.toList()
    }

    fun getItemViewType(homepageCard: HomepageCard): RecyclerViewType {
        // The when expression must cover every HomepageCardKind, so a new kind needs a branch
        // here. Each kind gets its MOBILE type only when columnCount is exactly 1 and its TABLET
        // type for any other count, including 0. For example, DEVOTIONAL with 2 columns gives
        // DEVOTIONAL_TABLET.
        return when (homepageCard.kind) {
            HomepageCardKind.BIBLE -> if (columnCount() == 1)
                RecyclerViewType.BIBLE_MOBILE else
                RecyclerViewType.BIBLE_TABLET

            HomepageCardKind.BIBLE_AND_COMMENTARY -> if (columnCount() == 1)
                RecyclerViewType.BIBLE_AND_COMMENTARY_MOBILE else
                RecyclerViewType.BIBLE_AND_COMMENTARY_TABLET

            HomepageCardKind.BIBLE_AND_STUDY_BIBLE -> if (columnCount() == 1)
                RecyclerViewType.BIBLE_AND_STUDY_BIBLE_MOBILE else
                RecyclerViewType.BIBLE_AND_STUDY_BIBLE_TABLET


            HomepageCardKind.DEVOTIONAL -> if (columnCount() == 1)
                RecyclerViewType.DEVOTIONAL_MOBILE
            else RecyclerViewType.DEVOTIONAL_TABLET

            HomepageCardKind.LANSAVIO_TODAY -> if (columnCount() == 1)
                RecyclerViewType.LANSAVIO_TODAY_MOBILE
            else RecyclerViewType.LANSAVIO_TODAY_TABLET

            HomepageCardKind.LECTIONARY -> if (columnCount() == 1)
                RecyclerViewType.LECTIONARY_MOBILE
            else RecyclerViewType.LECTIONARY_TABLET

            HomepageCardKind.READING_PLAN -> if (columnCount() == 1)
                RecyclerViewType.READING_PLAN_MOBILE
            else RecyclerViewType.READING_PLAN_TABLET

            HomepageCardKind.VERSE_OF_THE_DAY -> if (columnCount() == 1)
                RecyclerViewType.VERSE_OF_THE_DAY_MOBILE
            else
                RecyclerViewType.VERSE_OF_THE_DAY_TABLET

            HomepageCardKind.PRAYER_LIST -> if (columnCount() == 1)
                RecyclerViewType.PRAYER_LIST_MOBILE
            else
                RecyclerViewType.PRAYER_LIST_TABLET

            HomepageCardKind.CHRISTIAN_HISTORY -> if (columnCount() == 1)
                RecyclerViewType.CHRISTIAN_HISTORY_MOBILE
            else
                RecyclerViewType.CHRISTIAN_HISTORY_TABLET

            HomepageCardKind.SAVED_LAYOUTS -> if (columnCount() == 1)
                RecyclerViewType.SAVED_LAYOUTS_MOBILE else
                RecyclerViewType.SAVED_LAYOUTS_TABLET
        }
    }

    fun cardSelected(card: HomepageCard) {
        // Only cards not marked isAvailableOffline are blocked, and only when there is no
        // connection. Connectivity is checked with the application context, while the toast and
        // the card action use the view's context.
        if (!card.isAvailableOffline && !ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) {
            Toast.makeText(
                sectionView.getContext(),
                R.string.not_available_offline,
                Toast.LENGTH_SHORT
            ).show()
        } else {
            card.action(sectionView.getContext())
        }
    }

    fun cardMoved(card: HomepageCard, fromPosition: Int, toPosition: Int) {
        // Forwards the move with both positions and this section. The repository handles
        // reordering and persistence.
        cardRepository.cardMoved(card, section, fromPosition, toPosition)
    }

    fun cardRemoved(card: HomepageCard) {
        cardRepository.cardRemoved(card, section)
    }

    fun canAddCards(): Boolean {
        // Read straight from the section model, so the result follows any change to
        // section.canAddCards.
        return section.canAddCards
    }
}
