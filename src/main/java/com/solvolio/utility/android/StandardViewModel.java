/*
 * Base for view models that follow a fragment-style lifecycle: attach context, create, create
 * view, resume, pause, destroy view, detach, close. Each public final step first checks that the
 * model is not closed, then forwards to the child manager and to a protected Core hook. Resume
 * runs the subclass before its children, and every step after resume runs the children first, so
 * teardown unwinds in reverse order. Context and inflater are dropped on detach and on close, and
 * the view is dropped on destroy view.
 */
package com.solvolio.utility.android;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.solvolio.utility.CloseableBase;

public abstract class StandardViewModel extends CloseableBase implements ISimpleRetainedContextViewModel {
    private final ContextViewModelManager m_viewModelManager = new ContextViewModelManager();
    private Context m_context;
    private LayoutInflater m_layoutInflater;
    private View m_view;
    /**
     * Zero means the host context is used as given. A non-zero value wraps the context in that
     * theme and keeps the host's inflater out.
     */
    private int m_themeResId;

    public ContextViewModelManager getViewModelManager() {
        return m_viewModelManager;
    }

    public Context getContext() {
        return m_context;
    }

    /**
     * The inflater is created lazily from the stored context, which may be the themed wrapper, so
     * it needs an attached context.
     */
    public LayoutInflater getLayoutInflater() {
        if (m_layoutInflater == null) {
            m_layoutInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        return m_layoutInflater;
    }

    public View getView() {
        return m_view;
    }

    public final void onContextAttach(Context context) {
        onContextAttach(context, 0);
    }

    public final void onContextAttach(Context context, int themeResId) {
        verifyNotClosed();

        m_themeResId = themeResId;
        if (themeResId != 0) {
            m_context = new ContextThemeWrapper(context, themeResId);
        }
        else {
            m_context = context;
        }

        onContextAttachCore(m_context);
    }

    public final void onCreate(Bundle savedInstanceState) {
        verifyNotClosed();

        onCreateCore(savedInstanceState);
    }

    public final void onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        verifyNotClosed();

        // The host inflater is adopted only when no theme was applied. Otherwise the inflater
        // comes from the themed context, so inflated layouts pick up the theme.
        if (m_themeResId == 0 ) {
            m_layoutInflater = layoutInflater;
        }

        onCreateViewCore(getLayoutInflater(), container, savedInstanceState);
    }

    public final void onResume() {
        verifyNotClosed();

        // The subclass resumes before its children, the mirror of onPause, where children pause
        // first.
        onResumeCore();
        m_viewModelManager.onResume();
    }

    public final void onSaveInstanceState(Bundle outState) {
        verifyNotClosed();

        m_viewModelManager.onSaveInstanceState(outState);
        onSaveInstanceStateCore(outState);
    }

    public final void onConfigurationChanged(Configuration newConfig) {
        verifyNotClosed();

        m_viewModelManager.onConfigurationChanged(newConfig);
        onConfigurationChangedCore(newConfig);
    }

    public final void onPause() {
        verifyNotClosed();

        m_viewModelManager.onPause();
        onPauseCore();
    }

    public final void onDestroyView() {
        verifyNotClosed();

        m_viewModelManager.onDestroyView();
        onDestroyViewCore();

        // The view is removed from its parent here, so a later setView can add a fresh view
        // without it already having a parent.
        if (m_view != null && m_view.getParent() != null) {
            ((ViewGroup) m_view.getParent()).removeView(m_view);
        }

        m_view = null;
    }

    public final void onContextDetach() {
        verifyNotClosed();

        m_viewModelManager.onContextDetach();
        onContextDetachCore();
        m_context = null;
        m_layoutInflater = null;
    }

    @Override
    public final void close() {
        // Closing delegates to onClose, whose closed check makes a second close throw.
        onClose();
    }

    public final void onClose() {
        verifyNotClosed();

        m_viewModelManager.onClose();
        onCloseCore();
        m_context = null;
        m_layoutInflater = null;
        super.close();
    }

    public boolean onMenuItemSelected(MenuItem item) {
        verifyNotClosed();
        // A child's handling makes this method return true and skips the subclass hook.
        boolean result = m_viewModelManager.onMenuItemSelected(item);

        // The subclass hook runs only when no child handled the item; a child's handling makes
        // this method return true.
        if (!result) {
            return onMenuItemSelectedCore(item);
        }

        return true;
    }

    protected void onContextAttachCore(Context context) {
    }

    protected void onCreateCore(Bundle savedInstanceState) {
    }

    protected void onCreateViewCore(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    }

    protected void onResumeCore() {
    }

    protected void onSaveInstanceStateCore(Bundle outState) {
    }

    protected void onConfigurationChangedCore(Configuration newConfig) {
    }

    protected void onPauseCore() {
    }

    protected void onDestroyViewCore() {
    }

    protected void onContextDetachCore() {
    }

    protected void onCloseCore() {
    }

    protected boolean onMenuItemSelectedCore(MenuItem item) {
        return false;
    }

    /**
     * The view is recorded and added to the parent, so the parent must not be null and the view
     * must not already have a parent.
     */
    protected final void setView(View view, ViewGroup viewParent) {
        m_view = view;
        viewParent.addView(view);
    }

    /**
     * Inflation uses attachToRoot false, so the stored view is the inflated root and not the
     * container; the container still supplies layout parameters before setView adds the view.
     */
    protected final void setView(int resourceId, ViewGroup viewParent) {
        if (viewParent == null) {
            throw new IllegalArgumentException("container");
        }

        final LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(resourceId, viewParent, false);
        setView(view, viewParent);
    }
}
