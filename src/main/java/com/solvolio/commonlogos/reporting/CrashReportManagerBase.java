/*
 * Declares the abstract contract for a crash reporting service: initializing with a Context and
 * shutting down, tagging reports with a user id, sending exceptions, warnings and log messages,
 * and managing crash listeners.
 */
package com.solvolio.commonlogos.reporting;

import android.content.Context;

public abstract class CrashReportManagerBase
{
    public abstract void initialize( Context context );

    public abstract void shutdown();
    
    public abstract void setUserId( String userId );

    public abstract void reportException( Throwable throwable );

    public abstract void reportWarning(int priority, String tag, String message );
    
    public abstract void logMessage(int priority, String tag, String message );

    public abstract void addOnCrashingListener( OnCrashingListener crashingListener );

    public abstract void removeOnCrashingListener( OnCrashingListener crashingListener );
}
