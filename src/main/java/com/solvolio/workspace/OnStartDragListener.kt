package com.solvolio.workspace

/**
 * Marker interface with no members yet.
 */
interface OnStartDragListener
