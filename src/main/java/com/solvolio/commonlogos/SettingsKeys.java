/*
 * Declares no keys, and the private constructor blocks instantiation.
 */
package com.solvolio.commonlogos;

public final class SettingsKeys
{
    private SettingsKeys() {}
}
