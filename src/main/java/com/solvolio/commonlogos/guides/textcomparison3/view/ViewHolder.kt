/*
 * Shows one comparison item as a title plus rich text. The rich text view gets a link listener and
 * display settings once, at construction. The colour scheme, text scale and line spacing come from
 * a settings model shared by every holder, while bind only swaps the title and content.
 */
package com.solvolio.commonlogos.guides.textcomparison3.view

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.SettingsModel
import com.solvolio.commonlogos.databinding.TextComparison3ItemViewBinding
import com.solvolio.commonlogos.guides.textcomparison3.model.TextComparison3Item
import com.solvolio.commonlogos.resourcedisplay.IReadingPanelFragment
import com.solvolio.commonlogos.view.LogosRichTextView
import com.solvolio.digitallibrary.ResourceDisplaySettingsBuilder
import com.solvolio.utility.android.ApplicationUtility

class ViewHolder(binding: TextComparison3ItemViewBinding, readingPanel: IReadingPanelFragment) :
    RecyclerView.ViewHolder(binding.root) {
    private val titleTextView: TextView = binding.title
    private val contentRichTextView: LogosRichTextView = binding.content

    companion object {
        /**
         * Fetched once, when the class is first loaded, and then shared by all holders.
         */
        val settingsModel: SettingsModel =
            LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext())
    }

    init {
        contentRichTextView.setOnRichTextLinkClickedListener(RichTextReferenceLinkClickListener(readingPanel))
        // Settings are applied only here, so a holder keeps the values it was created with across
        // later binds.
        contentRichTextView.setSettings(ResourceDisplaySettingsBuilder()
            .setColorScheme(settingsModel.colorScheme)
            .setTextScaling(settingsModel.textScale)
            .setLineSpacing(settingsModel.lineSpacing)
            .build())
    }

    fun bind(item: TextComparison3Item) {
        titleTextView.text = item.title
        contentRichTextView.setRichText(item.richText)
    }
}
