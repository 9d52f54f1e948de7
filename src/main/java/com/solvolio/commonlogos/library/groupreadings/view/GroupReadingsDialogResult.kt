/*
 * Carries the reading plan chosen in the group readings dialog as a Parcelable, so it can travel
 * in a Bundle or Intent. writeToParcel and CREATOR must handle the same three fields in the same
 * order.
 */
package com.solvolio.commonlogos.library.groupreadings.view

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable value to capture data from GroupReadingsDialog choice.
 */
data class GroupReadingsDialogResult(val readingPlanId: String, val readingPlanTitle: String,
        val ownsReadingPlanResource: Boolean) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The fields are written as id, then title, then the flag as an int (1 or 0), and
     * createFromParcel reads them back in that order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(readingPlanId)
        dest.writeString(readingPlanTitle)
        dest.writeInt(if (ownsReadingPlanResource) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GroupReadingsDialogResult?> =
                object : Parcelable.Creator<GroupReadingsDialogResult?> {
                    override fun createFromParcel(source: Parcel): GroupReadingsDialogResult {
                        return GroupReadingsDialogResult(
                                source.readString()!!, source.readString()!!, source.readInt() != 0)
                    }

                    override fun newArray(size: Int): Array<GroupReadingsDialogResult?> {
                        return arrayOfNulls(size)
                    }
                }
    }
}
