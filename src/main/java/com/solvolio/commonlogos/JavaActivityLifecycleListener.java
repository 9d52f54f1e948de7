/*
 * Forwards activity lifecycle calls to a list of registered listeners, held in a lazily created
 * singleton. Each call from onCreate through onDestroy goes to every listener in registration
 * order with the same activity.
 */
package com.solvolio.commonlogos;

import android.app.Activity;

import androidx.annotation.Keep;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Kept whole by code shrinking even if no Java code seems to reference it.
 */
@Keep
public class JavaActivityLifecycleListener {

    /**
     * An ArrayList, so a listener added twice is called twice, and removal drops only the first
     * occurrence. Listeners must not add or remove listeners during a dispatch, because the
     * for-each loops would then throw ConcurrentModificationException.
     */
    private List<IOnLifecycleChangeListener> m_onLifecycleChangedListeners;
    private static JavaActivityLifecycleListener s_instance;

    /**
     * Protected so subclasses can be created; other callers use getInstance.
     */
    protected JavaActivityLifecycleListener() {
        m_onLifecycleChangedListeners = Lists.newArrayList();
    }

    /**
     * Created on first call; later calls return the same instance and its listeners.
     */
    public static JavaActivityLifecycleListener getInstance() {
        if (s_instance == null)
            s_instance = new JavaActivityLifecycleListener();
        return s_instance;
    }

    public void addOnLifecycleChangeListener(IOnLifecycleChangeListener listener) {
        m_onLifecycleChangedListeners.add(listener);
    }

    public void removeOnLifecycleChangeListener(IOnLifecycleChangeListener listener) {
        m_onLifecycleChangedListeners.remove(listener);
    }

    public void onCreate(Activity activity) {
        for (IOnLifecycleChangeListener listener : m_onLifecycleChangedListeners) {
            listener.onCreate(activity);
        }
    }

    public void onStart(Activity activity) {
        for (IOnLifecycleChangeListener listener : m_onLifecycleChangedListeners) {
            listener.onStart(activity);
        }
    }

    public void onNewIntent(Activity activity) {
        for (IOnLifecycleChangeListener listener : m_onLifecycleChangedListeners) {
            listener.onNewIntent(activity);
        }
    }

    public void onResume(Activity activity) {
        for (IOnLifecycleChangeListener listener : m_onLifecycleChangedListeners) {
            listener.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        for (IOnLifecycleChangeListener listener : m_onLifecycleChangedListeners) {
            listener.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        for (IOnLifecycleChangeListener listener : m_onLifecycleChangedListeners) {
            listener.onStop(activity);
        }
    }

    public void onRestart(Activity activity) {
        for (IOnLifecycleChangeListener listener : m_onLifecycleChangedListeners) {
            listener.onRestart(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (IOnLifecycleChangeListener listener : m_onLifecycleChangedListeners) {
            listener.onDestroy(activity);
        }
    }
}
