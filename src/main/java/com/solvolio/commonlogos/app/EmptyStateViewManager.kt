/*
 * Fills in and toggles an empty-state panel inside a parent view. The constructor finds the
 * panel's views by fixed ids and sets the image, texts and click listener once. show later changes
 * only the panel's visibility.
 */
package com.solvolio.commonlogos.app

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.ContextUtility

class EmptyStateViewManager(
    parent: View,
    imageId: Int,
    titleId: Int,
    descriptionId: Int,
    startButtonId: Int,
    startListener: View.OnClickListener
) {

    /**
     * parent must contain all five ids; a missing one fails here, because these fields are
     * non-null.
     */
    private val layout: View = parent.findViewById(R.id.empty_state_layout)
    private val image: ImageView = parent.findViewById(R.id.empty_state_image)
    private val title: TextView = parent.findViewById(R.id.empty_state_title)
    private val description: TextView = parent.findViewById(R.id.empty_state_description)
    private val startButton: TextView = parent.findViewById(R.id.empty_state_start_button)

    init {
        image.setImageDrawable(
            ContextUtility.obtainStyledDrawable(parent.context, imageId))
        title.setText(titleId)
        description.setText(descriptionId)
        startButton.setText(startButtonId)
        // The listener is set on the whole layout, so a tap anywhere in the panel triggers it, not
        // only a tap on the button.
        layout.setOnClickListener(startListener)
    }

    fun show(visible: Boolean) {
        // Posting queues the change on the view's message queue, so show may be called from any
        // thread, and the last posted call wins.
        layout.post {
            layout.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
