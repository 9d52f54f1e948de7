/*
 * Subtype of AccountException that adds no state or behaviour of its own.
 */
package com.lansavio.account;

/** The exception that is thrown when the account is missing. */
public class AccountMissingException extends AccountException
{
   private static final long serialVersionUID = 1L;
}
