package com.solvolio.commonlogos.app

import com.solvolio.architecture.Subscription

/**
 * A back button handler implementation exposes the services it owns over the back button
 * to "plug-in" behaviors to the workspace manager or screen navigator.
 *
 * If the back button is pressed, invoke all of the listeners in order until one says it
 * handled the back button.
 */
interface IBackButtonHandler
{
    // Cancelling the returned Subscription removes the listener; listeners are asked in turn until
    // one handles the press.
    fun addBackButtonListener(listener: IBackButtonListener): Subscription
}
