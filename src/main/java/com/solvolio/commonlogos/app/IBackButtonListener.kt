package com.solvolio.commonlogos.app

/**
 * A back button listener is notified when the back button is pressed
 * so that the owner has a chance to handle the back event.
 */
interface IBackButtonListener
{
    /**
     * Return true if you handled the back button
     */
    fun onBackPressed(): Boolean

    /**
     * Return true if you handled the back button
     */
    fun onBackLongPressed(): Boolean
}
