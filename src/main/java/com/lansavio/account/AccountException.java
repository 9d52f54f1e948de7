/*
 * Checked base exception for account failures; AccountMissingException extends it.
 */
package com.lansavio.account;

public class AccountException extends Exception
{
   private static final long serialVersionUID = 1L;
}
