package com.solvolio.commonlogos.resourcecollections

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.common.base.Preconditions
import com.google.common.collect.ImmutableList
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.ApplicationUtility

import java.io.Closeable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds the user's collection list and default collection, refreshing on local broadcasts until
 * closed.
 */
class ResourceCollectionListClient
/**
 * @param m_preferences application preferences for storing the default collection
 * @param defaultCollectionKey preferences key for the default collection
 */
(
        private val m_preferences: SharedPreferences, private val defaultCollectionKey: String) : CoroutineScopeBase(), Closeable {

    /** Callbacks for changes to the collections list and the default collection  */
    interface OnChangedCallback {
        fun onCollectionsUpdated()

        fun onDefaultCollectionChanged(defaultInfo: ResourceCollectionInfo)
    }

    private var m_dialog: Dialog? = null

    /** The list of collections. `null` if it has not been loaded yet.  */
    private var m_collections: List<ResourceCollectionInfo>? = null

    /** Listeners to be notified of changes in the collections list  */
    private val m_changeListeners = ArrayList<OnChangedCallback>()

    /** The default collection entry, or null if not yet loaded  */
    private var m_selectedInfo: ResourceCollectionInfo? = null

    private var m_loadingCollections = false

    /** Receive changes from LocalBroadcast  */
    private val m_receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The action string must match the one used in the filter registered at construction,
            // or reloads are missed.
            if ("ResourceCollectionsManager.ResourceCollectionsChanged" == intent.action) {
                loadCollections()
            }
        }
    }

    val isCollectionsPickerShowing: Boolean
        get() = m_dialog != null


    init {
        val filter = IntentFilter("ResourceCollectionsManager.ResourceCollectionsChanged")
        // Registered on construction; close must be called to unregister, or the receiver outlives
        // this client.
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).registerReceiver(m_receiver, filter)
    }

    /**
     * Gets the default collection preference.
     * Collections must be initialized.
     */
    fun getDefaultCollectionsEntry(): ResourceCollectionInfo {
        Preconditions.checkState(isInitialized)

        // The default is resolved lazily once, then cached until the user picks another.
        var ret = m_selectedInfo
        if (ret == null) {
            val bestId = m_preferences.getString(defaultCollectionKey, ResourceCollectionInfo.TOP_BIBLES.bestId)!!
            ret = findCollectionInfoById(bestId)
            // A saved id that no longer matches any loaded collection falls back to top bibles.
            if (ret == null)
                ret = ResourceCollectionInfo.TOP_BIBLES

            m_selectedInfo = ret
        }
        return ret!!
    }

    /** Sets the collections list and notifies listeners  */
    internal fun setCollections(collectionsList: List<ResourceCollectionInfo>) {
        // Listeners fire only when the new list differs by equality, so reloading an identical
        // list notifies no one.
        if (m_collections != collectionsList) {
            m_collections = collectionsList
            for (listener in m_changeListeners) {
                listener.onCollectionsUpdated()
            }
        }
    }

    override fun close() {
        hideCollectionsPicker()

        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).unregisterReceiver(m_receiver)
    }

    /**
     * Adds a change listener so that the receiver can be notified when the list changes.
     * @param changeListener
     */
    fun addChangedCallback(changeListener: OnChangedCallback) {
        // Additions and removals lock the list, but notification loops iterate it without the
        // lock.
        synchronized(m_changeListeners) { m_changeListeners.add(changeListener) }
    }

    /** @param changeListener Change listener to stop receiving updates for
     */
    fun removeChangedCallback(changeListener: OnChangedCallback) {
        synchronized(m_changeListeners) {
            if (!m_changeListeners.remove(changeListener)) {
                Log.w(TAG, "Failed to find change listener to remove")
            }
        }
    }

    /**
     * Show the collections picker.
     * The collections list must be available.
     */
    fun showCollectionsPicker(context: Context) {
        // Checking this may start a load; the picker still refuses to open until a nonempty list
        // has arrived.
        Preconditions.checkState(hasCollections())

        hideCollectionsPicker()

        // Top bibles always sits first, ahead of the loaded collections.
        val allCollections = ImmutableList.builder<ResourceCollectionInfo>()
                .add(ResourceCollectionInfo.TOP_BIBLES)
                .addAll(m_collections ?: emptyList())
                .build()

        val defaultCollection = getDefaultCollectionsEntry()
        val names = arrayOfNulls<String>(allCollections.size)
        var i = 0
        while (i < allCollections.size) {
            names[i] = allCollections[i].title
            i++
        }
        // Yields -1 if the default is not among the entries, which shows the list with nothing
        // checked.
        val selection = allCollections.indexOf(defaultCollection)
        m_dialog = AlertDialog.Builder(context)
                .setTitle(R.string.resource_collections)
                .setSingleChoiceItems(names, selection) { dialog, which -> // User is setting the default.
                    setDefaultCollectionInfo(allCollections[which])
                }
                .show()
    }

    /**
     * Hide the collections picker if it is showing.
     */
    fun hideCollectionsPicker() {
        val dialog = m_dialog
        if (dialog != null) {
            // Dismisses the dialog and drops the reference, so a new picker can be built on the
            // next show. A picker whose activity was destroyed has already lost its window, and
            // dismissing it then would throw.
            if (dialog.window?.decorView?.isAttachedToWindow == true) {
                dialog.dismiss()
            }
            m_dialog = null
        }
    }

    /** `true` if the client is initialized.  */
    val isInitialized: Boolean
        get() = m_collections != null

    /** Whether there is at least one collection available.  */
    fun hasCollections(): Boolean {
        // Starts a background load at most once while one is in flight; the result arrives later,
        // so this call may still return false.
        if (m_collections == null && !m_loadingCollections) {
            loadCollections()
        }

        return !(m_collections == null || m_collections!!.isEmpty())
    }

    /**
     * Set the default collections preference.
     * The user has selected the default resource from the list. Use that as the default collection.
     * @param info the default collection info
     */
    private fun setDefaultCollectionInfo(info: ResourceCollectionInfo) {
        // Ids are compared rather than objects, so choosing the current default again neither
        // saves nor notifies.
        if (info.bestId != getDefaultCollectionsEntry().bestId) {
            Log.d(TAG, "Setting default collections entry to " + info.name)

            m_selectedInfo = info

            // Save the change to preferences.
            m_preferences.edit().putString(defaultCollectionKey, info.bestId).apply()

            // Notify listeners
            for (listener in m_changeListeners) {
                listener.onDefaultCollectionChanged(info)
            }
        }
    }

    /** Find the entry in the current set of collections by id. May be top bibles.  */
    private fun findCollectionInfoById(id: String): ResourceCollectionInfo? {
        // Top bibles is matched first because it is not part of the loaded list.
        if (ResourceCollectionInfo.TOP_BIBLES.bestId == id) {
            return ResourceCollectionInfo.TOP_BIBLES
        }
        if (m_collections != null) {
            for (info in m_collections!!) {
                if (id == info.bestId) {
                    return info
                }
            }
        }
        return null
    }

    private fun loadCollections() {
        m_loadingCollections = true

        // The collections are fetched off the main thread, then applied and the loading flag
        // cleared on the main thread.
        launch(defaultErrorHandler) {
            val rclList = ResourceCollectionsManager.getInstance().userResourceCollections
            launch(Dispatchers.Main) {
                Log.d(TAG, "update collections")

                setCollections(rclList)

                m_loadingCollections = false
            }
        }
    }

    companion object {

        internal const val TAG = "CollectionsList"
    }
}
