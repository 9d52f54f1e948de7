/*
 * Base of every omnibox row: a title plus a type choosing its layout.
 */
package com.solvolio.commonlogos.reading.actionbar

public sealed class OmniboxListItem {
    abstract val title: String
    abstract val type: OmniboxActionListItemType
}
