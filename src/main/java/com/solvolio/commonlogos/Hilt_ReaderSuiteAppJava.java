/*
 * Acts as the application's base class for dependency injection. An ApplicationComponentManager
 * holds a supplier that builds the singleton component from this application's context when the
 * manager needs it. In onCreate the component injects the members of ReaderSuiteAppJava before
 * ReaderSuiteApp's own onCreate runs.
 */
package com.solvolio.commonlogos;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class Hilt_ReaderSuiteAppJava extends ReaderSuiteApp implements GeneratedComponentManager {
  private final ApplicationComponentManager componentManager = 
      new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
          return DaggerReaderSuiteAppJava_HiltComponents_SingletonC.builder()
              .applicationContextModule(new ApplicationContextModule(Hilt_ReaderSuiteAppJava.this))
              .build();
        }
      });

  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /**
   * Injection comes before super.onCreate, so injected fields are already set when the superclass
   * startup code runs.
   */
  @Override
  public void onCreate() {
    ((ReaderSuiteAppJava_GeneratedInjector) generatedComponent()).injectReaderSuiteAppJava(UnsafeCasts.<ReaderSuiteAppJava>unsafeCast(this));
    super.onCreate();
  }
}
