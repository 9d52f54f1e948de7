/*
 * Omnibox source prepared with a resource before item lookup.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import com.solvolio.digitallibrary.IResourceInfo

interface IResourceOmniboxItemFactory : IOmniboxItemFactory {
    fun prepare(resourceInfo: IResourceInfo)
}
