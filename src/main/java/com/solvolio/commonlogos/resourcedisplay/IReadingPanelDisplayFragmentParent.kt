/*
 * Declares what a parent of a reading panel display fragment supplies, so the fragment can report
 * navigation and ask for changes to the action bar, title and inline search.
 */
package com.solvolio.commonlogos.resourcedisplay

import com.solvolio.commonlogos.HeaderFooterOptions

interface IReadingPanelDisplayFragmentParent {
    val parent: IResourcePanelDisplayParent
    val resourceHeaderFooterOptionsForPane: HeaderFooterOptions
    fun onResourceNavigated()
    /**
     * Defaults to false for any implementer that does not override it.
     */
    val isGloballyWorking: Boolean
        get() = false

    fun onResourcePanelDisplayOpened() {
    }

    fun updatePaneOptionsMenu() {}
    /**
     * The reference range may be null.
     */
    fun showInlineSearch(totalHits: String, contextualizationKind: String, referenceRange: String?) {}
    /**
     * Defaults to 0f when an implementer does not override it.
     */
    val actionBarHeight: Float
        get() = 0f

    fun requestHideShowActionBar(hidden: Boolean) {}
    fun requestHideShowActionBarActions() {}
    fun setSubtitle(subtitle: String?) {}
    fun setTitle(fullTitle: String?, shortTitle: String?) {}
    /**
     * Like parent, the pane header options and onResourceNavigated, this has no default and must
     * be implemented.
     */
    fun makePendingRequest(
        args: ResourcePanelArguments?
    )
}
