/*
 * Drives the library selection bottom bar: it shows or hides the bar's root, writes the
 * selected-count text, and forwards kebab-menu taps to the presenter.
 */
package com.solvolio.commonlogos.library.resources.view

import android.view.View

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.databinding.FragmentLibrarySelectBottomBarBinding
import com.solvolio.commonlogos.library.resources.presenter.LibrarySelectionPresenter

class SelectBottomView(private val selectBottomBarBinding: FragmentLibrarySelectBottomBarBinding) {
    private val textView = selectBottomBarBinding.text
    private val kebabMenu = selectBottomBarBinding.kebabMenu

    /**
     * Must be assigned before the first kebab tap, because the listener set in init reads it only
     * when clicked.
     */
    lateinit var presenter: LibrarySelectionPresenter

    init {
        kebabMenu.setOnClickListener { presenter.onKebabMenuRequested() }
    }

    fun show(isShow: Boolean) {
        selectBottomBarBinding.root.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun setMessage(count: Int) {
        textView.text = getString(R.string.library_selected_count, count)
    }
}
