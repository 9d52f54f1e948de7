package com.solvolio.navigation

import android.os.Parcelable
import com.solvolio.commonlogos.R

// Define your own screens and anything extra they need in the constructors classes that derive from Screen
abstract class Screen: Parcelable {
    // If you are going to use a single sealed class for your Screen derivatives,
    //  if those derivatives supply properties that are not common to all derivatives,
    //  ensure the value of the name property included all the pertinent data
    //  (e.g. if you use one sealed class to define a "Main" screen and "Settings" screen,
    //  but each of those has a "Scope" property, make sure the name depends on the Scope)
    abstract val name: String

    open val level = ScreenLevel.ABOVE_CONTENT
    open val retentionPolicy = ScreenRetentionPolicy.DEFAULT
    open val statusBarColor: Int = R.attr.defaultStatusBarColor
    open val dependency: Screen? = null
    abstract val historyTag: String?

    abstract val historyTagBehavior: ScreenHistoryTagBehavior?

    override fun equals(other: Any?): Boolean {
        // Two screens are equal only when the other is an instance of this screen's class and the
        // names match, so the name must carry every property that tells screens apart.
        return other is Screen && this::class.java.isInstance(other) && this.name == other.name
    }

    /**
     * Hashes by name alone, which stays consistent with equals because equal screens always share
     * a name.
     */
    override fun hashCode(): Int {
        return this.name.hashCode()
    }

    companion object
}
