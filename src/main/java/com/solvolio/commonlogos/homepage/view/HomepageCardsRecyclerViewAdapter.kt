/*
 * Shows the homepage cards in a RecyclerView and passes user actions to the presenter. The
 * presenter picks each card's RecyclerViewType, and that type's ordinal is the view type number
 * used to create the holder. A new card list is diffed on the IO dispatcher under a mutex, then
 * stored and dispatched on the main thread. Clicks, remove requests, swipes and drags go to the
 * presenter, and the adapter never edits its own list. Every coroutine here runs under one Job,
 * which is cancelled by cancelJobs or on detach.
 */
package com.solvolio.commonlogos.homepage.view

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.presenter.HomepageSectionPresenter
import com.solvolio.commonlogos.homepage.view.cardview.BibleAndAdditionalResourceMobileViewType
import com.solvolio.commonlogos.homepage.view.cardview.BibleAndAdditionalResourceTabletViewType
import com.solvolio.commonlogos.homepage.view.cardview.CardViewHolder
import com.solvolio.commonlogos.homepage.view.cardview.ChristianHistoryMobileViewType
import com.solvolio.commonlogos.homepage.view.cardview.ChristianHistoryTabletViewType
import com.solvolio.commonlogos.homepage.view.cardview.DevotionalMobileViewType
import com.solvolio.commonlogos.homepage.view.cardview.DevotionalTabletViewType
import com.solvolio.commonlogos.homepage.view.cardview.LansavioTodayMobileViewType
import com.solvolio.commonlogos.homepage.view.cardview.LansavioTodayTabletViewType
import com.solvolio.commonlogos.homepage.view.cardview.LectionaryCardMobileView
import com.solvolio.commonlogos.homepage.view.cardview.LectionaryCardTabletView
import com.solvolio.commonlogos.homepage.view.cardview.PrayerListMobileViewType
import com.solvolio.commonlogos.homepage.view.cardview.PrayerListTabletViewType
import com.solvolio.commonlogos.homepage.view.cardview.ReadingPlanMobileViewType
import com.solvolio.commonlogos.homepage.view.cardview.ReadingPlanTabletViewType
import com.solvolio.commonlogos.homepage.view.cardview.SavedLayoutsMobileViewType
import com.solvolio.commonlogos.homepage.view.cardview.SavedLayoutsTabletViewType
import com.solvolio.commonlogos.homepage.view.cardview.VerseOfTheDayMobileViewType
import com.solvolio.commonlogos.homepage.view.cardview.VerseOfTheDayTabletViewType
import com.solvolio.commonlogos.homepage.view.cardview.ViewType
import com.solvolio.commonlogos.homepage.view.drag.ItemTouchHelperAdapter
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

