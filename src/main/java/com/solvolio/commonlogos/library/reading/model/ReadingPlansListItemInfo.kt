/*
 * Row model for one reading plan: display text, cover resource, progress, group and the row's
 * actions.
 */
package com.solvolio.commonlogos.library.reading.model

import com.solvolio.architecture.group.GroupInfo
import com.solvolio.architecture.popup.PopupAction
import com.solvolio.digitallibrary.IResourceInfo

/**
 * Data-class equality covers every field, lambdas included, and those compare by reference.
 */
data class ReadingPlansListItemInfo (
  val planId: String,
  val readingPlanTitle: String,
  val resourceTitle: String?,
  val resourceInfo: IResourceInfo?,
  val due: Boolean,
  val completedDataText: String?,
  val group: GroupInfo?,
  val mainAction: () -> Unit,
  val secondaryAction: (() -> Unit)?,
  val popupActions: List<PopupAction>,
  val percentComplete: Int,
  val percentCompleteText: String,
): IReadingPlansListItemInfo
