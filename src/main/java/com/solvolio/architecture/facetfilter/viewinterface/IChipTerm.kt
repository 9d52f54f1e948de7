package com.solvolio.architecture.facetfilter.viewinterface

/**
 * Chip text comes back as ready-made strings, so the count is formatted by the implementer rather
 * than here.
 */
interface IChipTerm {
    fun getChipCount(): String
    fun getChipLabel(): String
}
