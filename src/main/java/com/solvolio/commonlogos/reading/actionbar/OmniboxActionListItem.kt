package com.solvolio.commonlogos.reading.actionbar

/**
 * Item shown in the Omnibox list that allows acting upon it via a click.
 */
public data class OmniboxActionListItem(
    public override val title: String,
    public val iconId: Int? = null,
    public val isIconColored: Boolean = false,
    public val subtitle: String? = null,
    public val action: () -> Unit,
): OmniboxListItem() {
    /**
     * Fixed per subclass; drives view type and layout choice in the adapter.
     */
    override val type: OmniboxActionListItemType = OmniboxActionListItemType.NORMAL
}
