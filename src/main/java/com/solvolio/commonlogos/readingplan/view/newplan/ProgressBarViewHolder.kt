/*
 * Bare view holder wrapping the progress bar row; it binds no data.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ProgressBarViewHolder(
    view: View,
    ) : RecyclerView.ViewHolder(view)
