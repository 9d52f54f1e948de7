/*
 * Holds one factbook lookup result and lets it pass between Android components as a Parcelable.
 */
package com.solvolio.commonlogos.wordlookup.model

import android.os.Parcel
import android.os.Parcelable

data class FactbookData(
        val lookupText: String,
        val uavReference: String,
        val title: String,
        val subtitle: String,
        val iconId: Int,
        val description: String?,
        val keyArticle: String?
) : Parcelable {
    /**
     * Fields are written in a fixed order that createFromParcel must read back in exactly the same
     * sequence. The two nullable strings may be written as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lookupText)
        parcel.writeString(uavReference)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeInt(iconId)
        parcel.writeString(description)
        parcel.writeString(keyArticle)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FactbookData> {
        override fun createFromParcel(parcel: Parcel): FactbookData {
            // The first four strings are asserted non-null, so a parcel with null in any of them
            // throws here. description and keyArticle may come back null.
            return FactbookData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<FactbookData?> {
            return arrayOfNulls(size)
        }
    }
}
