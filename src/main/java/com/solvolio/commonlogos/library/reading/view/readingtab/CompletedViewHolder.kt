/*
 * Holds the views of a completed-plan row: linkWith captures them from a binding and tags the root
 * with this holder, then bind fills them from a plan model and wires the row and kebab taps.
 * linkWith must run before bind, because the view fields are lateinit and throw if read unset.
 */
package com.solvolio.commonlogos.library.reading.view.readingtab

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.popup.PopupMenu
import com.solvolio.commonlogos.CoverImageView
import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlansListItemCompleteBinding
import com.solvolio.commonlogos.library.reading.model.ReadingPlansListItemInfo

class CompletedViewHolder: CoroutineScopeBase()
{
  private lateinit var readingPlanTitleText: TextView
  private lateinit var kebabMenu: ImageView
  private lateinit var coverImageView: CoverImageView

  private lateinit var container : View

  fun linkWith(binding: ReadingPlanReadingPlansListItemCompleteBinding)
  {
    this.container = binding.root
    // Tagging the root lets code holding only the row view get this holder back.
    binding.root.tag = this

    coverImageView = binding.coverImage
    readingPlanTitleText = binding.readingPlanTitle
    kebabMenu = binding.kebabMenu
  }

  fun bind(plan: ReadingPlansListItemInfo)
  {
    readingPlanTitleText.text = plan.readingPlanTitle
    coverImageView.setResourceAsync(plan.resourceInfo)
    container.setOnClickListener {
      plan.mainAction.invoke()
    }

    val popupMenu = PopupMenu(plan.popupActions, kebabMenu.context)
    popupMenu.showOnClicked(kebabMenu)
    // The kebab icon is hidden when the plan has no popup actions, though the menu is still
    // created and attached.
    kebabMenu.visibility = if (plan.popupActions.isNotEmpty()) View.VISIBLE else View.GONE
  }
}
