/*
 * Describes one static toolbar menu item; showWhen goes to setShowAsAction, and action runs on
 * click.
 */
package com.solvolio.architecture

import android.graphics.drawable.Drawable

data class ToolbarMenuItem(
        val id: Int,
        val text: String,
        val showWhen: Int,
        val icon: Drawable? = null,
        val action: () -> Unit
)
