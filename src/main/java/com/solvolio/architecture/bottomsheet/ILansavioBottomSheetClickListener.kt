/*
 * Lets an item row ask the bottom sheet it sits in to close.
 */
package com.solvolio.architecture.bottomsheet

interface ILansavioBottomSheetClickListener {
    fun dismissDialog()
}
