/*
 * A single facet filter value: its category, id, label, the SQL filter it applies and the chip
 * text shown for it. It is written to and read back from a Parcel field by field.
 */
package com.solvolio.commonlogos.library.resources.facet.model

import android.os.Parcel
import android.os.Parcelable

import com.solvolio.architecture.facetfilter.viewinterface.IChipTerm
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.FacetCategoryType

data class FacetTerm (val categoryType: FacetCategoryType,
                      val id: String,
                      val label: String,
                      val resourceFilter: SqlStatement,
                      override val chipLabel: String = label,
                      override val chipCount: String? = null) : IChipTerm, Parcelable {

     /**
      * The field order here must match the read order in createFromParcel. The category is stored
      * by enum name, so renaming a constant breaks restoring parcels written before the rename.
      */
     override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(categoryType.name)
        out.writeString(id)
        out.writeString(label)
        resourceFilter.writeToParcel(out, flags)
        out.writeString(chipLabel)
        out.writeString(chipCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FacetTerm> {
        /**
         * Every field except chipCount is read with !!, so only chipCount may be null. valueOf
         * throws if the stored name matches no constant.
         */
        override fun createFromParcel(parcel: Parcel): FacetTerm {
            return FacetTerm(
                FacetCategoryType.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readString()!!,
                SqlStatement.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readString())
        }

        override fun newArray(size: Int): Array<FacetTerm?> {
            return arrayOfNulls(size)
        }
    }
}
