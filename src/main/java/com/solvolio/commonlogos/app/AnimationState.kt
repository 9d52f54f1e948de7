package com.solvolio.commonlogos.app

/**
 * Kinds of transition animation, named for where the switch came from.
 */
enum class AnimationState {
    FROM_EDITOR,
    FROM_EDITOR_SCROLL,
    FROM_WORKSPACE_ADD,
    FROM_WORKSPACE_SCROLL
}
