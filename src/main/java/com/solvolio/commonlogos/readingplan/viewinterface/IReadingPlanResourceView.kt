/*
 * Contract for a reading panel view that exposes its back history manager and header/footer
 * options. It receives navigation arguments once a request is ready.
 */
package com.solvolio.commonlogos.readingplan.viewinterface

import com.solvolio.commonlogos.HeaderFooterOptions
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager
import com.solvolio.commonlogos.resourcedisplay.NavigateResourcePanelArguments

interface IReadingPlanResourceView {
    val panelHistoryManager: ReadingPanelBackHistoryManager
    val resourceHeaderFooterOptionsForPane: HeaderFooterOptions
    fun updateHistory()
    fun onRequestReady(args: NavigateResourcePanelArguments)
}
