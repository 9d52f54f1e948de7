/*
 * Describes the workspace editor as a navigation screen that holds newly created worksheets,
 * creates the editor fragment and carries those worksheets through a Parcel as a single JSON
 * string. writeToParcel serializes newWorksheets with JsonUtility, and CREATOR.createFromParcel
 * reads that string back with a list type reference before rebuilding the screen through the list
 * constructor. The status bar colour attribute is chosen when the screen is built, from the
 * current orientation and display size.
 */
package com.solvolio.workspace

import android.content.res.Configuration
import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.fasterxml.jackson.core.type.TypeReference
import com.solvolio.commonlogos.R
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import com.solvolio.navigation.ScreenLevel
import com.solvolio.navigation.ScreenRetentionPolicy
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.Worksheet

class WorkspaceEditorScreen() : FragmentScreen() {

    override val name = "WorkspaceEditorScreen"

    override val historyTag = "WorkspaceEditorScreen"
    override val historyTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG

    val newWorksheets = ArrayList<Worksheet>()

    /**
     * Evaluated once when the screen is constructed, so a later rotation does not change the value
     * this instance holds; the phone-landscape attribute is used only when the orientation is
     * landscape and the display is small.
     */
    override val statusBarColor: Int =
            if (ApplicationUtility.getApplicationContext().resources.configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE &&
                ApplicationUtility.isSmallDisplay()) {
                R.attr.workspaceEditorStatusBarColorPhoneLandscape
            } else {
                R.attr.workspaceEditorStatusBarColor
            }

    override val level: ScreenLevel
        get() = ScreenLevel.BELOW_CONTENT

    override val retentionPolicy: ScreenRetentionPolicy
        get() = ScreenRetentionPolicy.KEEP_ALIVE

    /** Instantiates the screen, specifying a newly created worksheet to be incorporated into it. */
    constructor(newWorksheet: Worksheet) : this() {
        newWorksheets.add(newWorksheet)
    }

    /**
     * Instantiates the screen, specifying newly created worksheets to be incorporated into it.
     */
    constructor(newWorksheets: List<Worksheet>) : this() {
        this.newWorksheets.addAll(newWorksheets)
    }

    override fun createFragment(): Fragment {
        return WorkspaceEditorFragment()
    }

    // Parcelable implementation.
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The whole list goes into one string, so createFromParcel must read exactly one string
        // back for the two sides to stay in step.
        val worksheetsJson = JsonUtility.toJson(newWorksheets)
        parcel.writeString(worksheetsJson)
    }

    companion object CREATOR : Parcelable.Creator<WorkspaceEditorScreen> {

        /**
         * Built once for the companion so Jackson deserializes into List<Worksheet> with its
         * element type kept, which a plain class literal would erase.
         */
        private val typeReference = object : TypeReference<List<Worksheet>>() {}

        override fun createFromParcel(parcel: Parcel): WorkspaceEditorScreen {
            val worksheetsJson = parcel.readString()
            var worksheets: List<Worksheet> = ArrayList()
            if (worksheetsJson != "") {
                worksheets = JsonUtility.fromJson(worksheetsJson, typeReference)
            }
            return WorkspaceEditorScreen(worksheets)
        }

        override fun newArray(size: Int): Array<WorkspaceEditorScreen?> {
            return arrayOfNulls(size)
        }
    }
}
