/*
 * Error screen whose back arrow returns to the prayer lists; it holds no data, so its change,
 * refresh and save hooks do nothing.
 */
package com.solvolio.commonlogos.prayers.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.solvolio.commonlogos.R

class ErrorFragment : BaseFragment() {
    companion object {
        fun newInstance(): ErrorFragment = ErrorFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.prayers2_error, container, false)

    override fun initializeToolbar(toolbar: Toolbar) {
        showHomeAsUp(true, { goToPreviousScreen() })
        toolbar.title = getString(R.string.error)
    }

    override fun changeObserver(prayerListId: String, prayerId: String?) {}

    override fun refresh() {}
    override fun saveChanges() {}

    private fun goToPreviousScreen() {
        // This goes back to the lists screen, not the one that failed, and uses the default
        // updateSettings of true.
        showScreen(PrayersScreenType.PRAYER_LISTS)
    }
}
