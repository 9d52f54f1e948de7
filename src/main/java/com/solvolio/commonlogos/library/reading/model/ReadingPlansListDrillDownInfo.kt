/*
 * Drill-down row model: a title, a drawable resource id and the action run when the row is tapped.
 */
package com.solvolio.commonlogos.library.reading.model

import androidx.annotation.DrawableRes

class ReadingPlansListDrillDownInfo (
  val title: String,
  @DrawableRes val resId: Int,
  val mainAction: () -> Unit
): IReadingPlansListItemInfo
