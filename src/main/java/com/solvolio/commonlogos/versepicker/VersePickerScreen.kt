/*
 * Describes a navigation screen for picking a verse and hands four values to VersePickerFragment:
 * a table-of-contents flag, a resource id, a section id and an optional reference filter. The
 * resource id is normalized at construction. All four values are written to a Parcel and read back
 * in the same order through the primary constructor.
 */
package com.solvolio.commonlogos.versepicker

import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.solvolio.commonlogos.LogosUriUtility
import com.solvolio.commonlogos.versepicker.view.VersePickerFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class VersePickerScreen(
    private val showTableOfContents: Boolean = false,
    var resourceId: String = "",
    val sectionId: String = "",
    private val referenceFilter: String? = null
) : FragmentScreen() {
    override val name: String = "VersePickerScreen"
    override val historyTag: String = name
    override val historyTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG

    /**
     * An empty id is left as it is. Because createFromParcel also goes through this constructor, a
     * restored id is normalized again.
     */
    init {
        // Normalize the resource id by round-tripping it through a logosres URI
        if (resourceId.isNotEmpty()) {
            val resUri = LogosUriUtility.createLogosResUri(resourceId)
            resourceId = LogosUriUtility.getLogosResResourceId(resUri)
        }
    }

    public override fun createFragment(): Fragment {
        return VersePickerFragment().newInstance(showTableOfContents, resourceId, sectionId,referenceFilter)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with (out) {
            // The Boolean is stored as 1 or 0, and createFromParcel treats any nonzero int as
            // true.
            writeInt(if (showTableOfContents) 1 else 0)
            writeString(resourceId)
            writeString(sectionId)
            writeString(referenceFilter)
        }
    }

    companion object CREATOR : Parcelable.Creator<VersePickerScreen> {
        /**
         * resourceId and sectionId are non-null properties, so they are always written as strings,
         * and the !! reads rely on that. Only referenceFilter can come back null.
         */
        override fun createFromParcel(parcel: Parcel): VersePickerScreen =
            VersePickerScreen(
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString())

        override fun newArray(size: Int): Array<VersePickerScreen?> {
            return arrayOfNulls(size)
        }
    }

    constructor(showTableOfContents: Boolean, resourceId: String, sectionId: String)
            : this(showTableOfContents, resourceId, sectionId, null)
}
