/*
 * A (Boolean) -> Unit that passes its argument on to ReportsFragment.showProgressBar. It holds the
 * fragment for as long as the callback itself is held.
 */
package com.solvolio.commonlogos.reports

/**
 * Shows or hides the fragment's progress bar while a passage list is saved.
 */
internal class SaveAsPassageListCallback(private val fragment: ReportsFragment) : (Boolean) -> Unit {
    override fun invoke(show: Boolean) = fragment.showProgressBar(show)
}
