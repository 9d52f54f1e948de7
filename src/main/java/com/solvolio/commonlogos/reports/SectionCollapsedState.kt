/*
 * Records whether the named report section is collapsed; equality compares both fields.
 */
package com.solvolio.commonlogos.reports

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class SectionCollapsedState(
	val section: String,
	val isCollapsed: Boolean,
)
