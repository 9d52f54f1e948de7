/*
 * Guide command keyed by a reference read from the "ref" parameter; with no reference set,
 * guideKey returns null.
 */
package com.solvolio.navigation

import com.solvolio.utility.ParametersDictionary

class ExegeticalGuideAppCommand(var reference: String? = null) : GuideAppCommand("ExegeticalGuide") {
    override fun loadCore(parameters: ParametersDictionary) {
        reference = parameters["ref"]
    }

    override fun guideKey(): ParametersDictionary? {
        return reference?.let {
            ParametersDictionary("ref", it)
        }
    }
}
