/*
 * View contract: show loaded resource groups, or open a resource picker.
 */
package com.solvolio.commonlogos.search.whichresources

interface IWhichResources {
    fun loadWhichResourceGroups(groups: List<WhichResourcesGroup>)
    fun showResourceSelectionDialog()
}
