package com.solvolio.commonlogos.reading.actionbar

/**
 * Defines the types of items shown in the action list
 */
enum class OmniboxActionListItemType {
    /**
     * A header row is a non-interactable only text row.
     */
    HEADER,

    /**
     * A normal row is a row that can contain some text, a subtitle and an icon and has a click action
     * attached
     */
    NORMAL,

    /**
     * A drill down row is a row that should display additional items in the list similar to a folder
     * When the row is clicked, the action of the row will be executed if the title is clicked while
     * having separate "drill down" interaction that shows sub-items
     */
    DRILL_DOWN;

    companion object {
        /**
         * Throws NoSuchElementException for any int that is not an ordinal of this enum.
         */
        fun typeFromInt(itemType: Int): OmniboxActionListItemType =
            intToType.getValue(itemType)

        /**
         * Keyed by ordinal, so reordering the constants changes the ints but stays consistent
         * within one run.
         */
        private val intToType = mapOf(
            HEADER.ordinal to HEADER,
            NORMAL.ordinal to NORMAL,
            DRILL_DOWN.ordinal to DRILL_DOWN,
        )
    }
}
