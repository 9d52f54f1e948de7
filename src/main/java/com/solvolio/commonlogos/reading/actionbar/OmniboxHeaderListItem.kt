package com.solvolio.commonlogos.reading.actionbar

/**
 * Item shown in the Omnibox list that is only a section header and not actionable
 */
public data class OmniboxHeaderListItem(
    public override val title: String,
): OmniboxListItem() {
    /**
     * Header rows carry no action; the adapter binds only their title.
     */
    override val type: OmniboxActionListItemType = OmniboxActionListItemType.HEADER
}
