/*
 * Contract for a parent fragment that supplies shared VisualCopyData and its Toolbar, and moves
 * between media item and media list.
 */
package com.solvolio.commonlogos.visualcopy.viewinterface

import androidx.appcompat.widget.Toolbar
import com.solvolio.commonlogos.visualcopy.model.VisualCopyData

interface IVisualCopyParentFragment {
    fun getData(): VisualCopyData

    fun goToMediaItem()

    fun goToMediaList()

    fun goBack()

    fun getToolbar(): Toolbar
}
