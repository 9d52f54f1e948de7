/*
 * Drill-down row holder: linkWith captures the binding's views and tags the root with this holder;
 * bind, which must come after, sets the title and icon and runs the row's action on tap.
 */
package com.solvolio.commonlogos.library.reading.view.readingtab

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlansListDrillDownBinding
import com.solvolio.commonlogos.library.reading.model.ReadingPlansListDrillDownInfo

class DrillDownViewHolder
{
  private lateinit var container : View
  private lateinit var title: TextView
  private lateinit var icon: ImageView

  fun linkWith(binding: ReadingPlanReadingPlansListDrillDownBinding)
  {
    this.container = binding.root
    binding.root.tag = this
    icon = binding.icon
    title = binding.readingPlanTitle
  }

  fun bind(info: ReadingPlansListDrillDownInfo)
  {
    title.text = info.title
    container.setOnClickListener {
      info.mainAction.invoke()
    }
    // resId must name a drawable, as the annotation on the model requires.
    icon.setImageResource(info.resId)
  }
}
