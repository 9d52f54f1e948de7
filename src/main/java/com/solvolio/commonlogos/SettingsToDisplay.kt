/*
 * Carries four flags that choose which display settings to show, so they can be passed between
 * Android components as a Parcelable.
 */
package com.solvolio.commonlogos

import android.os.Parcel
import android.os.Parcelable

data class SettingsToDisplay(
    val theme: Boolean = false,
    val textScale: Boolean  = false,
    val primaryFont: Boolean  = false,
    val keepDisplayOn: Boolean  = false) : Parcelable
{
    override fun describeContents(): Int
    {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        // Each flag is written as an int, 1 for true and 0 for false, in this fixed order.
        // createFromParcel reads them back in the same order, so reordering either side would swap
        // flags.
        parcel.writeInt(if (theme) 1 else 0)
        parcel.writeInt(if (textScale) 1 else 0)
        parcel.writeInt(if (primaryFont) 1 else 0)
        parcel.writeInt(if (keepDisplayOn) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<SettingsToDisplay>
    {
        override fun createFromParcel(parcel: Parcel): SettingsToDisplay
        {
            return SettingsToDisplay(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<SettingsToDisplay?>
        {
            return arrayOfNulls(size)
        }
    }
}
