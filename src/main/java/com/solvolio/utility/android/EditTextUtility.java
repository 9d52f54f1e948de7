/*
 * Declares an empty final class with no members.
 */
package com.solvolio.utility.android;

public final class EditTextUtility
{
}
