package com.solvolio.architecture.popup

/**
 * Represents a single action item in a popup menu.
 *
 * @property name The display name or label for this action item in the popup menu
 * @property action The action to execute when this item is selected
 */
data class PopupAction(
    val name: String,
    val action: () -> Unit
)
