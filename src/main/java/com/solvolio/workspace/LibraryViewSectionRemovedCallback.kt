package com.solvolio.workspace

/**
 * Called with the worksheet id and the index of the section that was removed.
 */
typealias LibraryViewSectionRemovedCallback = (section: String, position: Int) -> Unit
