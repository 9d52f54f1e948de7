/*
 * Keeps one optional forced locale and hands it to two consumers: activities get a configuration
 * delta that carries the locale only when one is forced, and the .NET initializer receives it
 * after app start.
 */
package com.solvolio.commonlogos.app

import android.content.res.Configuration
import android.util.Log
import com.solvolio.dotnet.DotNetInitializer
import com.solvolio.utility.net.HttpUtility
import java.util.Locale

/** Holds an optional forced locale and applies it to activity configurations and the .NET layer. */
object LocaleManager {
    private val TAG = "LocaleManager"

    private var forcedLocale: Locale? = null

    @JvmStatic
    val isForcedLocale: Boolean
        get() = forcedLocale != null

    @JvmStatic
    fun createActivityLocaleConfigurationDelta(): Configuration {
        Log.d(TAG, "updateConfigurationIfForcedLanguage Locale:" + Locale.getDefault())
        val result = Configuration()
        forcedLocale?.let { result.setLocale(it) }
        return result
    }

    @JvmStatic
    fun postAppStartInitialization(dotNetInitializer: DotNetInitializer) {
        dotNetInitializer.forceLocale(forcedLocale)
        // HTTP utilities are told about a locale change only when a locale is forced; with none,
        // the .NET layer still receives null.
        if (forcedLocale != null) {
            HttpUtility.onLocaleChanged()
        }
    }
}
