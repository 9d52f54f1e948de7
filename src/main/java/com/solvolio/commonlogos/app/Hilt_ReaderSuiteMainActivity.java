/*
 * Supplies ReaderSuiteMainActivity's dependency injection through a base class that sits between
 * it and MainActivity. The constructor registers a listener so that inject runs when the context
 * becomes available. inject casts the lazily created activity component to
 * ReaderSuiteMainActivity_GeneratedInjector and fills the activity. The default view-model factory
 * is wrapped so that injected view models can be created.
 */
package com.solvolio.commonlogos.app;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Activity base that owns the Hilt activity component and injects the activity as soon as its
 * context is available, before onCreate runs.
 */
public abstract class Hilt_ReaderSuiteMainActivity extends MainActivity implements GeneratedComponentManagerHolder {
  /**
   * The field is volatile, so a thread that reads it as non-null also sees the fully built
   * manager.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Guards inject, so the members are filled only once even if the context-available listener
   * fires again.
   */
  private boolean injected = false;

  Hilt_ReaderSuiteMainActivity() {
    super();
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final ActivityComponentManager componentManager() {
    // Double-checked locking: the unlocked read keeps later calls cheap, and the second check
    // under the lock stops two threads from both creating a manager.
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
      injected = true;
      ((ReaderSuiteMainActivity_GeneratedInjector) this.generatedComponent()).injectReaderSuiteMainActivity(UnsafeCasts.<ReaderSuiteMainActivity>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
