/*
 * A homepage card for a Christian history item that takes its title and date from the DTO, with
 * empty-string fallbacks. Both tap paths close the current screen and then open a factbook report.
 * action uses the day-of-year reference given at construction, while onClickEvent uses the DTO's
 * primary reference. The id is used only to build the key.
 */
package com.solvolio.commonlogos.homepage.domain

import android.content.Context
import androidx.annotation.DrawableRes
import com.lansavio.libraryreportsapi.v1.models.ChristianHistoryItemDto
import com.lansavio.libraryreportsapi.v1.models.ReportTemplate
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.reports.ReportsPanelArguments
import com.solvolio.navigation.FactbookAppCommand
import com.solvolio.navigation.ScreenNavigator

class ChristianHistoryHomepageCard(id: String, private val dayOfYearReference: String, val dto: ChristianHistoryItemDto, @DrawableRes val imageResourceId: Int) : HomepageCard {

	override val kind: HomepageCardKind = HomepageCardKind.CHRISTIAN_HISTORY
	override val title: String = dto.event?.title ?: ""
	override val subtitle: String = dto.date ?: ""
	/**
	 * Resolved once, at construction, through the application context.
	 */
	override val description: String = getString(R.string.homepage_christian_history)
	override val key = HomepageCardKey(kind, id)
	/**
	 * Overrides the interface default, so this card cannot be removed.
	 */
	override val canRemoveCard: Boolean = false

	override fun action(context: Context) {
		// Going back comes before the command runs; if no navigator is found for the context, this
		// step is skipped.
		ScreenNavigator.get(context)?.goBack()
		val reportsPanelArguments =
				ReportsPanelArguments(dayOfYearReference, null, null, ReportTemplate.FACTBOOK.value)
		FactbookAppCommand.fromFeatureArguments(reportsPanelArguments).execute()
	}

	override fun getActions(context: Context): List<HomepageAction> {
		return emptyList()
	}

	fun onClickEvent(context: Context) {
		ScreenNavigator.get(context)?.goBack()
		val reportsPanelArguments =
				ReportsPanelArguments(dto.primaryReference, null, null, ReportTemplate.FACTBOOK.value)
		FactbookAppCommand.fromFeatureArguments(reportsPanelArguments).execute()
	}
}
