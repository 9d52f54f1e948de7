/*
 * Groups the abstract dependency-injection component classes, one for each Hilt scope: singleton,
 * activity-retained, activity, view model, fragment, view, view-with-fragment and service. Each
 * class combines a standard Hilt component interface or entry points with the injector interfaces
 * of the types that scope injects. The singleton scope injects the application. The activity scope
 * injects the main activity. The fragment scope injects the prayer and search screens. The class
 * itself holds nothing and is never instantiated.
 */
package com.solvolio.commonlogos;

import androidx.lifecycle.ViewModel;

import com.solvolio.commonlogos.app.ReaderSuiteMainActivity_GeneratedInjector;
import com.solvolio.commonlogos.prayers.view.NewPrayerDialog_GeneratedInjector;
import com.solvolio.commonlogos.prayers.view.NewPrayerListDialog_GeneratedInjector;
import com.solvolio.commonlogos.prayers.view.PrayerFragment_GeneratedInjector;
import com.solvolio.commonlogos.prayers.view.PrayerListFragment_GeneratedInjector;
import com.solvolio.commonlogos.prayers.view.PrayerListsFragment_GeneratedInjector;
import com.solvolio.commonlogos.search.SearchFragment_GeneratedInjector;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

public final class ReaderSuiteAppJava_HiltComponents {
  /**
   * The private constructor leaves the nested classes as the only usable members.
   */
  private ReaderSuiteAppJava_HiltComponents() {
  }

  /**
   * Declares no injectors or entry points beyond the component marker.
   */
  public abstract static class ViewWithFragmentC implements GeneratedComponent {
  }

  /**
   * Fragments listed here, such as the prayer dialogs, prayer lists and search, can be injected at
   * fragment scope.
   */
  public abstract static class FragmentC implements NewPrayerDialog_GeneratedInjector,
      NewPrayerListDialog_GeneratedInjector,
      PrayerFragment_GeneratedInjector,
      PrayerListFragment_GeneratedInjector,
      PrayerListsFragment_GeneratedInjector,
      SearchFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      GeneratedComponent {
    /**
     * Supplies the view-model factory used for fragments in this scope.
     */
    @Override
    public abstract DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory();
  }

  public abstract static class ViewC implements GeneratedComponent {
  }

  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    /**
     * Maps view-model keys to Providers, so a factory can build each view model on demand from its
     * key.
     */
    @Override
    public abstract Map<String, Provider<ViewModel>> getHiltViewModelMap();
  }

  /**
   * Injects the main activity and exposes the builders that child fragment and view-model
   * components need.
   */
  public abstract static class ActivityC implements ReaderSuiteMainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Override
    public abstract DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory();

    /**
     * Builds a new ViewModelC for view models created under this activity.
     */
    public abstract ViewModelComponentBuilder getViewModelComponentBuilder();

    /**
     * The set of view-model keys that this activity's factory recognizes.
     */
    public abstract Set<String> getViewModelKeys();
  }

  /**
   * This component outlives individual activity instances and is the parent the activity
   * components are built from.
   */
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    /**
     * Gives access to the lifecycle shared across activity recreations.
     */
    @Override
    public abstract ActivityRetainedLifecycle getActivityRetainedLifecycle();
  }

  /**
   * No service types are injected, so this adds nothing beyond the marker.
   */
  public abstract static class ServiceC implements GeneratedComponent {
  }

  /**
   * The root component, which injects the application and hands out the builder for
   * ActivityRetainedC.
   */
  public abstract static class SingletonC implements ReaderSuiteAppJava_GeneratedInjector,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      GeneratedComponent {
  }
}
