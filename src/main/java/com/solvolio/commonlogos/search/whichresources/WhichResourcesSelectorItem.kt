/*
 * Row that opens a selector list through its showSelectorList callback; hashCode combines the name
 * and callback the same way equals compares them.
 */
package com.solvolio.commonlogos.search.whichresources

class WhichResourcesSelectorItem (val selectorName: String, val showSelectorList: () -> Unit): WhichResourcesListItem(selectorName) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is WhichResourcesSelectorItem) return false

    if (selectorName != other.selectorName) return false
    // Rows with the same name still differ when their callback objects are not equal, so building
    // a row with a new lambda changes its identity.
    if (showSelectorList != other.showSelectorList) return false

    return true
  }

  override fun hashCode(): Int {
    var result = selectorName.hashCode()
    result = 31 * result + showSelectorList.hashCode()
    return result
  }

  override fun toString(): String {
    return "WhichResourcesSelectorItem(selectorName=$selectorName, showSelectorList=$showSelectorList)"
  }


}
