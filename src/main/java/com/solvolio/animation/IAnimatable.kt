/*
 * Lets animation code switch a view's touch handling off and on.
 */
package com.solvolio.animation

interface IAnimatable {
    fun enableTouch()

    fun disableTouch()
}
