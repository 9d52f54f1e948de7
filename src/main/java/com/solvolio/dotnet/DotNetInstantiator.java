/*
 * Creates objects by type name through a subclass loaded by reflection, and caches one object per
 * class for singleton use.
 */
package com.solvolio.dotnet;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public abstract class DotNetInstantiator {
    private static DotNetInstantiator s_instance;

    public static DotNetInstantiator getInstance() {
        if (s_instance == null) {
            try {
                // Loaded on the first call; if loading fails the trace is printed, null is
                // returned, and the next call tries again.
                s_instance = (DotNetInstantiator) Class.forName("lansavio.readerapp.android.core.Instantiator").newInstance();
            } catch (InstantiationException | ClassNotFoundException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return s_instance;
    }

    public <T> T instantiate(Class<T> clazz) {
        return instantiate(clazz, null);
    }

    public <T> T instantiate(Class<T> clazz, Object... parms) {
        return (T) doInstantiate(clazz.getCanonicalName(), parms);
    }

    private static Map<Class, Object> s_singletons = new HashMap<>();

    public synchronized <T> T getSingleton(Class<T> clazz, Object... parms) {
        Object singleton = s_singletons.get(clazz);
        // Arguments count only on the first request for a class; later calls return the cached
        // object and ignore them.
        if (singleton == null) {
            singleton = instantiate(clazz, parms);
            s_singletons.put(clazz, singleton);
        }
        return (T) singleton;
    }

    protected abstract Object doInstantiate(String typeName, Object... parms);
}
