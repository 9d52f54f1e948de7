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
     * Nullable, so callers must handle a view that has no context.
     */
    val context: Context?
}
