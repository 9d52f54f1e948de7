package com.solvolio.commonlogos.readingplan.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The group a new reading plan is shared with; a null groupId means reading alone.
 */
@Parcelize
data class SharingGroup(
    val groupId: Int? = null,
    val groupName: String? = null
) : Parcelable
