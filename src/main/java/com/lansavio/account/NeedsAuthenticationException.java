/*
 * An AccountException subtype with no added state, so credential failures can be caught by type.
 */
package com.lansavio.account;

/**
 * Exception thrown during API calls that failed due to invalid or expired credentials.
 */
public class NeedsAuthenticationException extends AccountException {
	private static final long serialVersionUID = 1L;
}
