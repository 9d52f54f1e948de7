/*
 * Operations the presenter calls on the document screen: toggling the hint and the list, setting
 * or clearing the adapter, showing the title, navigating and opening an edit dialog.
 */
package com.solvolio.commonlogos.clippings

import androidx.fragment.app.DialogFragment
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments

interface IClippingsDocumentView {
    fun showHintText(show: Boolean)
    fun showRecyclerView(show: Boolean)
    fun setAdapter(clippingsAdapter: ClippingsAdapter?)
    fun setDocumentTitle(title: String)
    fun goToScreen(panelArgs: ReadingFeatureArguments)
    fun openEditDialog(fragment: DialogFragment)
}
