/*
 * Sealed base for which-resources rows, each exposing a display name.
 */
package com.solvolio.commonlogos.search.whichresources

sealed class WhichResourcesListItem(open val name: String)
