/*
 * Integer constants for string resources: labels, sign-in prompts and progress text, per-field
 * failure messages, and terms and privacy texts. Each is a static final int constant, so
 * referencing classes inline the number, and changing a value here requires recompiling them.
 */
package com.lansavio.account;

public final class R$string
{
	public static final int ca_auth_token_label = 2131820648;
	public static final int ca_cancel = 2131820649;
	public static final int ca_choose_account = 2131820650;
	public static final int ca_network_failed_message = 2131820652;
	public static final int ca_password_reset = 2131820653;
	public static final int ca_privacy_policy = 2131820654;
	public static final int ca_sign_in = 2131820656;
	public static final int ca_sign_in_description = 2131820657;
	/**
	 * The general failure message is followed by variants for email, name and password.
	 */
	public static final int ca_sign_in_failed_message = 2131820659;
	public static final int ca_sign_in_failed_message_email = 2131820660;
	public static final int ca_sign_in_failed_message_name = 2131820661;
	public static final int ca_sign_in_failed_message_password = 2131820662;
	public static final int ca_sign_in_failed_retry = 2131820663;
	public static final int ca_sign_in_failed_title = 2131820664;
	public static final int ca_sign_in_forgot = 2131820665;
	public static final int ca_sign_in_privacy_policy = 2131820668;
	public static final int ca_sign_in_progress = 2131820669;
	public static final int ca_sign_in_register = 2131820670;
	public static final int ca_sign_in_terms = 2131820671;
	public static final int ca_sign_in_terms_and_conditions = 2131820672;
	public static final int ca_terms_and_conditions = 2131820673;
	public static final int ca_use_different_account = 2131820674;
}
