/*
 * Holder with no members; the private constructor prevents creating instances.
 */
package com.solvolio.utility.android;

public final class PreferenceKeys
{
    private PreferenceKeys()
    {
    }
}
