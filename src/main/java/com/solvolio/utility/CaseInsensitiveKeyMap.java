/*
 * Wraps a map and lowercases keys with a fixed locale in get, put, putAll, remove and containsKey,
 * so keys that differ only in case share one entry and later puts overwrite it. Other Map methods
 * come from ForwardingMap and go straight to the delegate, so keySet and entrySet show the
 * lowercased keys.
 */
package com.solvolio.utility;

import com.google.common.collect.ForwardingMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Case-insensitive version of Map where keys are Strings and values are anything.
 */
public class CaseInsensitiveKeyMap<V> extends ForwardingMap<String, V> {
    private final Locale m_locale;
    private final Map<String, V> m_delegate;

    /**
     * Instantiate using a HashMap.
     */
    public CaseInsensitiveKeyMap(Locale locale) {
        this(locale, new HashMap<String, V>());
    }

    /**
     * Instantiate by passing the Map used to store the entries.
     */
    public CaseInsensitiveKeyMap(Locale locale, final Map<String, V> inner) {
        m_locale = locale;
        m_delegate = inner;
    }

    @Override
    public V get(Object key) {
        return m_delegate.get(toLowerCase(key));
    }

    @Override
    public void putAll(Map<? extends String, ? extends V> map) {
        // A null or empty map is handed straight to the delegate, so null gets the delegate's own
        // handling.
        if (map == null || map.isEmpty()) {
            m_delegate.putAll(map);
        }
        else {
            Set<? extends Entry<? extends String, ? extends V>> entries = map.entrySet();
            for (Entry<? extends String, ? extends V> entry : entries) {
                m_delegate.put(toLowerCase(entry.getKey()), entry.getValue());
            }
        }
    }

    @Override
    public V remove(Object object) {
        return m_delegate.remove(toLowerCase(object));
    }

    @Override
    public boolean containsKey(Object key) {
        return m_delegate.containsKey(toLowerCase(key));
    }

    @Override
    public V put(String key, V value) {
        return m_delegate.put(toLowerCase(key), value);
    }

    /**
     * Return the underlying Map delegate.
     */
    @Override
    protected Map<String, V> delegate() {
        return m_delegate;
    }

    private String toLowerCase(Object key) {
        // Null keys stay null, and other keys go through toString, so a key 5 is stored as "5";
        // the locale matters, as Turkish lowercases "I" to a dotless i.
        return key == null ? null : key.toString().toLowerCase(m_locale);
    }
}
