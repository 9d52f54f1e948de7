/*
 * Parcelable value bundling a reading plan id, its title and a resource id.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class NewReadingPlanResult(
    val readingPlanId: String,
    val readingPlanTitle: String,
    val resourceId: String,
) : Parcelable
