/*
 * Gives a shared callback that ignores every section removal it receives.
 */
package com.solvolio.workspace

/**
 * A no-op [LibraryViewSectionRemovedCallback] implementation.
 */
internal object NoOpSectionRemovedCallback : LibraryViewSectionRemovedCallback {
    override fun invoke(section: String, position: Int) {}
}
