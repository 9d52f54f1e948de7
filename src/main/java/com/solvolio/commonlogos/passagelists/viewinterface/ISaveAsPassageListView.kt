/*
 * Display operations that show passage list references in a bottom sheet, along with messages and
 * a progress bar.
 */
package com.solvolio.commonlogos.passagelists.viewinterface

import com.lansavio.passagelistsapi.models.PassageListItemDto

interface ISaveAsPassageListView {
    fun showBottomSheetDialog(references: List<PassageListItemDto>)
    fun showMessageBar(message: CharSequence)
    fun progressBarVisible(visible : Boolean)
}
