/*
 * Describes the workspace as a navigation screen that can travel through a Parcel. It sits at
 * content level, is kept alive, and removes other history entries with the same tag. It builds a
 * WorkspaceFragment when shown. The optional worksheet is carried as JSON text.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.Screen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import com.solvolio.navigation.ScreenLevel
import com.solvolio.navigation.ScreenRetentionPolicy
import com.solvolio.utility.JsonUtility
import com.solvolio.workspace.model.Worksheet

class WorkspaceScreen(val newWorksheet: Worksheet? = null): FragmentScreen(), Parcelable {
    override val name = "WorkspaceScreen"
    override val historyTag = "WorkspaceScreen"
    override val historyTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG

    override val level: ScreenLevel
        get() = ScreenLevel.CONTENT

    override val retentionPolicy: ScreenRetentionPolicy
        get() = ScreenRetentionPolicy.KEEP_ALIVE

    override fun createFragment(): Fragment {
        return WorkspaceFragment()
    }

    /**
     * A new WorkspaceEditorScreen is returned on every read.
     */
    override val dependency: Screen
        get() = WorkspaceEditorScreen()

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A missing worksheet is written as an empty string, which createFromParcel reads back as
     * null. Any other value is JSON that JsonUtility must turn back into a Worksheet.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(
            if (newWorksheet != null)
                JsonUtility.toJson(newWorksheet)
            else
                ""
        )
    }

    companion object CREATOR : Parcelable.Creator<WorkspaceScreen> {
        override fun createFromParcel(parcel: Parcel): WorkspaceScreen {
            val newWorksheetJson = parcel.readString()
            val newWorksheet =
                if (newWorksheetJson != "")
                    JsonUtility.fromJson(newWorksheetJson, Worksheet::class.java)
                else
                    null
            return WorkspaceScreen(newWorksheet)
        }

        override fun newArray(size: Int): Array<WorkspaceScreen?> {
            return arrayOfNulls(size)
        }
    }

}
