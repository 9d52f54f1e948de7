package com.solvolio.commonlogos.reports

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.google.common.base.Objects
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItemLoader
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ContextUtility

/**
 * Reports panel history item.
 *
 * @constructor Constructs a [ReportsPanelHistoryItem].
 * @param historyTitle The history item title.
 * @param worksheetSectionId The worksheet section ID.
 * @param navigationId The navigation ID.
 * @param navigationSource The navigation source.
 * @param panelKind The kind of the tab this item belongs to.
 * @property reference A reference string or a list of reference strings if the [text] is null.
 * @property text Reference text if the [reference] is null.
 * @property title Optional title of the report collection.
 * @param template Path to the report templates.
 */
class ReportsPanelHistoryItem : ReadingPanelHistoryItem {
	private val panelKind: ReadingPanelKind
	private val reference: String?
	private val text: String?
	private val title: String?
	private val template: String?

	constructor(
		historyTitle: String, worksheetSectionId: String, navigationId: Int, navigationSource: NavigationSource,
		panelKind: ReadingPanelKind, reference: String?, text: String?, title: String, template: String,
	) : super(historyTitle, worksheetSectionId, navigationId, navigationSource) {
		this.panelKind = panelKind
		this.reference = reference
		this.text = text
		this.title = title
		this.template = template
	}

	/**
	 * Restores an item from the keys written by saveToParametersDictionaryCore; a missing
	 * PanelKind throws on the non-null assertion, and an unknown name throws from valueOf.
	 */
	constructor(params: ParametersDictionary) : super(params) {
		var kind = params["PanelKind"]
		// the REPORTS panel kind is loaded as FACTBOOK
		if (kind == "REPORTS") {
			kind = ReadingPanelKind.FACTBOOK.name
		}
		panelKind = ReadingPanelKind.valueOf(kind!!)
		reference = params["Reference"]
		text = params["Text"]
		title = params["Title"]
		template = params["Template"]
	}

	/**
	 * Navigation needs a reference or text; title and template alone are not enough.
	 */
	override fun canNavigate(): Boolean {
		return reference != null || text != null
	}

	override fun getReadingFeatureArguments(): ReadingFeatureArguments? {
		return ReadingFeatureArguments(panelKind, ReportsPanelArguments(reference, text, title, template), worksheetSectionId)
	}

	override fun getIcon(themedContext: Context?): Drawable {
		// Requires a non-null context; the factbook icon is tinted with the theme's history item
		// tint colour.
		val icon = themedContext!!.resources.getDrawable(R.drawable.ic_menu_factbook, null)
		icon.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
			ContextUtility.obtainStyledColorAttribute(themedContext, R.attr.historyItemIconTintColor), BlendModeCompat.MODULATE)
		return icon
	}

	/**
	 * Null fields are left out rather than stored, so the restoring constructor reads them back as
	 * null.
	 */
	override fun saveToParametersDictionaryCore(dictionary: ParametersDictionary?) {
		super.saveToParametersDictionaryCore(dictionary)
		dictionary?.put("PanelKind", panelKind.name)
		if (reference != null) {
			dictionary?.put("Reference", reference)
		}
		if (text != null) {
			dictionary?.put("Text", text)
		}
		if (title != null) {
			dictionary?.put("Title", title)
		}
		if (template != null) {
			dictionary?.put("Template", template)
		}
	}

	/**
	 * Same instance is equal; otherwise only an item of exactly this class, not a subclass, with
	 * all five fields equal matches.
	 */
	fun locationEquals(otherHistoryItem: ReadingPanelHistoryItem?): Boolean {
		if (this == otherHistoryItem) {
			return true
		}
		if (otherHistoryItem == null || ReportsPanelHistoryItem::class.java != otherHistoryItem.javaClass) {
			return false
		}

		val rhs = otherHistoryItem as ReportsPanelHistoryItem

		return Objects.equal(panelKind, rhs.panelKind)
				&& Objects.equal(reference, rhs.reference)
				&& Objects.equal(text, rhs.text)
				&& Objects.equal(title, rhs.title)
				&& Objects.equal(template, rhs.template)
	}

	override fun getName(): String {
		return "ReportsPanelHistoryItem"
	}

	companion object {
		@JvmStatic
		val LOADER: ReadingPanelHistoryItemLoader = object : ReadingPanelHistoryItemLoader("ReportsPanelHistoryItem") {
			// A null dictionary still yields an item: one with FACTBOOK kind and no reference or
			// text, which cannot navigate.
			override fun load(params: ParametersDictionary?): ReadingPanelHistoryItem? {
				val result = if (params == null) null else ReportsPanelHistoryItem(params)

				return result ?: ReportsPanelHistoryItem(ParametersDictionary("PanelKind", ReadingPanelKind.FACTBOOK.name))
			}
		}
	}
}
