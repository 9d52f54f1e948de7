/*
 * Integer constants for the sign-in and full-screen web view layouts.
 */
package com.lansavio.account;

public final class R$layout
{
	public static final int ca_fragment_sign_in = 2131558453;
	public static final int ca_fullscreen_webview = 2131558454;
}
