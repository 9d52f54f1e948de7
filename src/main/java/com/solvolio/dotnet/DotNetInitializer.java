/*
 * Abstract hooks for starting the core with a context, forcing a locale and registering services
 * into a provider builder.
 */
package com.solvolio.dotnet;

import android.content.Context;

import androidx.annotation.Keep;

import com.solvolio.commonlogos.LogosServicesProviders;

import java.util.Locale;

@Keep
public abstract class DotNetInitializer {

    public abstract void initializeCore(Context context);

    public abstract void forceLocale(Locale locale);

    public abstract void registerServices(LogosServicesProviders.Builder builder);

}
