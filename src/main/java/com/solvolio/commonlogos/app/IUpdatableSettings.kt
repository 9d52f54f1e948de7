package com.solvolio.commonlogos.app

/** Interface to signal an update for the interface's settings. */
interface IUpdatableSettings {
    /** The settings have changed. */
    fun updateSettings(settings: String)
}
