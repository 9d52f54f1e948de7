package com.solvolio.commonlogos.reading.actionbar

/**
 * Display side of the omnibox; the presenter decides content and calls these.
 */
interface IOmniboxView {    
    /**
     * Set the text in the omnibox EditText field
     */
    fun setOmniBoxText(text: String)

    /**
     * Update the omnibox list with the given [items]
     */
    fun updateOmniboxItems(items: List<OmniboxListItem>)

    /**
     * Append the given [items] to the omnibox list
     */
    fun appendOmniboxItems(items: List<OmniboxListItem>)

    /**
     * Close the omnibox
     */
    fun closeOmniBox()

    /**
     * Show or hide the progress bar
     */
    fun showProgressBar(visible: Boolean)

    /**
     * Drill down to a list of descendants of a given [parentItem] 
     */
    fun drillDown(parentItem: OmniboxDrillDownActionListItem)
}
