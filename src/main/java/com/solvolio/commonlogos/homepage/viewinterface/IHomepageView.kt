/*
 * Contract for homepage views, which render a list of sections and refresh their adapter.
 */
package com.solvolio.commonlogos.homepage.viewinterface

import com.solvolio.commonlogos.homepage.domain.HomepageSection

/**
 *  common contract for homepage views
 */
interface IHomepageView {
    fun showSections(homepageSections: List<HomepageSection>)
    fun updateAdapter()
}
