/*
 * Hosts the homepage: a HomepagePresenter is created at construction, the progress bar and section
 * list are bound after inflation, and the presenter drives the UI through showSections,
 * updateAdapter and hideProgressBar. The lateinit views are set only in onFinishInflate, so those
 * calls must come after inflation. Detaching from the window cancels the presenter's jobs.
 */
package com.solvolio.commonlogos.homepage.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.databinding.HomepageBinding
import com.solvolio.commonlogos.homepage.domain.HomepageSection
import com.solvolio.commonlogos.homepage.presenter.HomepagePresenter
import com.solvolio.commonlogos.homepage.viewinterface.IHomepageView

class HomepageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), IHomepageView {

    val homepagePresenter: HomepagePresenter
    private val isBibleApp: Boolean
    private lateinit var searchBox: SearchView
    private lateinit var versePicker: ImageButton
    lateinit var settings: ImageButton
    private lateinit var progressBar: ProgressBar
    private lateinit var sectionListView: RecyclerView

    init {
        // The presenter receives this view during construction, before any lateinit view is bound.
        homepagePresenter = HomepagePresenter(this, getContext())
        isBibleApp = CommonLogosServices.getProductConfiguration().isBibleApp
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val binding = HomepageBinding.bind(this)
        with(binding) {
            progressBar = loadingProgressInclude.loadingProgress
            // The bar starts visible on inflation and is hidden only by hideProgressBar.
            progressBar.visibility = View.VISIBLE
            sectionListView = this.sectionList

            // Hide the Bible-only controls when this isn't the Bible app.
            if (!isBibleApp) {
                searchBox.visibility = View.GONE
                versePicker.visibility = View.GONE
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Presenter jobs are cancelled each time the view leaves the window.
        homepagePresenter.cancelJobs()
    }

    override fun showSections(homepageSections: List<HomepageSection>) {

        // Each call installs a new layout manager and a new adapter, replacing the previous ones.
        sectionListView.layoutManager = LinearLayoutManager(sectionListView.context)
        sectionListView.adapter = HomepageSectionsRecyclerViewAdapter(homepageSections, homepagePresenter)
    }

    fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    override fun updateAdapter() {
        val adapter = sectionListView.adapter
        if (adapter != null)
            // Passes the current adapter's own section list back through showSections, which
            // builds a fresh adapter so every row is rebound; does nothing before the first
            // showSections call.
            showSections((adapter as HomepageSectionsRecyclerViewAdapter).homepageSections)
    }

}
