/*
 * Holds one integer constant for the hyperlink color resource.
 */
package com.lansavio.account;

public final class R$color
{
	public static final int hyperlink_color = 2131099884;
}
