/*
 * Holds an ordered sequence of runs with word and difference totals.
 */
package com.solvolio.commonlogos.guides.textcomparison3.model

data class Comparison<T>(val seqContent: List<T>, val totalWords: Int, val totalDifferences: Int)
