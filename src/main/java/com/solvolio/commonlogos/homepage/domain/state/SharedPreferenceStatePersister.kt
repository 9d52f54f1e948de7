/*
 * Stores each named value as a string in a private SharedPreferences file named by groupName,
 * which is looked up once at construction.
 */
package com.solvolio.commonlogos.homepage.domain.state

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.solvolio.utility.android.ApplicationUtility

/**
 * Implementation of IStatePersister that uses shared preferences to save state
 */
public class SharedPreferenceStatePersister(public val groupName: String) : IStatePersister {
    public val preferences: SharedPreferences = ApplicationUtility.getApplicationContext().getSharedPreferences(groupName, Context.MODE_PRIVATE)

    override fun save(name: String, value: String) {
        // commit() writes synchronously, so a get that follows returns the new value.
        preferences.edit().putString(name, value).commit()
    }

    override fun get(name: String): String? {
        // Returns null when nothing is stored under the name.
        return preferences.getString(name, null)
    }

    override fun reset(name: String) {
        // A warning is logged on every reset, whatever the name.
        Log.w(TAG, "Resetting Homepage state")
        preferences.edit().remove(name).commit()
    }

    public companion object {
        private const val TAG = "SharedPreferenceStatePersister"
    }
}
