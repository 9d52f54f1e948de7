/*
 * Wires the app's object graph in nested scopes: an application-wide root, an activity-retained
 * scope, activity, fragment and view-model scopes. Each nested component is made by a builder that
 * receives its parent components and, where required, an Android object, and reaches shared
 * objects through those parent references. Objects are built lazily by SwitchingProvider instances
 * that map an integer id to one construction call; wrapping a provider in DoubleCheck caches one
 * instance per component. Prayer presenters in a fragment component combine a view bound from that
 * fragment with the application-wide PrayersDao and HistoryManager. Start with
 * builder().applicationContextModule(...).build(); every other component is reached from the
 * result.
 */
package com.solvolio.commonlogos;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.lansavio.prayersapi.client.PrayersApiClient;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity;
import com.solvolio.commonlogos.prayers.model.PrayersDao;
import com.solvolio.commonlogos.prayers.model.TodaysPrayerListManager;
import com.solvolio.commonlogos.prayers.module.NewPrayerModule;
import com.solvolio.commonlogos.prayers.module.NewPrayerModule_BindIPrayerListViewFactory;
import com.solvolio.commonlogos.prayers.module.PrayerListModule;
import com.solvolio.commonlogos.prayers.module.PrayerListModule_BindIPrayerListViewFactory;
import com.solvolio.commonlogos.prayers.module.PrayerListsModule;
import com.solvolio.commonlogos.prayers.module.PrayerListsModule_BindIPrayerListsViewFactory;
import com.solvolio.commonlogos.prayers.module.PrayerModule;
import com.solvolio.commonlogos.prayers.module.PrayerModule_BindIPrayerViewFactory;
import com.solvolio.commonlogos.prayers.presenter.AddPrayerPresenter;
import com.solvolio.commonlogos.prayers.presenter.PrayerListPresenter;
import com.solvolio.commonlogos.prayers.presenter.PrayerListsPresenter;
import com.solvolio.commonlogos.prayers.presenter.PrayerPresenter;
import com.solvolio.commonlogos.prayers.view.NewPrayerDialog;
import com.solvolio.commonlogos.prayers.view.NewPrayerDialog_MembersInjector;
import com.solvolio.commonlogos.prayers.view.NewPrayerListDialog;
import com.solvolio.commonlogos.prayers.view.PrayerFragment;
import com.solvolio.commonlogos.prayers.view.PrayerFragment_MembersInjector;
import com.solvolio.commonlogos.prayers.view.PrayerListFragment;
import com.solvolio.commonlogos.prayers.view.PrayerListFragment_MembersInjector;
import com.solvolio.commonlogos.prayers.view.PrayerListsFragment;
import com.solvolio.commonlogos.prayers.view.PrayerListsFragment_MembersInjector;
import com.solvolio.commonlogos.prayers.view.PrayerListsViewController;
import com.solvolio.commonlogos.prayers.viewinterface.IAddPrayerView;
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerListView;
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerListsView;
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerView;
import com.solvolio.commonlogos.search.SearchFragment;
import com.solvolio.commonlogos.search.SearchFragment_MembersInjector;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Root component with one instance for the application: it holds the application-scoped providers,
 * and every child component keeps a reference back to it, so presenters in all fragments share the
 * same PrayersDao and HistoryManager.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class DaggerReaderSuiteAppJava_HiltComponents_SingletonC extends ReaderSuiteAppJava_HiltComponents.SingletonC {
  // Kept so activity components can obtain the Application object from it when they build the view
  // model factory.
  private final ApplicationContextModule applicationContextModule;

  // Passed to the HistoryManager factory method when that provider first computes its value.
  private final LogosServicesModule logosServicesModule;

  // Self reference handed to builders and providers so nested objects can reach this component's
  // fields.
  private final DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC = this;

  // SingleCheck caches the first client returned but takes no lock, so concurrent first calls may
  // each construct a client; later calls reuse the cached one.
  private Provider<PrayersApiClient> prayersApiClientProvider;

  // DoubleCheck wrapper: one PrayersDao per root component, reused by every presenter in every
  // fragment component.
  private Provider<PrayersDao> prayersDaoProvider;

  // DoubleCheck wrapper, so a single HistoryManager is shared across all fragment components.
  private Provider<HistoryManager> provideHistoryManagerProvider;

  // Stores the modules and then installs the providers; nothing is constructed here, because each
  // provider builds its object on its first get().
  private DaggerReaderSuiteAppJava_HiltComponents_SingletonC(
      ApplicationContextModule applicationContextModuleParam,
      LogosServicesModule logosServicesModuleParam) {
    this.applicationContextModule = applicationContextModuleParam;
    this.logosServicesModule = logosServicesModuleParam;
    initialize(applicationContextModuleParam, logosServicesModuleParam);

  }

  // The returned builder must receive an ApplicationContextModule before build(), or build()
  // throws.
  public static Builder builder() {
    return new Builder();
  }

  // Reached only through SwitchingProvider id 0; since that provider is wrapped in DoubleCheck,
  // this runs once and takes its client from the SingleCheck provider, so the DAO holds the cached
  // client.
  private PrayersDao prayersDao() {
    return new PrayersDao(prayersApiClientProvider.get());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final ApplicationContextModule applicationContextModuleParam,
      final LogosServicesModule logosServicesModuleParam) {
    // Each SwitchingProvider only records an id, and the wrapper decides caching; these ids must
    // match the cases in SwitchingProvider.get, otherwise get throws AssertionError.
    this.prayersApiClientProvider = SingleCheck.provider(new SwitchingProvider<PrayersApiClient>(singletonC, 1));
    this.prayersDaoProvider = DoubleCheck.provider(new SwitchingProvider<PrayersDao>(singletonC, 0));
    this.provideHistoryManagerProvider = DoubleCheck.provider(new SwitchingProvider<HistoryManager>(singletonC, 2));
  }

  // Injects nothing: no members of the application object are filled from this graph.
  @Override
  public void injectReaderSuiteAppJava(ReaderSuiteAppJava readerSuiteAppJava) {
  }

  // Each call yields a builder whose build() makes a new ActivityRetainedCImpl tied to this root.
  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedCBuilder(singletonC);
  }

  // The application context module is mandatory; the LogosServicesModule needs no arguments and is
  // created here when it is not set.
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private LogosServicesModule logosServicesModule;

    private Builder() {
    }

    /**
     * A null argument fails at once in checkNotNull instead of later at build time.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Throws if applicationContextModule was never set; a fresh LogosServicesModule is created
     * whenever the field is still null.
     */
    public ReaderSuiteAppJava_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      if (logosServicesModule == null) {
        this.logosServicesModule = new LogosServicesModule();
      }
      return new DaggerReaderSuiteAppJava_HiltComponents_SingletonC(applicationContextModule, logosServicesModule);
    }
  }

  // One class serves all root bindings by switching on id. Example: the PrayersDao provider has id
  // 0, so its get() calls singletonC.prayersDao(), which in turn asks the id 1 provider for the
  // client.
  private static final class SwitchingProvider<T> implements Provider<T> {
    private final DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC;

    private final int id;

    SwitchingProvider(DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC, int id) {
      this.singletonC = singletonC;
      this.id = id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
      switch (id) {
        case 0: // com.solvolio.commonlogos.prayers.model.PrayersDao 
        return (T) singletonC.prayersDao();

        case 1: // com.lansavio.prayersapi.client.PrayersApiClient 
        return (T) new PrayersApiClient();

        case 2: // com.solvolio.commonlogos.HistoryManager 
        // HistoryManager comes from a static factory method that receives the module instance held
        // by the root component.
        return (T) LogosServicesModule_ProvideHistoryManagerFactory.provideHistoryManager(singletonC.logosServicesModule);

        // Reached only for an id with no case; the ids are fixed in initialize.
        default: throw new AssertionError(id);
      }
    }
  }

  // Needs nothing beyond the root, so build() can be called without setting any values.
  private static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
    private final DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC;

    private ActivityRetainedCBuilder(DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC) {
      this.singletonC = singletonC;
    }

    @Override
    public ReaderSuiteAppJava_HiltComponents.ActivityRetainedC build() {
      return new ActivityRetainedCImpl(singletonC);
    }
  }

  // The activity must be set before build(), or build() throws; each built ActivityCImpl shares
  // the retained component this builder came from.
  private static final class ActivityCBuilder implements ActivityComponentBuilder {
    private final DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public ReaderSuiteAppJava_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonC, activityRetainedCImpl, activity);
    }
  }

  // The fragment must be set before build(); each build also creates fresh instances of the four
  // prayer modules, so no module instance is shared between fragment components.
  private static final class FragmentCBuilder implements FragmentComponentBuilder {
    private final DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public ReaderSuiteAppJava_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonC, activityRetainedCImpl, activityCImpl, new NewPrayerModule(), new PrayerListModule(), new PrayerListsModule(), new PrayerModule(), fragment);
    }
  }

  // Requires a SavedStateHandle before build(); the resulting component shares the retained parent
  // passed in here.
  private static final class ViewModelCBuilder implements ViewModelComponentBuilder {
    private final DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelCBuilder(DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ReaderSuiteAppJava_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      return new ViewModelCImpl(singletonC, activityRetainedCImpl, savedStateHandle);
    }
  }

  // Its view model map is empty, so no view model can be looked up through this component.
  private static final class ViewModelCImpl extends ReaderSuiteAppJava_HiltComponents.ViewModelC {
    private final DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    private ViewModelCImpl(DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Returns an empty immutable map on every call.
     */
    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      return ImmutableMap.<String, Provider<ViewModel>>of();
    }
  }

  // Activity-level component; holds its retained parent so the view model and fragment builders it
  // creates share that parent.
  private static final class ActivityCImpl extends ReaderSuiteAppJava_HiltComponents.ActivityC {
    private final DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Injects nothing into the main activity.
     */
    @Override
    public void injectReaderSuiteMainActivity(ReaderSuiteMainActivity readerSuiteMainActivity) {
    }

    /**
     * Builds a new factory on each call from the Application object, an empty set of view model
     * keys and a new ViewModelCBuilder; with no keys, no view model is routed to this graph.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), ImmutableSet.<String>of(), new ViewModelCBuilder(singletonC, activityRetainedCImpl));
    }

    @Override
    public Set<String> getViewModelKeys() {
      return ImmutableSet.<String>of();
    }

    /**
     * Each call returns a separate builder bound to the same retained parent.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonC, activityRetainedCImpl);
    }

    /**
     * Each fragment gets its own builder, which passes this activity component on so the fragment
     * component can delegate back to it.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonC, activityRetainedCImpl, activityCImpl);
    }
  }

  // Per-fragment component with nine scoped providers: four views bound from the fragment, four
  // presenters and one view controller. Each presenter pairs a view with the root's DAO and
  // HistoryManager, so only views and presenters differ between fragments.
  private static final class FragmentCImpl extends ReaderSuiteAppJava_HiltComponents.FragmentC {
    private final DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private final NewPrayerModule newPrayerModule;

    private final Fragment fragment;

    private final PrayerModule prayerModule;

    private final PrayerListModule prayerListModule;

    private final PrayerListsModule prayerListsModule;

    /**
     * Caches the IAddPrayerView bound by NewPrayerModule; SwitchingProvider id 1.
     */
    private Provider<IAddPrayerView> bindIPrayerListViewProvider;

    private Provider<AddPrayerPresenter> addPrayerPresenterProvider;

    private Provider<IPrayerView> bindIPrayerViewProvider;

    private Provider<PrayerPresenter> prayerPresenterProvider;

    /**
     * Caches the IPrayerListView bound by PrayerListModule; SwitchingProvider id 5.
     */
    private Provider<IPrayerListView> bindIPrayerListViewProvider2;

    private Provider<PrayerListPresenter> prayerListPresenterProvider;

    private Provider<IPrayerListsView> bindIPrayerListsViewProvider;

    private Provider<PrayerListsPresenter> prayerListsPresenterProvider;

    private Provider<PrayerListsViewController> prayerListsViewControllerProvider;

    private FragmentCImpl(DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        NewPrayerModule newPrayerModuleParam, PrayerListModule prayerListModuleParam,
        PrayerListsModule prayerListsModuleParam, PrayerModule prayerModuleParam,
        Fragment fragmentParam) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.newPrayerModule = newPrayerModuleParam;
      this.fragment = fragmentParam;
      this.prayerModule = prayerModuleParam;
      this.prayerListModule = prayerListModuleParam;
      this.prayerListsModule = prayerListsModuleParam;
      initialize(newPrayerModuleParam, prayerListModuleParam, prayerListsModuleParam, prayerModuleParam, fragmentParam);

    }

    /**
     * Binds the add-prayer view from this component's fragment through NewPrayerModule; reached
     * only through provider id 1.
     */
    private IAddPrayerView iAddPrayerView() {
      return NewPrayerModule_BindIPrayerListViewFactory.bindIPrayerListView(newPrayerModule, fragment);
    }

    /**
     * Takes the view from this component's cached provider and the DAO and HistoryManager from the
     * root, so every fragment's presenter works on the same DAO and HistoryManager.
     */
    private AddPrayerPresenter addPrayerPresenter() {
      return new AddPrayerPresenter(bindIPrayerListViewProvider.get(), singletonC.prayersDaoProvider.get(), singletonC.provideHistoryManagerProvider.get());
    }

    /**
     * Binds the prayer view from the same fragment through PrayerModule; reached only through
     * provider id 3.
     */
    private IPrayerView iPrayerView() {
      return PrayerModule_BindIPrayerViewFactory.bindIPrayerView(prayerModule, fragment);
    }

    private PrayerPresenter prayerPresenter() {
      return new PrayerPresenter(bindIPrayerViewProvider.get(), singletonC.prayersDaoProvider.get(), singletonC.provideHistoryManagerProvider.get());
    }

    private IPrayerListView iPrayerListView() {
      return PrayerListModule_BindIPrayerListViewFactory.bindIPrayerListView(prayerListModule, fragment);
    }

    /**
     * Not cached: each call builds a new TodaysPrayerListManager, so the list presenter and the
     * lists presenter of one component get separate managers over the same DAO.
     */
    private TodaysPrayerListManager todaysPrayerListManager() {
      return new TodaysPrayerListManager(singletonC.prayersDaoProvider.get());
    }

    /**
     * Combines the cached list view, the shared DAO, a fresh TodaysPrayerListManager and the
     * shared HistoryManager.
     */
    private PrayerListPresenter prayerListPresenter() {
      return new PrayerListPresenter(bindIPrayerListViewProvider2.get(), singletonC.prayersDaoProvider.get(), todaysPrayerListManager(), singletonC.provideHistoryManagerProvider.get());
    }

    private IPrayerListsView iPrayerListsView() {
      return PrayerListsModule_BindIPrayerListsViewFactory.bindIPrayerListsView(prayerListsModule, fragment);
    }

    private PrayerListsPresenter prayerListsPresenter() {
      return new PrayerListsPresenter(bindIPrayerListsViewProvider.get(), singletonC.prayersDaoProvider.get(), todaysPrayerListManager(), singletonC.provideHistoryManagerProvider.get());
    }

    /**
     * Uses the cached presenter from prayerListsPresenterProvider, so the controller and the
     * PrayerListsFragment injected by this component hold the same PrayerListsPresenter.
     */
    private PrayerListsViewController prayerListsViewController() {
      return new PrayerListsViewController(fragment, prayerListsPresenterProvider.get());
    }

    /**
     * Every provider is DoubleCheck, so each object is built at most once per fragment component.
     * Example: the first get() on provider 6 calls prayerListsPresenter(), which gets provider 7
     * for the view, then the root's DAO and HistoryManager.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final NewPrayerModule newPrayerModuleParam,
        final PrayerListModule prayerListModuleParam,
        final PrayerListsModule prayerListsModuleParam, final PrayerModule prayerModuleParam,
        final Fragment fragmentParam) {
      this.bindIPrayerListViewProvider = DoubleCheck.provider(new SwitchingProvider<IAddPrayerView>(singletonC, activityRetainedCImpl, activityCImpl, fragmentCImpl, 1));
      this.addPrayerPresenterProvider = DoubleCheck.provider(new SwitchingProvider<AddPrayerPresenter>(singletonC, activityRetainedCImpl, activityCImpl, fragmentCImpl, 0));
      this.bindIPrayerViewProvider = DoubleCheck.provider(new SwitchingProvider<IPrayerView>(singletonC, activityRetainedCImpl, activityCImpl, fragmentCImpl, 3));
      this.prayerPresenterProvider = DoubleCheck.provider(new SwitchingProvider<PrayerPresenter>(singletonC, activityRetainedCImpl, activityCImpl, fragmentCImpl, 2));
      this.bindIPrayerListViewProvider2 = DoubleCheck.provider(new SwitchingProvider<IPrayerListView>(singletonC, activityRetainedCImpl, activityCImpl, fragmentCImpl, 5));
      this.prayerListPresenterProvider = DoubleCheck.provider(new SwitchingProvider<PrayerListPresenter>(singletonC, activityRetainedCImpl, activityCImpl, fragmentCImpl, 4));
      this.bindIPrayerListsViewProvider = DoubleCheck.provider(new SwitchingProvider<IPrayerListsView>(singletonC, activityRetainedCImpl, activityCImpl, fragmentCImpl, 7));
      this.prayerListsPresenterProvider = DoubleCheck.provider(new SwitchingProvider<PrayerListsPresenter>(singletonC, activityRetainedCImpl, activityCImpl, fragmentCImpl, 6));
      this.prayerListsViewControllerProvider = DoubleCheck.provider(new SwitchingProvider<PrayerListsViewController>(singletonC, activityRetainedCImpl, activityCImpl, fragmentCImpl, 8));
    }

    @Override
    public void injectNewPrayerDialog(NewPrayerDialog newPrayerDialog) {
      injectNewPrayerDialog2(newPrayerDialog);
    }

    @Override
    public void injectNewPrayerListDialog(NewPrayerListDialog newPrayerListDialog) {
    }

    @Override
    public void injectPrayerFragment(PrayerFragment prayerFragment) {
      injectPrayerFragment2(prayerFragment);
    }

    @Override
    public void injectPrayerListFragment(PrayerListFragment prayerListFragment) {
      injectPrayerListFragment2(prayerListFragment);
    }

    @Override
    public void injectPrayerListsFragment(PrayerListsFragment prayerListsFragment) {
      injectPrayerListsFragment2(prayerListsFragment);
    }

    @Override
    public void injectSearchFragment(SearchFragment searchFragment) {
      injectSearchFragment2(searchFragment);
    }

    /**
     * Delegates to the activity component, so a fragment and its activity build their factories
     * the same way.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Sets the dialog's presenter from the cached provider, so repeated injection in this
     * component reuses one AddPrayerPresenter.
     */
    @CanIgnoreReturnValue
    private NewPrayerDialog injectNewPrayerDialog2(NewPrayerDialog instance) {
      NewPrayerDialog_MembersInjector.injectPresenter(instance, addPrayerPresenterProvider.get());
      return instance;
    }

    /**
     * The PrayerPresenter is cached per component, so reinjecting the fragment keeps the same
     * presenter.
     */
    @CanIgnoreReturnValue
    private PrayerFragment injectPrayerFragment2(PrayerFragment instance) {
      PrayerFragment_MembersInjector.injectPresenter(instance, prayerPresenterProvider.get());
      return instance;
    }

    /**
     * The PrayerListPresenter is cached per component, so reinjecting the fragment keeps the same
     * presenter.
     */
    @CanIgnoreReturnValue
    private PrayerListFragment injectPrayerListFragment2(PrayerListFragment instance) {
      PrayerListFragment_MembersInjector.injectPresenter(instance, prayerListPresenterProvider.get());
      return instance;
    }

    /**
     * Both values come from providers cached in this component; the controller is built from the
     * same presenter provider, so the fragment and its controller refer to one presenter.
     */
    @CanIgnoreReturnValue
    private PrayerListsFragment injectPrayerListsFragment2(PrayerListsFragment instance) {
      PrayerListsFragment_MembersInjector.injectPresenter(instance, prayerListsPresenterProvider.get());
      PrayerListsFragment_MembersInjector.injectPrayerListsViewController(instance, prayerListsViewControllerProvider.get());
      return instance;
    }

    /**
     * WorkspaceManager comes from a static factory that takes no module instance and is not cached
     * here, so each injection calls that factory again.
     */
    @CanIgnoreReturnValue
    private SearchFragment injectSearchFragment2(SearchFragment instance) {
      SearchFragment_MembersInjector.injectWorkspaceManager(instance, CommonLogosServicesModule_ProvideWorkspaceManagerFactory.provideWorkspaceManager());
      return instance;
    }

    /**
     * Maps ids 0 to 8 onto this component's factory methods. Example: id 8 calls
     * prayerListsViewController(), which in turn gets the id 6 presenter.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private final FragmentCImpl fragmentCImpl;

      private final int id;

      SwitchingProvider(DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
          FragmentCImpl fragmentCImpl, int id) {
        this.singletonC = singletonC;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;
        this.fragmentCImpl = fragmentCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.solvolio.commonlogos.prayers.presenter.AddPrayerPresenter 
          return (T) fragmentCImpl.addPrayerPresenter();

          case 1: // com.solvolio.commonlogos.prayers.viewinterface.IAddPrayerView 
          return (T) fragmentCImpl.iAddPrayerView();

          case 2: // com.solvolio.commonlogos.prayers.presenter.PrayerPresenter 
          return (T) fragmentCImpl.prayerPresenter();

          case 3: // com.solvolio.commonlogos.prayers.viewinterface.IPrayerView 
          return (T) fragmentCImpl.iPrayerView();

          case 4: // com.solvolio.commonlogos.prayers.presenter.PrayerListPresenter 
          return (T) fragmentCImpl.prayerListPresenter();

          case 5: // com.solvolio.commonlogos.prayers.viewinterface.IPrayerListView 
          return (T) fragmentCImpl.iPrayerListView();

          case 6: // com.solvolio.commonlogos.prayers.presenter.PrayerListsPresenter 
          return (T) fragmentCImpl.prayerListsPresenter();

          case 7: // com.solvolio.commonlogos.prayers.viewinterface.IPrayerListsView 
          return (T) fragmentCImpl.iPrayerListsView();

          case 8: // com.solvolio.commonlogos.prayers.view.PrayerListsViewController 
          return (T) fragmentCImpl.prayerListsViewController();

          // Reached only for an id with no case; the ids are fixed in FragmentCImpl.initialize.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Activity-retained component: it creates activity builders and owns one
  // ActivityRetainedLifecycle.
  private static final class ActivityRetainedCImpl extends ReaderSuiteAppJava_HiltComponents.ActivityRetainedC {
    private final DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private Provider<ActivityRetainedLifecycle> lifecycleProvider;

    private ActivityRetainedCImpl(DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC) {
      this.singletonC = singletonC;
      initialize();

    }

    private void initialize() {
      // DoubleCheck keeps one lifecycle object per retained component, so repeated
      // getActivityRetainedLifecycle calls return the same object.
      this.lifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonC, activityRetainedCImpl, 0));
    }

    /**
     * Each call returns a new builder, and every activity component built from it shares this
     * retained component.
     */
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonC, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return lifecycleProvider.get();
    }

    /**
     * Handles a single id, 0, which creates the retained lifecycle.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(DaggerReaderSuiteAppJava_HiltComponents_SingletonC singletonC,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonC = singletonC;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();

          // Reached only for an id other than 0.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
