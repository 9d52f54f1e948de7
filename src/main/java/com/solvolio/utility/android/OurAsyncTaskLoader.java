/*
 * Adds result caching and resource ownership to AsyncTaskLoader: the last result is kept in one
 * field and released only when a newer result replaces it, when the loader is reset, or when a
 * cancelled load produced a different object. On start the cached result is delivered at once, and
 * a load is forced only if there is none or the content changed; stopping cancels the running
 * load. Each background load is bracketed by local broadcasts, and the finished broadcast is sent
 * even when the load throws.
 */
package com.solvolio.utility.android;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.loader.content.AsyncTaskLoader;

/**
 * An AsyncTaskLoader that keeps its last result and delivers it again when restarted, reloading
 * only when it has none or its content changed. Subclasses load in {@link #loadInBackgroundCore},
 * free a result they no longer need in {@link #releaseResources}, and name local broadcasts sent
 * when a load starts and finishes (null for none).
 */
public abstract class OurAsyncTaskLoader<D> extends AsyncTaskLoader<D> {

    private D m_data;

    public OurAsyncTaskLoader(Context context) {
        super(context);
    }

    public abstract D loadInBackgroundCore();

    public abstract String getLoadingStartedIntentAction();

    public abstract String getLoadingFinishedIntentAction();

    /**
     * Frees a result that is no longer delivered; nothing by default.
     */
    protected void releaseResources(D data) {
    }

    /**
     * Called when the loader starts; subclasses start watching for content changes here.
     */
    protected void registerObserver() {
    }

    /**
     * Called when the loader is reset; subclasses stop watching for content changes here.
     */
    protected void unregisterObserver() {
    }

    @Override
    public D loadInBackground() {
        sendBroadcast(getLoadingStartedIntentAction());
        try {
            return loadInBackgroundCore();
        } finally {
            sendBroadcast(getLoadingFinishedIntentAction());
        }
    }

    private void sendBroadcast(String action) {
        if (action != null)
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(action));
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            // Nobody will see this result.
            if (data != null)
                releaseResources(data);
            return;
        }

        D oldData = m_data;
        // The new result is cached even while stopped, so the next start delivers it without
        // reloading.
        m_data = data;

        if (isStarted())
            super.deliverResult(data);

        // The old result is released only after the new one is delivered, so observers never hold
        // a freed result; delivering the same object again releases nothing.
        if (oldData != null && oldData != data)
            releaseResources(oldData);
    }

    @Override
    protected void onStartLoading() {
        if (m_data != null)
            deliverResult(m_data);

        registerObserver();

        // takeContentChanged also clears the flag, so one change forces one load.
        if (takeContentChanged() || m_data == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(D data) {
        super.onCanceled(data);
        // A cancelled result that is also the cached one stays alive.
        if (data != null && data != m_data)
            releaseResources(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

        if (m_data != null) {
            releaseResources(m_data);
            m_data = null;
        }

        unregisterObserver();
    }
}
