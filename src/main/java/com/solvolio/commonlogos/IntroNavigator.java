/*
 * Callbacks the host activity implements so intro pages can switch screens.
 */
package com.solvolio.commonlogos;

public interface IntroNavigator
{
	void showRegisterFragment();
	void showSignInFragment();
	void navigateIntroForward();
	void navigateIntroBackward();
}
