/*
 * Resolves two color resources into ints once, when this object is first accessed, so the
 * application context must already be available by then.
 */
package com.solvolio.notes.view

import androidx.core.content.ContextCompat
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.ApplicationUtility

object Constants {
    val ICON_COLOR: Int = ContextCompat.getColor(
        ApplicationUtility.getApplicationContext(),
        R.color.editor_item_icon_tint_color
    )
    val CHECKMARK_COLOR: Int = ContextCompat.getColor(
        ApplicationUtility.getApplicationContext(),
        R.color.notes_checkmark_color
    )
}
