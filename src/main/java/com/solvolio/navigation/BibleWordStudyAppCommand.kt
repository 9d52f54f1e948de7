/*
 * Word-study guide command keyed by an optional word, lemma and word number; only the lemma and
 * the word number are read back from saved parameters.
 */
package com.solvolio.navigation

import com.solvolio.commonlogos.app.Logos4AppCommandUtility
import com.solvolio.utility.ParametersDictionary

class BibleWordStudyAppCommand : GuideAppCommand("BibleWordStudy") {
    var word: String? = null
    var lemma: String? = null
    var wordNumber: String? = null

    override fun loadCore(parameters: ParametersDictionary) {
        lemma = parameters["lemma"]
        wordNumber = parameters["wn"]
    }

    override fun guideKey(): ParametersDictionary? {
        val p = ParametersDictionary()
        word?.let {
            p["word"] = it
        }
        lemma?.let {
            p["lemma"] = Logos4AppCommandUtility.normaliseLemma(it)
        }
        wordNumber?.let {
            p["wordNumber"] = Logos4AppCommandUtility.normaliseWordNumber(it)
        }

        // Returns null rather than an empty dictionary when none of the three values is set.
        return if (p.isNotEmpty()) {
            p
        } else {
            null
        }
    }
}
