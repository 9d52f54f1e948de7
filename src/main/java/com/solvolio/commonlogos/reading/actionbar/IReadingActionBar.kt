package com.solvolio.commonlogos.reading.actionbar

import android.view.View

/**
 * Implementations own the edit text; its behaviour is driven by the listener set here.
 */
interface IReadingActionBar {
    /**
     * Set the listener for edit text events in the action bar
     * @see [IReadingActionBarEditTextListener]
     */
    fun setActionBarEditTextListener(listener: IReadingActionBarEditTextListener?)

    /**
     * Set the subtitle of the reading action bar
     */
    fun setSubtitle(subtitle: String?)

    /**
     * Set the navigation icon of the reading action bar (the up icon)
     */
    fun setNavigationIcon(imageResourceId: Int, listener: View.OnClickListener)
}
