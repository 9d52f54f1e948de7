/*
 * A reading-panel history entry for the prayers panel that carries PrayersFeatureArguments so the
 * panel can be reopened. It is built either directly from arguments or from a saved
 * ParametersDictionary, which is read back through PrayersAppCommand.
 * saveToParametersDictionaryCore writes that same command plus "PanelKind", so a saved entry
 * reloads through the dictionary constructor. The LOADER registered under
 * "PrayersPanelHistoryItem" recreates entries and, when given null, falls back to a dictionary
 * holding only the panel kind.
 */
package com.solvolio.commonlogos.prayers.model

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.prayers.view.PrayersFeatureArguments
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItemLoader
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.navigation.PrayersAppCommand
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ContextUtility

class PrayersPanelHistoryItem : ReadingPanelHistoryItem
{
    constructor(
        historyTitle: String, worksheetSectionId: String, navigationId: Int,
        navigationSource: NavigationSource, prayersFeatureArguments: PrayersFeatureArguments
    ) : super(historyTitle, worksheetSectionId, navigationId, navigationSource)
    {
        this.prayersFeatureArguments = prayersFeatureArguments
    }

    // The base constructor reads its own fields from params first; then the command loads the
    // prayers fields from the same dictionary.
    constructor(params: ParametersDictionary)
        : super(params)
    {
        val command = PrayersAppCommand().apply {
            load(params)
        }
        prayersFeatureArguments = command.toPrayersFeatureArguments()
    }

    private var prayersFeatureArguments: PrayersFeatureArguments
    private val panelKind: ReadingPanelKind = ReadingPanelKind.PRAYERS

    override fun canNavigate(): Boolean {
        // A null or empty screen means there is nowhere to navigate.
        return !prayersFeatureArguments.screen.isNullOrEmpty()
    }

    override fun getReadingFeatureArguments(): ReadingFeatureArguments =
        ReadingFeatureArguments(panelKind, prayersFeatureArguments, worksheetSectionId)

    override fun getIcon(themedContext: Context?): Drawable? {
        // themedContext must be non-null, or `!!` throws. MODULATE multiplies the icon's colors by
        // the theme's history-icon tint.
        val drawable = ResourcesCompat.getDrawable(themedContext!!.resources, R.drawable.ic_menu_prayers, null)

        drawable?.colorFilter = BlendModeColorFilterCompat
            .createBlendModeColorFilterCompat(
                ContextUtility.obtainStyledColorAttribute(themedContext, R.attr.historyItemIconTintColor),
                BlendModeCompat.MODULATE)

        return drawable
    }

    override fun saveToParametersDictionaryCore(dictionary: ParametersDictionary)
    {
        // The base entries go in first, then the command's entries, then PanelKind, so any later
        // key with the same name overwrites an earlier one.
        super.saveToParametersDictionaryCore(dictionary)
        dictionary.putAll(PrayersAppCommand(prayersFeatureArguments).save())
        dictionary.put("PanelKind", panelKind.name)
    }

    // Matches the key the LOADER is registered under.
    override fun getName(): String =
        "PrayersPanelHistoryItem"

    companion object {
        @JvmStatic
        val LOADER: ReadingPanelHistoryItemLoader = object : ReadingPanelHistoryItemLoader("PrayersPanelHistoryItem") {
            override fun load(params: ParametersDictionary?): ReadingPanelHistoryItem? {
                // Null params still produce an item, built from a dictionary that contains only
                // PanelKind.
                return params?.let { PrayersPanelHistoryItem(it) }
                    ?: PrayersPanelHistoryItem(ParametersDictionary("PanelKind", ReadingPanelKind.PRAYERS.name))
            }
        }
    }
}
