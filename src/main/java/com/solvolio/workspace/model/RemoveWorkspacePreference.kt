/*
 * Removes one workspace entry from shared preferences, writing the change asynchronously through
 * apply.
 */
package com.solvolio.workspace.model

import android.content.SharedPreferences

internal fun deleteWorkspaceTask
    (
    preferences: SharedPreferences,
    workspaceKey: String
) {
    preferences.edit().remove(workspaceKey).apply()
}
