/*
 * A history entry for a search panel that can be saved to and restored from a
 * ParametersDictionary. Its search settings cross that boundary through SearchAppCommand. Saving
 * converts the settings into command parameters, and the dictionary constructor loads a command
 * from them and converts it back, so both paths depend on the same keys. LOADER, created with the
 * same name that getName returns, rebuilds entries from saved dictionaries.
 */
package com.solvolio.commonlogos.search

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItemLoader
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.digitallibrary.search.SearchSettings
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ContextUtility

class SearchPanelHistoryItem : ReadingPanelHistoryItem {
    private var searchSettings: SearchSettings
    private val panelKind = ReadingPanelKind.SEARCH

    constructor(historyTitle: String, worksheetSectionId: String, navigationId: Int,
                navigationSource: NavigationSource, searchSettings: SearchSettings) :
        super(historyTitle, worksheetSectionId, navigationId, navigationSource) {
        this.searchSettings = searchSettings
    }

    constructor(params: ParametersDictionary) : super(params) {
        val searchAppCommand = SearchAppCommand()
        searchAppCommand.load(params)
        this.searchSettings = searchAppCommand.toSearchSettings()
    }

    /**
     * An entry whose search query is null or empty reports that it cannot be navigated to.
     */
    override fun canNavigate(): Boolean {
        return !searchSettings.searchQuery.isNullOrEmpty()
    }

    override fun getReadingFeatureArguments(): ReadingFeatureArguments =
        ReadingFeatureArguments(panelKind, searchSettings, worksheetSectionId)

    override fun getIcon(themedContext: Context?): Drawable? {
        // themedContext must be non-null here. The tint color is read from its
        // historyItemIconTintColor theme attribute and multiplied into the icon with MODULATE.
        val drawable = ResourcesCompat.getDrawable(themedContext!!.resources, R.drawable.ic_menu_search, null)
        drawable?.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextUtility.obtainStyledColorAttribute(
                    themedContext,
                    R.attr.historyItemIconTintColor), BlendModeCompat.MODULATE)

        return drawable
    }

    /**
     * Superclass fields are written first, then the command's entries, then PanelKind, which names
     * the panel kind for the saved entry.
     */
    override fun saveToParametersDictionaryCore(dictionary: ParametersDictionary) {
        super.saveToParametersDictionaryCore(dictionary)
        val searchAppCommand = SearchAppCommand(this.searchSettings)
        dictionary.putAll(searchAppCommand.save())
        dictionary.put("PanelKind", panelKind.name)
    }

    override fun getName(): String =
        "SearchPanelHistoryItem"

    companion object {
        @JvmStatic
        val LOADER: ReadingPanelHistoryItemLoader = object : ReadingPanelHistoryItemLoader("SearchPanelHistoryItem") {
            override fun load(dictionary: ParametersDictionary?): ReadingPanelHistoryItem {
                // A null dictionary still yields an item, built from a dictionary holding only the
                // PanelKind entry, so its settings are whatever SearchAppCommand loads from that.
                return dictionary?.let { SearchPanelHistoryItem(it) }
                    ?: SearchPanelHistoryItem(ParametersDictionary(
                        "PanelKind",
                        ReadingPanelKind.SEARCH.name))
            }
        }
    }
}
