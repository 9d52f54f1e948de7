package com.solvolio.commonlogos.app

/**
 * Control the next transition animation kind. This is typically used to select among a mode switch
 * fade, a scrolling display switch, or something else.
 */
interface IAnimationControl {

    /**
     * The next desired animation state. This will be consumed by the worksheets animation and this
     * instance will be set back to null after consumption of the animation.
     */
    var animationState: AnimationState?
}
