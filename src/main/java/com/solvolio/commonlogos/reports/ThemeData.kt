/*
 * Holds a single flag telling whether the dark theme is in use.
 */
package com.solvolio.commonlogos.reports

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class ThemeData(
	val useDarkTheme: Boolean,
)