// Adapter for the homepage cards. It keeps RecyclerView responsibilities apart from those of
//  the Presenter; card selection, moves and removals are forwarded to the presenter.
class HomepageCardsRecyclerViewAdapter(private var homepageCards: List<HomepageCard>,
                                       private val presenter: HomepageSectionPresenter
)
    : RecyclerView.Adapter<CardViewHolder>(), ItemTouchHelperAdapter, CoroutineScope {

    companion object {}

    /**
     * Each entry pairs a card kind and form factor with the factory that builds its holder. The
     * three Bible entries share the same ViewType classes but stay distinct view type numbers, and
     * each entry creates its ViewType instance once, when the enum is initialised.
     */
    enum class RecyclerViewType(val viewType: ViewType) {
        BIBLE_AND_COMMENTARY_MOBILE(BibleAndAdditionalResourceMobileViewType()),
        BIBLE_AND_COMMENTARY_TABLET(BibleAndAdditionalResourceTabletViewType()),
        BIBLE_AND_STUDY_BIBLE_MOBILE(BibleAndAdditionalResourceMobileViewType()),
        BIBLE_AND_STUDY_BIBLE_TABLET(BibleAndAdditionalResourceTabletViewType()),
        BIBLE_MOBILE(BibleAndAdditionalResourceMobileViewType()),
        BIBLE_TABLET(BibleAndAdditionalResourceTabletViewType()),
        CHRISTIAN_HISTORY_MOBILE(ChristianHistoryMobileViewType()),
        CHRISTIAN_HISTORY_TABLET(ChristianHistoryTabletViewType()),
        SAVED_LAYOUTS_MOBILE(SavedLayoutsMobileViewType()),
        SAVED_LAYOUTS_TABLET(SavedLayoutsTabletViewType()),
        DEVOTIONAL_MOBILE(DevotionalMobileViewType()),
        DEVOTIONAL_TABLET(DevotionalTabletViewType()),
        LANSAVIO_TODAY_MOBILE(LansavioTodayMobileViewType()),
        LANSAVIO_TODAY_TABLET(LansavioTodayTabletViewType()),
        LECTIONARY_MOBILE(LectionaryCardMobileView()),
        LECTIONARY_TABLET(LectionaryCardTabletView()),
        READING_PLAN_MOBILE(ReadingPlanMobileViewType()),
        READING_PLAN_TABLET(ReadingPlanTabletViewType()),
        VERSE_OF_THE_DAY_MOBILE(VerseOfTheDayMobileViewType()),
        VERSE_OF_THE_DAY_TABLET(VerseOfTheDayTabletViewType()),
        PRAYER_LIST_MOBILE(PrayerListMobileViewType()),
        PRAYER_LIST_TABLET(PrayerListTabletViewType())
        ;

        companion object {
                /**
                 * The map is keyed by ordinal, so valid numbers are 0 to 21. fromOrdinal with any
                 * other number, such as 22 or -1, finds no entry, and the !! throws a
                 * NullPointerException.
                 */
                private val typeFromOrdinal: Map<Int, RecyclerViewType> =
                    values().associateBy { it.ordinal }
                fun fromOrdinal(type: Int): RecyclerViewType =
                    typeFromOrdinal[type]!!
        }

        fun createViewHolder(parent: ViewGroup ): CardViewHolder {
            return viewType.createViewHolder(parent)
        }
    }

    // DiffUtil operations are not lightweight, so the differences between the current and the
    // updated card lists are calculated off the main thread.

    private val mutex = Mutex()
    private val job = Job()

    init {
        // Stable ids come from getItemId, so RecyclerView can match holders to cards across
        // notifications.
        setHasStableIds(true)
    }

    // The diff is calculated in the background; the mutex is held until the new list has been
    //  dispatched to the adapter on the main thread, so updates do not overlap.
    fun updateHomepageCardListItems(updatedHomepageCards: List<HomepageCard>) {
        launch {
            // The lock is taken before homepageCards is read, so a second update waits until the
            // first has stored its list. Each diff then starts from the list the adapter currently
            // shows.
            mutex.lock()
            val diffResult = DiffUtil.calculateDiff(
                HomepageCardDiffCallback(
                    homepageCards,
                    updatedHomepageCards))

            launch(Dispatchers.Main) {
                // The adapter has to be updated and notified on the main thread.
                homepageCards = updatedHomepageCards.toList()
                diffResult.dispatchUpdatesTo(this@HomepageCardsRecyclerViewAdapter)
                // unlock the mutex
                mutex.unlock()
            }
        }
    }

    /**
     * A cancelled Job cannot be restarted, so after this call any coroutine launched from this
     * scope is cancelled at once. That includes list updates and card removals.
     */
    fun cancelJobs() {
        if (!job.isCancelled) {
            job.cancel()
        }
    }

    // Required getter with job defined above.
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    override fun getItemId(position: Int): Long {
        // The id is derived from the same key that areItemsTheSame compares, which keeps the
        // stable ids in line with the diff's notion of identity.
        return homepageCards[position].key.hashCode().toLong()
    }

    // View type numbers are the ordinals of RecyclerViewType.
    override fun onCreateViewHolder(parent: ViewGroup, viewTypeNum: Int): CardViewHolder {
        // viewTypeNum is the ordinal that getItemViewType returned for this position.
        return RecyclerViewType.fromOrdinal(viewTypeNum).createViewHolder(parent)
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val card = homepageCards[position]
        // Bind the view layout to the view holder
        holder.bind(card)

        // The listener is set again on every bind, so a reused view always reports the card it
        // currently shows.
        holder.view.setOnClickListener {
            presenter.cardSelected(card)
        }

        // The removal runs in the adapter's scope on the IO dispatcher, unlike onItemDismiss,
        // which calls the presenter on the thread that calls it.
        holder.onRemoveListener = { removedCard ->
            launch {
                presenter.cardRemoved(removedCard)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The presenter decides the type for each card, and its ordinal becomes the number passed
        // to onCreateViewHolder.
        return presenter.getItemViewType(homepageCards[position]).ordinal
    }

    override fun getItemCount(): Int {
        return homepageCards.size
    }

    /**
     * The card is not removed from homepageCards here. The shown list changes only when
     * updateHomepageCardListItems delivers a new one.
     */
    override fun onItemDismiss(position: Int) {
        presenter.cardRemoved(homepageCards[position])
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Returning true accepts the move, but the adapter neither swaps entries nor notifies a
        // move itself. The new order appears only through a later list update.
        presenter.cardMoved(homepageCards[fromPosition], fromPosition, toPosition)
        return true
    }

    override fun onViewRecycled(holder: CardViewHolder) {
        super.onViewRecycled(holder)
        // Cancelling the holder's own job stops work that was started for the card it showed
        // before it is rebound to another card.
        if (holder.viewHolderJob?.isCancelled == false) {
            holder.viewHolderJob?.cancel()
        }
    }

    // Views are reused when recycled, so the adapter's job is cancelled once the adapter is
    //  detached from the RecyclerView.
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // This ends the shared scope just as cancelJobs does, so a detached adapter no longer runs
        // any update or removal coroutines.
        if (!job.isCancelled) {
            job.cancel()
        }
    }
}
