package com.solvolio.architecture.bottomsheet

/**
 * One sheet row: a title id, an optional image resource and an optional action.
 */
data class LansavioBottomSheetItem(
    val itemTitle: Int,
    val itemIcon: Int? = null,
    val onClickAction: (() -> Unit)?
)
