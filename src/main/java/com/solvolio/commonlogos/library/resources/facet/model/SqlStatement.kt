/*
 * Holds a column string and a where string, both empty by default. They are written to a Parcel as
 * two strings and read back in the same order.
 */
package com.solvolio.commonlogos.library.resources.facet.model

import android.os.Parcel
import android.os.Parcelable

data class SqlStatement(val column: String = "", val where: String = "") : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(column)
        out.writeString(where)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SqlStatement> {
        /**
         * Both reads use !!, so a null string in the parcel throws; writeToParcel writes only
         * these two non-null fields.
         */
        override fun createFromParcel(parcel: Parcel): SqlStatement {
            return SqlStatement(
                parcel.readString()!!,
                parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<SqlStatement?> {
            return arrayOfNulls(size)
        }
    }
}
