/*
 * Lets a view add its own enter and exit animators to a shared RangeAnimatorBuilder.
 */
package com.solvolio.view

import com.solvolio.animation.RangeAnimatorBuilder

interface IWorkspaceAnimatingView
{
    fun buildEnterAnimation(builder: RangeAnimatorBuilder)
    fun buildExitAnimation(builder: RangeAnimatorBuilder)
}
