/*
 * A fragment built on BaseFragment extends this to receive its injections. On attach the context
 * is wrapped once, then the fragment is injected once through the PrayerListsFragment injector of
 * its component. The component manager is created lazily on first request, and context, inflater
 * and ViewModel lookups all go through this one component.
 */
package com.solvolio.commonlogos.prayers.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Fragment base that owns the Hilt fragment component and injects the fragment when it is
 * attached; the fragment's context and inflater are wrapped so views it inflates reach the same
 * component.
 */
@SuppressWarnings("deprecation")
public abstract class Hilt_PrayerListsFragment extends BaseFragment implements GeneratedComponentManagerHolder {
  /**
   * Created once, on the first attach, and kept for the fragment's life; onAttach(Activity)
   * compares the activity it came from with the new host.
   */
  private ContextWrapper componentContext;

  /**
   * Volatile for the double-checked locking in componentManager: a thread that sees it non-null
   * also sees a fully built manager.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Never reset, so two onAttach overloads running for one attach, or a later re-attach, still
   * inject only once.
   */
  private boolean injected = false;

  @Override
  @CallSuper
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  @CallSuper
  @MainThread
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws when this instance is attached to a different activity from the one its wrapped
    // context was made for.
    Preconditions.checkState(componentContext == null || FragmentComponentManager.findActivity(componentContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }

  /**
   * Needs the base fragment's context, so it must run after super.onAttach.
   */
  private void initializeComponentContext() {
    if (componentContext == null) {
      // The inflater of this context comes from the base context, not cloned from the super
      // fragment's inflater.
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
    }
  }

  @Override
  public Context getContext() {
    // No context once detached, as with a plain fragment.
    if (super.getContext() == null) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Wraps again on every call, so views inflated through it see this fragment's component.
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  /**
   * Runs at most once per instance, from componentManager; a subclass may override it to supply
   * another manager.
   */
  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  @Override
  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      // The flag is set before injecting; the cast to PrayerListsFragment holds only when this
      // instance really is one.
      injected = true;
      ((PrayerListsFragment_GeneratedInjector) this.generatedComponent()).injectPrayerListsFragment(UnsafeCasts.<PrayerListsFragment>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // ViewModels known to the component come from Hilt's factory; any others fall back to the
    // superclass factory.
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
