/*
 * Keeps named workspace layouts as entries in the shared preferences manager, each stored under a
 * fixed key prefix plus the layout id. When the object is first accessed, it moves workspace
 * entries from the default local preferences into that store and upgrades them along the way.
 * Reads go through savedLayouts, which writes back any layout that its upgrade changed. Rename,
 * save and update each build a Workspace and store it with saveLayout. Copies made by
 * copyWithNewIds drop pending worksheets and give every worksheet and section a fresh id.
 */
package com.solvolio.workspace.model

import android.util.Log
import androidx.preference.PreferenceManager
import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.PreferencesManager
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.android.ApplicationUtility

object WorkspaceLayoutsManager {

    private const val LOG_TAG = "WorkspaceLayoutsManager"

    private const val WORKSPACE_LAYOUTS_PREFIX = "Mobile/Layouts/Android/"

    /**
     * The cast is unchecked, so a manager of another type throws ClassCastException while the
     * object initializes.
     */
    private val sharedPreferences =
            LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext()) as PreferencesManager

    init {
        // Move layouts saved in the local preferences into the shared preferences
        val currentContext = ApplicationUtility.getApplicationContext()
        val localPreferences =
                PreferenceManager.getDefaultSharedPreferences(currentContext)
        // Takes every local entry under the workspace prefix except the LastUsed key. The result
        // is a separate map, so removing entries inside the loop doesn't change what is being
        // iterated.
        val localPreferenceKeyToValue =
                localPreferences.all
                        .filterKeys {
                            it.startsWith("Mobile/Workspace/") &&
                                    it != "Mobile/Workspace/LastUsed"
                        }
                        .toMap()

        for (localPreference in localPreferenceKeyToValue) {
            try {
                // For example, "Mobile/Workspace/abc" gives the id "abc", which is stored again as
                // "Mobile/Layouts/Android/abc".
                val workspaceId = localPreference.key.replace("Mobile/Workspace/", "")
                // Values that are not strings, and JSON that doesn't yield a Workspace, are
                // skipped and stay in local preferences.
                val workspaceJson = localPreference.value as? String ?: continue
                val workspace = JsonUtility.fromJson(workspaceJson, Workspace::class.java)
                        ?: continue
                // Untitled workspaces are not migrated and remain local.
                if (workspace.title.isBlank()) {
                    continue
                }
                Log.i(LOG_TAG, "Migrating layout $workspaceId from local to shared preference")
                workspace.upgradeIfNecessary()
                // The local entry is removed only after the shared copy is written, so a failure in
                // setPreference keeps the layout in local preferences to be retried on next startup.
                sharedPreferences.setPreference(createPreferenceKey(workspaceId), workspace)
                localPreferences.edit().remove(localPreference.key).apply()
            } catch(exception: Exception) {
                Log.e(LOG_TAG, "Failed to read workspace ${localPreference.key} from local preference", exception)
            }
        }
    }

    fun savedLayouts(): List<Workspace> {

        Log.i(LOG_TAG, "Loading layouts from shared preferences")

        try {
            val layouts =  sharedPreferences
                    .getPreferencesByPrefix(WORKSPACE_LAYOUTS_PREFIX, Workspace::class.java)
                    .values

            // Save this after deserialization for any upgrades to take effect
            layouts
                    .filter { it.upgradeIfNecessary() }
                    .forEach { layout ->
                        Log.i(LOG_TAG, "Save layout ${layout.id} after upgrading")
                        saveLayout(layout)
                    }

            return layouts.toList()
        }
        catch (exception: Exception) {
            Log.e(LOG_TAG, "Failed to load layouts", exception)
            return listOf()
        }
    }

    fun renameLayout(workspaceId: String, newWorkspaceTitle: String) {
        // Throws NoSuchElementException if no saved layout has this id. Unlike getLayout, it
        // doesn't fall back to saved workspaces.
        val workspace = savedLayouts().first { it.id == workspaceId }
        // Keeping the same id makes the write replace the existing entry. Pending worksheets are
        // dropped, but the remaining worksheets keep their ids.
        val updatedWorkspace =
                Workspace(
                        workspaceId,
                        newWorkspaceTitle,
                        workspace.selectedIndex,
                        workspace.worksheets.filter { !it.isPending },
                        workspace.lastAccessed)
        updatedWorkspace.setLastAccessed()
        saveLayout(updatedWorkspace)
    }

    fun saveWorkspaceAsLayout(workspace: Workspace, named: String) {
        val workspaceWithNewIds =
                copyWithNewIds(workspace, name = named)
        workspaceWithNewIds.setLastAccessed()
        saveLayout(workspaceWithNewIds)
    }

    fun updateLayoutFromWorkspace(id: String, workspace: Workspace) {

        // getLayout can return a saved workspace, in which case this creates a layout entry under
        // that workspace's id.
        val originalLayout = getLayout(id)
        val workspaceWithNewIds =
                copyWithNewIds(workspace, name = originalLayout.title, id = originalLayout.id)
        workspaceWithNewIds.setLastAccessed()
        saveLayout(workspaceWithNewIds)
    }

    fun setCurrentWorkspaceFromLayout(id: String) {

        val layout = getLayout(id)
        // The timestamp is set before copying because the copy takes lastAccessed from the layout.
        // The stored layout itself is not re-saved.
        layout.setLastAccessed()
        val currentWorkspace =
                copyWithNewIds(layout, name = "")
        WorkspaceManager.openWorkspace(currentWorkspace)
    }

    fun getLayout(id: String): Workspace {
        // Throws if the id is found neither among layouts nor among saved workspaces.
        return savedLayouts().firstOrNull { it.id == id }
                ?: WorkspaceManager.savedWorkspaces().first { it.id == id }
    }

    private fun saveLayout(layout: Workspace) {
        sharedPreferences.setPreference(
                createPreferenceKey(layout.id),
                layout)
    }

    fun deleteLayout(id: String) {
        sharedPreferences.removePreference(createPreferenceKey(id))
    }

    /**
     * The id default is evaluated on each call, so every copy gets a new id unless one is passed
     * in.
     */
    private fun copyWithNewIds(
            layout: Workspace,
            id: String = WorkspaceManager.createId(),
            name: String = layout.title): Workspace {

        // Remove any unfinished worksheets and assign new IDs so that the source layout file
        // is never modified
        return Workspace(
                id,
                name,
                layout.selectedIndex,
                        layout.worksheets
                                .filter { !it.isPending }
                                .map { worksheet ->
                                    Worksheet(
                                            WorkspaceManager.createId(),
                                            worksheet.splitterPosition,
                                                    worksheet.sections.map {
                                                        // Each section keeps its settings and linkSet and
                                                        // receives only a new id.
                                                        WorksheetSection(
                                                                WorkspaceManager.createId(),
                                                                it.settings)
                                                                .apply { linkSet = it.linkSet }
                                                    })
                                },
                layout.lastAccessed)
    }

    private fun createPreferenceKey(layoutId: String) =
            "$WORKSPACE_LAYOUTS_PREFIX$layoutId"
}
