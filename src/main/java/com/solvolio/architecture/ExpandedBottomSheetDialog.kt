package com.solvolio.architecture

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
Create a BottomSheetDialog which by default is collapsed. This will force the dialog to be expanded
 */
open class ExpandedBottomSheetDialog(context: Context) : BottomSheetDialog(context) {
    override fun show() {
        super.show()
        // The sheet view only exists after super.show() has built the dialog.
        val bottomSheet = findViewById<View>(R.id.design_bottom_sheet)!!
        // Expanding is posted so it runs after the sheet has been laid out; setting the state
        // before layout may not take effect.
        bottomSheet.post {
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Use a translucent status bar and stop drawing the system bar backgrounds
        window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
    }
}
