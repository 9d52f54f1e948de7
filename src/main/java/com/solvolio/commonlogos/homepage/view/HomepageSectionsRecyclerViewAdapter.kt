/*
 * Feeds the homepage's sections into a RecyclerView, one HomepageSectionView per section. Only
 * sections marked active are shown and counted; they are filtered once when the adapter is built.
 * Each view gets the shared HomepagePresenter before it is bound.
 */
package com.solvolio.commonlogos.homepage.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.HomepageSection
import com.solvolio.commonlogos.homepage.presenter.HomepagePresenter

class HomepageSectionsRecyclerViewAdapter(
    var homepageSections: List<HomepageSection>,
    private val presenter: HomepagePresenter
) : RecyclerView.Adapter<HomepageSectionsRecyclerViewAdapter.ViewHolder>() {

    /**
     * Keeps the input order. For example, sections [A active, B inactive, C active] give position
     * 0 to A and position 1 to C.
     */
    private var activeSections: List<HomepageSection> = let {
        val sections = mutableListOf<HomepageSection>()
        for (section in homepageSections) {
            if (section.active) sections.add(section)
        }
        sections
    }

    inner class ViewHolder(private val homepageSectionView: HomepageSectionView) : RecyclerView.ViewHolder(homepageSectionView) {
        fun bind(section: HomepageSection) {
            homepageSectionView.showSection(section)
            // Set after showSection: GONE here removes the button and its space for sections that
            // can't take cards.
            homepageSectionView.addCardView.visibility =
                if (homepageSectionView.sectionPresenter.canAddCards()) View.VISIBLE
                else View.GONE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val homepageSectionView = LayoutInflater.from(parent.context).inflate(
            R.layout.homepage_section, parent, false) as HomepageSectionView
        // Set right after inflation, before any bind, because showSection and onDetachedFromWindow
        // both use it.
        homepageSectionView.homepagePresenter = presenter
        return ViewHolder(homepageSectionView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val section = activeSections[position]
        holder.bind(section)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        presenter.cancelJobs()
    }
    override fun getItemCount(): Int {
        // With no active sections, no view binds and finishes initialisation, so the homepage
        // progress bar is hidden here instead.
        if (activeSections.isEmpty())
            presenter.homepageView.hideProgressBar()

        return activeSections.size
    }
}
