/*
 * Callback interface with a single no-argument method, registered with a crash report manager.
 */
package com.solvolio.commonlogos.reporting;

public interface OnCrashingListener
{
    public void onCrashing();
}
