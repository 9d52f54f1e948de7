/*
 * Declares what a view showing inline search must expose: its context, header and footer options
 * and current reading position. It also receives hit totals, subtitles, error notices and
 * work-indicator requests.
 */
package com.solvolio.commonlogos.resourcedisplay

import android.content.Context
import com.solvolio.commonlogos.HeaderFooterOptions
import com.solvolio.digitallibrary.ResourcePosition

interface IInlineSearchView {
    val context: Context?
    val headerFooterOptions: HeaderFooterOptions
    /**
     * The reference range may be null, and the same navigation arguments type is passed when
     * clearing.
     */
    fun showInlineSearch(
        totalHits: String,
        contextualizationKind: String,
        referenceRange: String?,
        navArgs: NavigateResourcePanelArguments
    )

    fun clearInlineSearch(navArgs: NavigateResourcePanelArguments)
    val currentPosition: ResourcePosition
    fun setSubtitle(subtitle: String)
    fun showInlineSearchErrorNotification()
    fun onShowPanelWorkIndicator(show: Boolean, delay: Boolean)
}
