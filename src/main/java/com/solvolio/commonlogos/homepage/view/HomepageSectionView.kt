/*
 * A ConstraintLayout that shows one homepage section: a header with an expander toggle, a title
 * and an add-card button, above a RecyclerView of the section's cards. showSection builds a
 * HomepageSectionPresenter and a card adapter for the section. It sets the list layout from the
 * column count, wires drag and swipe, click listeners and the section's update listener, and shows
 * the header once the section is initialised or the list has laid out. A Job owned by the view
 * backs its coroutines; detach cancels it along with the popup, adapter and homepage presenter
 * jobs, and the next attach or bind renews it. homepagePresenter must be set before showSection
 * runs.
 */
package com.solvolio.commonlogos.homepage.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.HomepageSectionBinding
import com.solvolio.commonlogos.homepage.addcard.presenter.AddCardPresenter
import com.solvolio.commonlogos.homepage.domain.HomepageSection
import com.solvolio.commonlogos.homepage.presenter.HomepagePresenter
import com.solvolio.commonlogos.homepage.presenter.HomepageSectionPresenter
import com.solvolio.commonlogos.homepage.view.drag.ItemTouchHelperCallback
import com.solvolio.commonlogos.homepage.viewinterface.IHomepageSectionView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

class HomepageSectionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
            : ConstraintLayout(context, attrs, defStyle), IHomepageSectionView, CoroutineScope {
    /**
     * renewJobIfCancelled replaces this job after detach cancels it. coroutineContext reads it on
     * each access, so every launch uses the current job.
     */
    private var job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    lateinit var homepagePresenter: HomepagePresenter
    private val TAG = "HomepageSectionView"
    /**
     * Stops a second global layout listener being added while one is still pending. It is cleared
     * when that listener fires or when adding it fails.
     */
    private var layoutChangeListenerAdded = false

    private lateinit var expanderToggleView: ToggleButton
    private lateinit var sectionKindView: TextView
    lateinit var addCardView: ImageView
    lateinit var cardListView: RecyclerView
    lateinit var sectionPresenter: HomepageSectionPresenter
    /**
     * Kept so the same lambda is registered with the section. It reloads the adapter's cards and
     * then waits for layout before finishing initialisation.
     */
    private var sectionUpdateListener : (() -> Unit)? = null

    private lateinit var itemTouchHelper: ItemTouchHelper
    private var homepageCardsRecyclerViewAdapter : HomepageCardsRecyclerViewAdapter? = null
    private var popupMenu: PopupMenu? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Binds to this view itself, so the child views exist only after inflation finishes;
        // showSection must not run before this.
        val binding = HomepageSectionBinding.bind(this)
        expanderToggleView = binding.expanderToggle
        sectionKindView = binding.sectionKind
        addCardView = binding.addCardImage
        cardListView = binding.sectionCards
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        renewJobIfCancelled()
        // The adapter's job cancelled at detach cannot be renewed, so a view reattached without a
        // new bind binds its section again, which gives it a new adapter and popup.
        if (homepageCardsRecyclerViewAdapter?.isActive == false) {
            showSection(sectionPresenter.section)
        }
    }

    /** The job cancelled at detach is replaced, so work launched after a reattach or rebind runs. */
    private fun renewJobIfCancelled() {
        if (job.isCancelled) {
            job = Job()
        }
    }

    /**
     * Asks the popup, the card adapter and the homepage presenter to cancel their jobs, then
     * cancels this view's own job, before the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        popupMenu?.cancelJobs()
        homepageCardsRecyclerViewAdapter?.cancelJobs()
        homepagePresenter.cancelJobs()
        if (!job.isCancelled) {
            job.cancel()
        }
        super.onDetachedFromWindow()
    }

    fun showSection(section: HomepageSection) {
        // A recycled view is bound before it is attached again, so its cancelled job is renewed
        // here as well, or initialisationComplete below would launch nothing.
        renewJobIfCancelled()
        // Both the toggle and the card list follow section.visible, so a collapsed section shows
        // no cards.
        expanderToggleView.isChecked = section.visible
        cardListView.visibility = if (section.visible) View.VISIBLE else View.GONE
        sectionKindView.text = section.title()

        // A new presenter is made on each bind. setCardListLayoutManager, showHeader and the
        // listeners below all read sectionPresenter, so it must be assigned before them.
        sectionPresenter = HomepageSectionPresenter(section, this, homepagePresenter, homepagePresenter.cardRepository)

        val sectionCards = sectionPresenter.getSectionCards(section)
        homepageCardsRecyclerViewAdapter = HomepageCardsRecyclerViewAdapter(sectionCards, sectionPresenter)
        cardListView.adapter = homepageCardsRecyclerViewAdapter

        setCardListLayoutManager()

        // The helper of an earlier bind is detached first, or its callback would still drag and
        // swipe cards through the previous adapter.
        if (::itemTouchHelper.isInitialized) {
            itemTouchHelper.attachToRecyclerView(null)
        }
        val itemTouchHelperCallback = ItemTouchHelperCallback(homepageCardsRecyclerViewAdapter!!, true, true)
        itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(cardListView)

        expanderToggleView.setOnCheckedChangeListener { _, isChecked ->
            sectionPresenter.expandButtonClicked(isChecked)
        }
        // Tapping the title toggles the expander, which reaches the presenter through the
        // checked-change listener above.
        sectionKindView.setOnClickListener( object: OnClickListener {
            override fun onClick(view: View?) {
                expanderToggleView.toggle()
            }
        })

        // Runs when the section reports an update. It reloads the cards of the same section into
        // the current adapter, then arranges for the header to appear after the next layout.
        sectionUpdateListener = {
            homepageCardsRecyclerViewAdapter?.updateHomepageCardListItems(sectionPresenter.getSectionCards(section))
            hideProgressBarWhenReady()
        }

        sectionUpdateListener?.let {
            section.setUpdateListener(it)
        }

        // The popup is only created for sections that allow adding cards.
        if (sectionPresenter.canAddCards()) {
            val topActions = AddCardPresenter(context).getTopAddCardActions()
            popupMenu = PopupMenu(topActions, context)
            popupMenu?.showOnClicked(addCardView)
        }

        // A section that is already initialised shows its header at once. Otherwise the header
        // waits until the update listener fires and the list lays out.
        if (section.initialised) {
            initialisationComplete()
        }
    }

    override fun showCards(show: Boolean) {
        cardListView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setCardListLayoutManager()
    }

    /**
     * Registers a one-shot global layout listener that finishes initialisation after the card list
     * has laid out its new items, then removes itself.
     */
    private fun hideProgressBarWhenReady() {
        val observer = cardListView.viewTreeObserver
        if (!layoutChangeListenerAdded && observer.isAlive) {
            try {
                // The flag is set before adding, so if the observer throws, the catch resets it
                // and a later update can try again.
                layoutChangeListenerAdded = true
                observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        initialisationComplete()
                        // Removed through the list's current observer, since the one captured
                        // above may no longer be alive.
                        cardListView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        layoutChangeListenerAdded = false
                    }
                })
            } catch (e: IllegalStateException) {
                layoutChangeListenerAdded = false
                Log.w(TAG, "Failed to add LayoutChangeListener")
            }
        }
    }

    private fun initialisationComplete() {
        // Runs on the main thread because it touches views, while the scope defaults to IO. The
        // body does not run while the job is cancelled.
        launch(Dispatchers.Main) {
            homepagePresenter.homepageView.hideProgressBar()
            showHeader(true)
        }
    }

    private fun showHeader(visible: Boolean) {
        // INVISIBLE rather than GONE, so hidden header views keep their space in the layout.
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        expanderToggleView.visibility = visibility
        sectionKindView.visibility = visibility

        // the AddCard button stays INVISIBLE (keeping its space) when cards can't be added
        if (sectionPresenter.canAddCards())
            addCardView.visibility = visibility
        else
            addCardView.visibility = View.INVISIBLE
    }

    /**
     * Example: a column count of 3 gives a GridLayoutManager with 3 spans, while 1 or 0 gives a
     * vertical LinearLayoutManager. It is rerun on configuration changes.
     */
    private fun setCardListLayoutManager() {
        cardListView.layoutManager = if (sectionPresenter.columnCount() <= 1) {
            LinearLayoutManager(context)
        }
        else
        {
            GridLayoutManager(context, sectionPresenter.columnCount())
        }
    }

    override fun columnCount(): Int {
        // Read from the integer resource on each call, so the value follows the current
        // configuration.
        return resources.getInteger(R.integer.homepage_column_count)
    }
}
