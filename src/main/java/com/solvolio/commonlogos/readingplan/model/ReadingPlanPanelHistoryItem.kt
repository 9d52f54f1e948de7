/*
 * Represents a reading plan panel as a navigation history entry that can be saved to and restored
 * from a ParametersDictionary. Restoring goes through LOADER or the dictionary constructor, which
 * parse the plan fields with ReadingPlanAppCommand. Saving reverses this by writing the superclass
 * fields, then the command's saved values, then PanelKind. The panel kind is always
 * READING_PLAN_DOCUMENT, and the stored feature arguments are passed to the reading feature when
 * the entry is opened.
 */
package com.solvolio.commonlogos.readingplan.model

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
import com.solvolio.commonlogos.readingplan.view.ReadingPlanFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.navigation.ReadingPlanAppCommand
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ContextUtility

class ReadingPlanPanelHistoryItem : ReadingPanelHistoryItem {

	companion object {
		@JvmStatic
		val LOADER: ReadingPanelHistoryItemLoader = object : ReadingPanelHistoryItemLoader("ReadingPlanPanelHistoryItem") {
			override fun load(parameters: ParametersDictionary?): ReadingPanelHistoryItem {
				// A null dictionary is replaced by one holding only PanelKind, so a null input
				// still produces an item.
				return parameters?.let { ReadingPlanPanelHistoryItem(it) } ?: ReadingPlanPanelHistoryItem(ParametersDictionary("PanelKind", ReadingPanelKind.READING_PLAN_DOCUMENT.name))
			}
		}
	}

	private var readingPlanFeatureArguments: ReadingPlanFeatureArguments
	private val panelKind = ReadingPanelKind.READING_PLAN_DOCUMENT

	@Suppress("unused")
	constructor(
		historyTitle: String,
		worksheetSectionId: String,
		navigationId: Int,
		navigationSource: NavigationSource,
		readingPlanFeatureArguments: ReadingPlanFeatureArguments,
	) : super(historyTitle, worksheetSectionId, navigationId, navigationSource) {
		this.readingPlanFeatureArguments = readingPlanFeatureArguments
	}

	@Suppress("unused")
	constructor(params: ParametersDictionary) : super(params) {
		val readingPlanAppCommand = ReadingPlanAppCommand()
		readingPlanAppCommand.load(params)
		// The app command parses the plan fields from the same dictionary the superclass read, and
		// saveToParametersDictionaryCore writes them back through the same command type.
		readingPlanFeatureArguments = readingPlanAppCommand.toReadingPlanFeatureArguments()
	}

	override fun canNavigate(): Boolean {
		// Navigation is allowed only when the arguments name a non-empty screen; a null or empty
		// screen returns false.
		return readingPlanFeatureArguments.screen?.isNotEmpty() == true
	}

	override fun getReadingFeatureArguments(): ReadingFeatureArguments {
		return ReadingFeatureArguments(
			panelKind,
			readingPlanFeatureArguments,
			getWorksheetSectionId()
		)
	}

	override fun getIcon(themedContext: Context?): Drawable? {
		// themedContext must not be null here. The drawable is tinted with the theme's
		// historyItemIconTintColor using MODULATE blending.
		return ResourcesCompat.getDrawable(themedContext!!.resources, R.drawable.ic_menu_reading_plan, null)
			?.apply {
				colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
					ContextUtility.obtainStyledColorAttribute(themedContext, R.attr.historyItemIconTintColor),
					BlendModeCompat.MODULATE
				)
			}
	}

	override fun getName(): String {
		return "ReadingPlanPanelHistoryItem"
	}

	override fun saveToParametersDictionaryCore(parametersDictionary: ParametersDictionary) {
		super.saveToParametersDictionaryCore(parametersDictionary)
		var appCommand = ReadingPlanAppCommand(readingPlanFeatureArguments)
		parametersDictionary.putAll(appCommand.save())
		// PanelKind is written after the command's values, so it replaces any PanelKind entry
		// those values contain.
		parametersDictionary.put("PanelKind", panelKind.name)
	}

}
