/*
 * Closed set of three editor modes; no behavior attaches to them here.
 */
package com.solvolio.workspace

enum class EditorMode {
    NORMAL,
    LINKING,
    REORDERING
}
