/*
 * Omnibox source that needs no resource when prepared.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

interface IReportsOmniboxItemFactory : IOmniboxItemFactory {
    fun prepare()
}
