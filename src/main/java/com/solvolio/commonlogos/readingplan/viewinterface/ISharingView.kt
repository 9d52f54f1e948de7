/*
 * Group sharing contract: it adds loaded groups, reports a load failure and toggles progress.
 */
package com.solvolio.commonlogos.readingplan.viewinterface

import com.solvolio.documents.contracts.accounts.Group

interface ISharingView {
    fun progressBarVisible(visible:Boolean)
    fun addGroups(groups:List<Group>)
    fun readWithGroup()
    fun unableToLoadGroups()
}
