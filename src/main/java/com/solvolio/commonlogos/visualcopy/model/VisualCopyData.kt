/*
 * Holds the state of one visual-copy selection: the chosen media item, source resource, selected
 * text, Bible reference and aspect ratio, plus the text entered for each smart-media field name.
 */
package com.solvolio.commonlogos.visualcopy.model

import com.lansavio.visualcopyapi.v1.models.Layout
import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.solvolio.commonlogos.visualcopy.viewpresenter.SmartMediaFieldEnums

class VisualCopyData (id: String?,
                      selectedText: String?,
                      serialRef: String?,
                      isBible: Boolean
) {
    var mediaItem: MediaItemDto? = null
    var resourceId: String? = null
        set(value) {
            // An empty string is stored as null, so callers only need a null check. The init block
            // also assigns through this setter.
            field = if (value == "") null else value
        }
    var serialRefFromSearch: String? = null
    var selectedText: String? = null
    var serialRef: String? = null
    var isBible: Boolean
    var aspectRatio: Layout = Layout.default()
    /**
     * Keyed by field name, so putting the same name again replaces its text.
     */
    var textFieldMap = mutableMapOf<SmartMediaFieldEnums.Name, String>()

    init {
        this.selectedText = selectedText
        this.serialRef = serialRef
        this.isBible = isBible
        this.resourceId = id
    }
}
