/*
 * One resource's text in a comparison; language and percentDifference default to null.
 */
package com.solvolio.commonlogos.guides.textcomparison3.model

import com.solvolio.datatypes.IDataTypeReference

import java.util.Locale

/**
 * The base block is built with a null comparison.
 */
data class TextCompareBlock(val text: String, val comparison: Comparison<CompareRun>?,
                            val reference: IDataTypeReference, val language: Locale? = null,
                            val percentDifference: Double? = null)
