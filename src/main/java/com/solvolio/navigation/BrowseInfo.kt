/*
 * Holds the list of terms currently selected while browsing.
 */
package com.solvolio.navigation

data class BrowseInfo(val selectedTerms: List<BrowseTerm>)
