/*
 * Declares what the scan results screen offers the code that drives it: its context and image
 * height, and calls to show the scanned image, passage count, list adapter and mode, progress and
 * navigation.
 */
package com.solvolio.referencescanner.viewinterface

import android.content.Context
import android.graphics.Bitmap
import com.solvolio.commonlogos.passagelists.presenter.PassageListPresenter
import com.solvolio.commonlogos.passagelists.view.PassageListAdapter

interface IReferenceScannerResultView {
    fun getContext(): Context
    val imageHeight: Float

    fun setPassagesCount(numReferences: Int)

    fun setImage(bitmap: Bitmap)

    fun goToScreen(worksheetIndex: Int, settings: String)

    fun setListMode(mode: PassageListPresenter.PassageListMode)

    fun setAdapter(adapter: PassageListAdapter)

    fun progressBarVisible(visible: Boolean)
}
