/*
 * A group header for highlight styles that only sets its title, which may be null.
 */
package com.solvolio.notes.viewinterface

interface IHighlightStyleParentItemView {
    fun setTitle(title: String?)
}
