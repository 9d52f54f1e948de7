/*
 * Maps the names of shared application services to creators that build each service on request.
 * LOGOS_SERVICES is filled once by the static initializer when the class loads, with five entries.
 * Each creator returns a new instance every time it is called, and only the initialization and
 * session managers use the application context passed in. newLogosServicesBuilder simply forwards
 * to LogosServices, and the private constructor keeps the class from being instantiated.
 */
package com.solvolio.commonlogos;

import android.content.Context;

import com.solvolio.commonlogos.reading.ReadingPanelHistoryItemLoaderManager;
import com.solvolio.commonlogos.reading.SharedReadingPanelHistoryItemLoaders;
import com.solvolio.digitallibrary.KeyLinkManager;
import com.solvolio.utility.android.SessionManager;

import java.util.HashMap;
import java.util.Map;

public final class SharedLogosServices {

    public static final Map<String, LogosServices.ServiceCreator> LOGOS_SERVICES;
    static {
        Map<String, LogosServices.ServiceCreator> logosServices = new HashMap<>();
        logosServices.put("Logos.HistoryItemLoader", new LogosServices.ServiceCreator() {
            @Override public Object create(Context applicationContext) {
                // The history item loader manager is built over the fixed loader set in
                // SharedReadingPanelHistoryItemLoaders.
                return new ReadingPanelHistoryItemLoaderManager(SharedReadingPanelHistoryItemLoaders.LOADERS);
            }
        });
        logosServices.put("Logos.HistoryManager", new LogosServices.ServiceCreator() {
            @Override public Object create(Context applicationContext) {
                return new HistoryManager();
            }
        });
        logosServices.put("Logos.Initialization", new LogosServices.ServiceCreator() {
            @Override public Object create(Context applicationContext) {
                return new InitializationManager(applicationContext);
            }
        });
        logosServices.put("Logos.KeyLinkManager", new LogosServices.ServiceCreator() {
            @Override public Object create(Context applicationContext) {
                return new KeyLinkManager();
            }
        });
        logosServices.put("Logos.SessionManager", new LogosServices.ServiceCreator() {
            @Override public Object create(Context applicationContext) {
                return new SessionManager(applicationContext);
            }
        });
        // Assigned only after every entry is added, so readers of the field always get the
        // complete map.
        LOGOS_SERVICES = logosServices;
    }

    public static LogosServicesProviders.Builder newLogosServicesBuilder() {
        return LogosServices.newLogosServicesBuilder();
    }

    private SharedLogosServices() {}
}
