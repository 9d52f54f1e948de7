/*
 * Maps each ContextualizationKind to a string resource id, then resolves it via getString for
 * display; the exhaustive when forces a branch for any new constant.
 */
package com.lansavio.mobileapi.models

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString

val ContextualizationKind.localizedStringId: Int
    get() = when (this) {
        ContextualizationKind.VERSE -> R.string.verse
        ContextualizationKind.PARAGRAPH -> R.string.paragraph
        ContextualizationKind.SENTENCE -> R.string.sentence
        ContextualizationKind.ARTICLE -> R.string.article
    }

val ContextualizationKind.localizedString: String
    get() = getString(localizedStringId)
