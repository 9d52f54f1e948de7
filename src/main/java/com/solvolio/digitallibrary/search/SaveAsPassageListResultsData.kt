/*
 * Holds the decoded passage-list reply; every field defaults to null, so a no-argument instance
 * serves as the empty result.
 */
package com.solvolio.digitallibrary.search

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class SaveAsPassageListResultsData(
        val references: List<String>? = null,
        val resources: List<String>? = null,
        val total: Int? = null)
