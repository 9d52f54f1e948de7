package com.solvolio.commonlogos.homepage.viewinterface

import android.content.Context

interface IHomepageSectionView {

    /**
     * Card column count to display in homepageSection
     */
    fun columnCount(): Int

    /**
     * Show cards for homepageSection
     */
    fun showCards(show: Boolean)

    /**
     * Context the section view runs in
     */
    fun getContext(): Context
}
