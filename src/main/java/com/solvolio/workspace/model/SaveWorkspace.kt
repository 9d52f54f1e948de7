/*
 * Serializes a workspace to JSON and stores it in default shared preferences under a key built
 * from its id, committing so the write is finished on return.
 */
package com.solvolio.workspace.model

import androidx.preference.PreferenceManager

import com.solvolio.utility.JsonUtility
import com.solvolio.utility.android.ApplicationUtility

internal fun saveWorkspaceTask
    (
    workspace: Workspace
) {
    val preferenceKey = WorkspaceManager.createPreferenceKey(workspace.id)
    val workspaceJsonData = JsonUtility.toJson(workspace)

    val preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
    preferences.edit().putString(preferenceKey, workspaceJsonData).commit()
}
