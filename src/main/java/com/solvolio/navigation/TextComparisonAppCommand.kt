/*
 * Text comparison guide command holding one reference string, read from the "ref" parameter and
 * returned as a one-entry "ref" guide key, or null when unset.
 */
package com.solvolio.navigation

import com.solvolio.utility.ParametersDictionary

class TextComparisonAppCommand(var reference: String? = null) : GuideAppCommand("TextComparison") {

    override fun loadCore(parameters: ParametersDictionary) {
        reference = parameters["ref"]
    }

    override fun guideKey(): ParametersDictionary? {
        return reference?.let { ParametersDictionary("ref", it) }
    }
}
