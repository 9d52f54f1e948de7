/*
 * Integer constants for view IDs: the sign-in form fields and the full-screen web view with its
 * error view and retry button. Being compile-time constants, they are inlined where used.
 */
package com.lansavio.account;

public final class R$id
{
	public static final int fullscreen_webview = 2131362370;
	public static final int sign_in_app_icons = 2131363370;
	public static final int sign_in_description = 2131363372;
	public static final int sign_in_email = 2131363373;
	public static final int sign_in_forgot_password = 2131363374;
	public static final int sign_in_name = 2131363378;
	public static final int sign_in_password = 2131363379;
	public static final int sign_in_terms = 2131363381;
	public static final int web_error_view = 2131363662;
	public static final int web_retry_button = 2131363663;
}
