/*
 * Holds the views of one search_item row and switches it between a result (title, resource,
 * description) and a status (message, progress, "more" link). It attaches itself to the row
 * through the view's tag at construction, so the adapter can recover it from recycled views. Each
 * status method sets all three status views every time, so a reused row keeps none of its earlier
 * status.
 */
package com.solvolio.commonlogos.search

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.ContextUtility

class ViewHolder(view: View) {
    companion object {
    }

    var titleText: TextView = view.findViewById(R.id.search_title)
    var resourceText: TextView = view.findViewById(R.id.search_resource)
    var descriptionText: TextView = view.findViewById(R.id.search_details)

    private var moreText: TextView = view.findViewById(R.id.search_more)

    var statusMessage: TextView = view.findViewById(R.id.status_message)
    var statusProgress: ProgressBar = view.findViewById(R.id.status_progress)

    init {
        // Constructing the holder is enough to register it; callers cast view.tag back to
        // ViewHolder.
        view.tag = this
    }

    /**
     * Each public variant flips both sets at once, so result and status fields are not shown
     * together.
     */
    fun showResultFields() {
        showResultFields(true)
        showStatusFields(false)
    }

    fun showStatusFields() {
        showResultFields(false)
        showStatusFields(true)
    }

    /**
     * Applies theme colours and fixed text sizes to title and description; nothing in this holder
     * resets them, so a recycled row keeps this style.
     */
    fun savedSearchStyle(context: Context) {
        titleText.setTextColor(ContextUtility.obtainStyledColorAttribute(context, R.attr.color_333333_e7e7e7))
        descriptionText.setTextColor(ContextUtility.obtainStyledColorAttribute(context, R.attr.color_919cae_63728c))
        titleText.textSize = 18f
        descriptionText.textSize = 13f
    }

    /**
     * Tapping the link first switches the row to the loading state, then calls the listener, so
     * the row shows progress at once.
     */
    fun showMore(clickListener: () -> Unit) {
        moreText.visibility = View.VISIBLE
        statusProgress.visibility = View.GONE
        statusMessage.visibility = View.GONE
        moreText.setOnClickListener {
            showLoading()
            clickListener()
        }
    }

    /**
     * Shows progress with the load-more text and hides the link, so it cannot be tapped again
     * while loading.
     */
    fun showLoading() {
        moreText.visibility = View.GONE
        statusProgress.visibility = View.VISIBLE
        statusMessage.visibility = View.VISIBLE
        statusMessage.setText(R.string.load_more_results)
    }

    /**
     * msgId must be a string resource id, as it is passed to setText.
     */
    fun showMessage(msgId: Int) {
        moreText.visibility = View.GONE
        statusProgress.visibility = View.GONE
        statusMessage.visibility = View.VISIBLE
        statusMessage.setText(msgId)
    }

    fun limitDescriptionLines() {
        descriptionText.maxLines = 3
    }

    /**
     * Int.MAX_VALUE removes the three-line cap set by limitDescriptionLines.
     */
    fun unlimitDescriptionLines() {
        descriptionText.maxLines = Int.MAX_VALUE
    }

    private fun showResultFields(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        titleText.visibility = visibility
        resourceText.visibility = visibility
        descriptionText.visibility = visibility
    }

    private fun showStatusFields(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        moreText.visibility = visibility
        statusMessage.visibility = visibility
        statusProgress.visibility = visibility
    }
}
