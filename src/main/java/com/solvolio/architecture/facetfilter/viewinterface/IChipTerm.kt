/*
 * Describes a chip by a required label and an optional count text.
 */
package com.solvolio.architecture.facetfilter.viewinterface

interface IChipTerm {
    val chipCount: String?
    val chipLabel: String
}
