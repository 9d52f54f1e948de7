/*
 * Exposes a pair of calls that turn paging on and off.
 */
package com.solvolio.view

interface IWorkspaceViewPager {

    fun enablePaging()
    fun disablePaging()
}
