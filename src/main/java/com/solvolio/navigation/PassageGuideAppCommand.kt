/*
 * A guide command keyed by a passage reference, loaded from "ref"; with no reference, guideKey
 * returns null rather than a key.
 */
package com.solvolio.navigation

import com.solvolio.utility.ParametersDictionary

class PassageGuideAppCommand(var reference: String? = null): GuideAppCommand("PassageGuide") {
    override fun loadCore(parameters: ParametersDictionary) {
        reference = parameters["ref"]
    }

    override fun guideKey(): ParametersDictionary? {
        if (reference == null)
            return null
        return ParametersDictionary("ref", reference)
    }
}
