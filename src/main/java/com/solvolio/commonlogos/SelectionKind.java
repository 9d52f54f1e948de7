package com.solvolio.commonlogos;

/**
 * Kinds are ordered roughly from least to most interactive.
 */
public enum  SelectionKind
{
    NONE, // Indicates that nothing is selected.
    RENDER_ONLY, // Selection is only drawn as a highlight (typically a temporary highlight like for search, find, etc).
    INTERACTIVE, // Selection is interactive, with a event listener and handles, and will be dismissed on the next scroll, tap, or selection events.
    TOUCH_DRAG, // Like Interactive, but dragging the handles will select text.
    TOUCH_DRAG_HIGHLIGHT// Like TouchDrag, but bordered and highlighted.
}
