/*
 * Records the id of the last used workspace in default shared preferences, using commit so the
 * write finishes before returning.
 */
package com.solvolio.workspace.model

import androidx.preference.PreferenceManager

import com.solvolio.utility.android.ApplicationUtility

internal fun saveLastWorkspacePreferenceTask
    (
    workspaceId: String
) {
    val preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
    preferences.edit().putString("Mobile/Workspace/LastUsed", workspaceId).commit()
}
