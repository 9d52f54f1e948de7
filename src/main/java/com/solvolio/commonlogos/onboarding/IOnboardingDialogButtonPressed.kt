/*
 * Defines a one-method callback contract that takes no arguments and returns nothing.
 */
package com.solvolio.commonlogos.onboarding

interface IOnboardingDialogButtonPressed {
    fun onboardingButtonPressed()
}
