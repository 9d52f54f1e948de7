/*
 * Named section of the list holding its rows in display order.
 */
package com.solvolio.commonlogos.search.whichresources

data class WhichResourcesGroup(
    val name: String,
    val items: List<WhichResourcesListItem>
)
