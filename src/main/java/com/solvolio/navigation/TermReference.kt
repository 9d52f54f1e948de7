package com.solvolio.navigation

/**
 * Data class for references to term items.
 *
 * @property reference String representation of a term item.
 */
data class TermReference(val reference: String)
