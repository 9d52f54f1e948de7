/*
 * Snapshot listener that exposes the worksheet section it was built with as section, and on each
 * onSnapshot call puts the delivered bitmap into the given image view.
 */
package com.solvolio.workspace

import android.graphics.Bitmap
import android.widget.ImageView
import com.solvolio.workspace.model.WorksheetSection

class WorksheetSnapshotListener(private val worksheetSection: WorksheetSection,
                                private val image: ImageView) : WorkspaceSnapshotManager.SnapshotListener {
    override val section: WorksheetSection
        get() = this.worksheetSection

    override fun onSnapshot(bitmap: Bitmap) {
        image.setImageBitmap(bitmap)
    }
}
