/*
 * Holds one piece of compared text with its run kind and locale.
 */
package com.solvolio.commonlogos.guides.textcomparison3.model

import java.util.Locale

data class CompareRun(val type: CompareRunType, val text: String, val language: Locale)
