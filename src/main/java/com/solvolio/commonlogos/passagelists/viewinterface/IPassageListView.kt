/*
 * Display operations a passage list screen offers to the code that controls it: setting the list
 * mode, the title, translation and count texts, attaching or clearing the adapter, showing
 * progress, a download dialog and message bars, and entering, counting and leaving select mode.
 * getContext may return null, so callers must check it.
 */
package com.solvolio.commonlogos.passagelists.viewinterface

import android.content.Context
import android.content.DialogInterface

import com.solvolio.commonlogos.passagelists.model.PassageData
import com.solvolio.commonlogos.passagelists.presenter.PassageListPresenter
import com.solvolio.commonlogos.passagelists.view.PassageListAdapter

interface IPassageListView {
    fun setListMode(mode: PassageListPresenter.PassageListMode)
    fun setDocumentTitle(title: String?)
    fun setTranslationTitle(translation: String)
    fun setPassagesCount(count: String?)
    fun setAdapter(adapter: PassageListAdapter?)
    fun showProgressBar(show: Boolean)
    fun showDownloadDialog(positiveListener: DialogInterface.OnClickListener)
    fun showMessagebar(title: CharSequence)
    fun getContext(): Context?
    fun enterSelectMode(passageData: PassageData?)
    fun setSelectedCount(count: Int)
    fun exitSelectMode()
    fun showTranslationSelector(resourceId: String?)
    fun goToScreen(worksheetIndex: Int, settings: String)
}
