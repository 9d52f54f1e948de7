package com.solvolio.commonlogos.reading.actionbar

/**
 * Item shown in the Omnibox list that allows acting upon it via a click and reveals potential
 * subitems
 */
public data class OmniboxDrillDownActionListItem(
    public override val title: String,
    public val action: () -> Unit,
    public val getDescendants: () -> List<OmniboxListItem>,
): OmniboxListItem() {
    /**
     * getDescendants is evaluated lazily, only when the user drills down.
     */
    override val type: OmniboxActionListItemType = OmniboxActionListItemType.DRILL_DOWN
}
