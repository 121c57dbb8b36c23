/*
 * Builds the application's object graph as a tree of Hilt components: one singleton component made
 * from an application-context module, then activity-retained, activity, fragment, view, view-model
 * and service components beneath it. Each child stores references to its ancestors and takes
 * shared objects from the singleton component, so fragments, activities and view models receive
 * the same repositories and network clients. Objects are created lazily by id-switched providers.
 * Singleton ones are wrapped in DoubleCheck, so the first get() builds the object and later calls
 * reuse it, while view-model providers build anew on each get(). Every component is created
 * through a builder that rejects null and missing inputs.
 */
package com.telvarel;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.telvarel.account.controlledfeatures.ControlledFeatureRepository;
import com.telvarel.account.controlledfeatures.RefreshActivatedFeaturesUseCase;
import com.telvarel.account.data.AccountRepository;
import com.telvarel.account.data.ControlledFeaturesApiDatasource;
import com.telvarel.account.data.CreateAccountApiDatasource;
import com.telvarel.account.data.DeleteAccountApiDatasource;
import com.telvarel.account.data.ReadAccountApiDatasource;
import com.telvarel.account.data.UpdateAccountApiDataSource;
import com.telvarel.account.domain.ClearAccountDataUseCase;
import com.telvarel.account.presentation.AccountUpdateActivity;
import com.telvarel.account.presentation.AccountUpdateViewModel;
import com.telvarel.account.presentation.AccountUpdateViewModel_HiltModules_KeyModule_ProvideFactory;
import com.telvarel.account.presentation.DeleteAccountBottomSheet;
import com.telvarel.account.presentation.DeleteAccountBottomSheet_MembersInjector;
import com.telvarel.account.settings.AccountPreferenceFragment;
import com.telvarel.account.settings.AccountPreferenceFragment_MembersInjector;
import com.telvarel.account.settings.AccountPreferenceViewModel;
import com.telvarel.account.settings.AccountPreferenceViewModel_HiltModules_KeyModule_ProvideFactory;
import com.telvarel.common.data.TelvarelDatabase;
import com.telvarel.common.data.WhymprApi_ProvidesAccessTokenInterceptorFactory;
import com.telvarel.common.data.WhymprApi_ProvidesAccountRepositoryFactory;
import com.telvarel.common.data.WhymprApi_ProvidesApiHeadersInterceptorFactory;
import com.telvarel.common.data.WhymprApi_ProvidesApplicationIoCoroutineScopeFactory;
import com.telvarel.common.data.WhymprApi_ProvidesAuthenticationRepositoryFactory;
import com.telvarel.common.data.WhymprApi_ProvidesClearAccountDataUseCaseFactory;
import com.telvarel.common.data.WhymprApi_ProvidesControlledFeaturesRepositoryFactory;
import com.telvarel.common.data.WhymprApi_ProvidesCreateAccountEndpointFactory;
import com.telvarel.common.data.WhymprApi_ProvidesDeleteAccountEndpointFactory;
import com.telvarel.common.data.WhymprApi_ProvidesElogeFactory;
import com.telvarel.common.data.WhymprApi_ProvidesGenericOkHttpClientFactory;
import com.telvarel.common.data.WhymprApi_ProvidesGenericRetrofitFactory;
import com.telvarel.common.data.WhymprApi_ProvidesGetIgnKeyUseCaseFactory;
import com.telvarel.common.data.WhymprApi_ProvidesLoginApiDatasourceFactory;
import com.telvarel.common.data.WhymprApi_ProvidesLoginRepositoryFactory;
import com.telvarel.common.data.WhymprApi_ProvidesLoginUseCaseFactory;
import com.telvarel.common.data.WhymprApi_ProvidesLogoutApiDatasourceFactory;
import com.telvarel.common.data.WhymprApi_ProvidesLogoutRepositoryFactory;
import com.telvarel.common.data.WhymprApi_ProvidesLogoutUseCaseFactory;
import com.telvarel.common.data.WhymprApi_ProvidesMandatoryConnectionRepositoryFactory;
import com.telvarel.common.data.WhymprApi_ProvidesMoshiFactory;
import com.telvarel.common.data.WhymprApi_ProvidesOkHttpClientFactory;
import com.telvarel.common.data.WhymprApi_ProvidesPushDeviceIdApiDatasourceFactory;
import com.telvarel.common.data.WhymprApi_ProvidesPushDeviceIdRepositoryFactory;
import com.telvarel.common.data.WhymprApi_ProvidesReadAccountApiDatasourceFactory;
import com.telvarel.common.data.WhymprApi_ProvidesReadAccountEndpointFactory;
import com.telvarel.common.data.WhymprApi_ProvidesRefreshActivatedFeaturesUseCaseFactory;
import com.telvarel.common.data.WhymprApi_ProvidesRefreshTokenAuthenticatorFactory;
import com.telvarel.common.data.WhymprApi_ProvidesRefreshTokenEndpointFactory;
import com.telvarel.common.data.WhymprApi_ProvidesResetPasswordEndpointFactory;
import com.telvarel.common.data.WhymprApi_ProvidesResetPasswordRepositoryFactory;
import com.telvarel.common.data.WhymprApi_ProvidesRetrofitFactory;
import com.telvarel.common.data.WhymprApi_ProvidesShowWhymprOfferRepositoryFactory;
import com.telvarel.common.data.WhymprApi_ProvidesSignupUseCaseFactory;
import com.telvarel.common.data.WhymprApi_ProvidesSocialSignupApiDatasourceFactory;
import com.telvarel.common.data.WhymprApi_ProvidesSocialSignupRepositoryFactory;
import com.telvarel.common.data.WhymprApi_ProvidesSocialSignupUseCaseFactory;
import com.telvarel.common.data.WhymprApi_ProvidesSupportEmailSenderFactory;
import com.telvarel.common.data.WhymprApi_ProvidesSystemInfoProviderFactory;
import com.telvarel.common.data.WhymprApi_ProvidesUpdateAccountApiDatasourceFactory;
import com.telvarel.common.data.WhymprApi_ProvidesUserIsAuthenticatedUseCaseFactory;
import com.telvarel.common.di.MainModule_ProvidesPoiSearchHistoryRepositoryFactory;
import com.telvarel.common.di.MainModule_ProvidesRoomDatabaseFactory;
import com.telvarel.connection.data.AccessTokenInterceptor;
import com.telvarel.connection.data.ApiHeadersInterceptor;
import com.telvarel.connection.data.AuthenticationRepository;
import com.telvarel.connection.data.MandatoryConnectionRepository;
import com.telvarel.connection.data.RefreshTokenApiDatasource;
import com.telvarel.connection.data.RefreshTokenAuthenticator;
import com.telvarel.connection.domain.ConnectionIsMandatoryUseCase;
import com.telvarel.connection.domain.UserIsAuthenticatedUseCase;
import com.telvarel.connection.login.data.LoginApiDatasource;
import com.telvarel.connection.login.data.LoginRepository;
import com.telvarel.connection.login.data.PushDeviceIdApiDatasource;
import com.telvarel.connection.login.data.PushDeviceIdRepository;
import com.telvarel.connection.login.domain.LoginUseCase;
import com.telvarel.connection.login.presentation.LoginFragment;
import com.telvarel.connection.login.presentation.LoginViewModel;
import com.telvarel.connection.login.presentation.LoginViewModel_HiltModules_KeyModule_ProvideFactory;
import com.telvarel.connection.login.resetpassword.ResetPasswordApiDatasource;
import com.telvarel.connection.login.resetpassword.ResetPasswordBottomSheet;
import com.telvarel.connection.login.resetpassword.ResetPasswordBottomSheet_MembersInjector;
import com.telvarel.connection.login.resetpassword.ResetPasswordRepository;
import com.telvarel.connection.logout.LogoutApiDatasource;
import com.telvarel.connection.logout.LogoutRepository;
import com.telvarel.connection.logout.LogoutUseCase;
import com.telvarel.connection.presentation.ConnectionActivity;
import com.telvarel.connection.presentation.ConnectionActivity_MembersInjector;
import com.telvarel.connection.presentation.ConnectionViewModel;
import com.telvarel.connection.presentation.ConnectionViewModel_HiltModules_KeyModule_ProvideFactory;
import com.telvarel.connection.signup.data.SocialSignupApiDatasource;
import com.telvarel.connection.signup.data.SocialSignupRepository;
import com.telvarel.connection.signup.domain.SignupUseCase;
import com.telvarel.connection.signup.domain.SocialSignupUseCase;
import com.telvarel.connection.signup.presentation.SignupFragment;
import com.telvarel.connection.signup.presentation.SignupFragment_MembersInjector;
import com.telvarel.connection.signup.presentation.SignupViewModel;
import com.telvarel.connection.signup.presentation.SignupViewModel_HiltModules_KeyModule_ProvideFactory;
import com.telvarel.ign.data.GeocodingApiDatasource;
import com.telvarel.ign.data.GeocodingRepository;
import com.telvarel.ign.data.ReverseGeocodingApiDatasource;
import com.telvarel.ign.data.ReverseGeocodingRepository;
import com.telvarel.ign.di.IgnModule_ProvidesGenericOkHttpClientFactory;
import com.telvarel.ign.di.IgnModule_ProvidesGenericRetrofitFactory;
import com.telvarel.ign.di.IgnModule_ProvidesGeocodingDatasourceFactory;
import com.telvarel.ign.di.IgnModule_ProvidesGeocodingRepositoryFactory;
import com.telvarel.ign.di.IgnModule_ProvidesIgnElevationApiDatasourceFactory;
import com.telvarel.ign.di.IgnModule_ProvidesIgnElevationRepositoryFactory;
import com.telvarel.ign.di.IgnModule_ProvidesItineraryApiDatasourceFactory;
import com.telvarel.ign.di.IgnModule_ProvidesItineraryRepositoryFactory;
import com.telvarel.ign.di.IgnModule_ProvidesLoggingInterceptorFactory;
import com.telvarel.ign.di.IgnModule_ProvidesMoshiFactory;
import com.telvarel.ign.di.IgnModule_ProvidesNewItineraryServiceFactory;
import com.telvarel.ign.di.IgnModule_ProvidesReverseGeocodingApiDatasourceFactory;
import com.telvarel.ign.di.IgnModule_ProvidesReverseGeocodingRepositoryFactory;
import com.telvarel.ign.elevation.IgnElevationApiDatasource;
import com.telvarel.ign.elevation.IgnElevationRepository;
import com.telvarel.ign.itinerary.ItineraryApiDatasource;
import com.telvarel.ign.itinerary.ItineraryRepository;
import com.telvarel.ign.itinerary.NewItineraryService;
import com.telvarel.inappupdate.InAppUpdater;
import com.telvarel.mainscreen.MainScreenViewModel;
import com.telvarel.mainscreen.MainScreenViewModel_HiltModules_KeyModule_ProvideFactory;
import com.telvarel.mainscreen.di.MainScreenModule_ProvidesInAppUpdaterFactory;
import com.telvarel.mainscreen.di.MainScreenModule_ProvidesRemoteConfigHandlerFactory;
import com.telvarel.pois.details.PoiDetailsViewModel;
import com.telvarel.pois.details.PoiDetailsViewModel_HiltModules_KeyModule_ProvideFactory;
import com.telvarel.pois.search.PoiSearchActivity;
import com.telvarel.pois.search.PoiSearchHistoryRepository;
import com.telvarel.pois.search.PoiSearchViewModel;
import com.telvarel.pois.search.PoiSearchViewModel_HiltModules_KeyModule_ProvideFactory;
import com.telvarel.premium.GetIgnKeyUseCase;
import com.telvarel.premium.IsActivatedUseCase;
import com.telvarel.products.presentation.StoreViewModel;
import com.telvarel.products.presentation.StoreViewModel_HiltModules_KeyModule_ProvideFactory;
import com.telvarel.remoteconfig.RemoteConfigHandler;
import com.telvarel.settings.presentation.SettingsActivity;
import com.telvarel.settings.presentation.UserSupportPreferenceFragment;
import com.telvarel.settings.presentation.UserSupportPreferenceFragment_MembersInjector;
import com.telvarel.splash.SplashScreenViewModel;
import com.telvarel.splash.SplashScreenViewModel_HiltModules_KeyModule_ProvideFactory;
import com.telvarel.subscriptions.whymprtrial.ShowWhymprOfferRepository;
import com.telvarel.subscriptions.whymprtrial.WhymprOfferBottomSheet;
import com.telvarel.subscriptions.whymprtrial.WhymprOfferViewModel;
import com.telvarel.subscriptions.whymprtrial.WhymprOfferViewModel_HiltModules_KeyModule_ProvideFactory;
import com.telvarel.support.SupportEmailSender;
import com.telvarel.support.SystemInfoProvider;
import com.squareup.moshi.Moshi;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * The private constructor means no instance of the outer class ever exists. It only scopes the
 * nested builders and component implementations, and the only way in is the static builder().
 */
public final class DaggerTelvarelApplication_HiltComponents_SingletonC {
  private DaggerTelvarelApplication_HiltComponents_SingletonC() {
  }

  /**
   * Returns a fresh Builder on each call. The caller must set the application context module
   * before build(), or build() throws.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one input the singleton component needs. Nothing is reset after build(), so
   * calling build() twice on one builder yields two independent singleton components, each with
   * its own cached instances.
   */
  public static final class Builder {
    /**
     * Stays null until the setter runs. build() refuses to proceed while it is null, because
     * several bindings (the Room database, LoginRepository, NewItineraryService and others) read
     * the application context from this module.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * checkNotNull throws NullPointerException here, so a null argument fails at the caller rather
     * than at build(). Returns this for chaining.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException naming ApplicationContextModule when
     * the setter was never called. Otherwise the module goes to SingletonCImpl, whose constructor
     * registers every singleton provider without building any object yet.
     */
    public TelvarelApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Creates the component that spans one activity's retained scope. Every retained component built
   * from it shares the single SingletonCImpl passed in, so all of them read the same singleton
   * caches.
   */
  private static final class ActivityRetainedCBuilder implements TelvarelApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    /**
     * Required input. build() throws IllegalStateException if the setter was never called.
     */
    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    /**
     * A null holder is rejected with NullPointerException at this call, before build() is reached.
     */
    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    /**
     * Each call creates a new ActivityRetainedCImpl with its own cached lifecycle, so how long one
     * retained component lives is up to the caller.
     */
    @Override
    public TelvarelApplication_HiltComponents.ActivityRetainedC build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Builds a view component nested under a fragment. It threads all four ancestor components
   * through, so the built component can reach any of them.
   */
  private static final class ViewWithFragmentCBuilder implements TelvarelApplication_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    /**
     * Mandatory: build() throws IllegalStateException while this is still null.
     */
    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    /**
     * The builder can be built more than once. Each call creates a separate component around the
     * same view and the same ancestors.
     */
    @Override
    public TelvarelApplication_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Variant of the view builder for views hosted directly by an activity. With no fragment
   * ancestor, it carries only the singleton, retained and activity components.
   */
  private static final class ViewCBuilder implements TelvarelApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public TelvarelApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Builds the per-view-model component. It hangs off the activity-retained component rather than
   * the activity component, so view models built through it hold no activity-scoped objects.
   */
  private static final class ViewModelCBuilder implements TelvarelApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Supplied once per view model, together with viewModelLifecycle, and both are passed into the
     * new component's constructor.
     */
    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * Null is rejected immediately with NullPointerException. The viewModelLifecycle setter below
     * behaves the same way.
     */
    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    /**
     * Both inputs are mandatory, and the check order only affects the error message. With both
     * missing, the IllegalStateException names SavedStateHandle because it is checked first.
     */
    @Override
    public TelvarelApplication_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Creates the activity-scoped component under a given retained component. The activity must be
   * set before build().
   */
  private static final class ActivityCBuilder implements TelvarelApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public TelvarelApplication_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Creates a fragment component under a given activity component. It keeps the whole ancestor
   * chain, so fragment injection can read singleton providers and delegate view-model factory
   * requests to the activity.
   */
  private static final class FragmentCBuilder implements TelvarelApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public TelvarelApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Services sit directly under the singleton component, so the service component gets no
   * activity-retained or activity ancestors.
   */
  private static final class ServiceCBuilder implements TelvarelApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    /**
     * Throws IllegalStateException when service() was never called. A null service is already
     * rejected earlier by the setter.
     */
    @Override
    public TelvarelApplication_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Leaf component for a view inside a fragment. It declares no bindings or injection methods of
   * its own and only keeps its ancestor references.
   */
  private static final class ViewWithFragmentCImpl extends TelvarelApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    /**
     * Self-reference held so that helpers can be handed this component through a named field. Each
     * component class in this code keeps the same kind of field.
     */
    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Leaf component for a view attached straight to an activity. Like the fragment-view variant, it
   * only stores its ancestors.
   */
  private static final class ViewCImpl extends TelvarelApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Activity-scoped component. It supplies the view-model factory used by activities and, through
   * delegation, by their fragments. It also creates child fragment and view builders and performs
   * member injection for activities by reading singleton providers.
   */
  private static final class ActivityCImpl extends TelvarelApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Builds a new factory-factory on every call, from the set of view-model keys and a fresh
     * ViewModelCBuilder. That builder is tied to the retained component, so each view model it
     * creates gets a ViewModelCImpl whose providers read only singletons.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * Returns the 11 keys of the view models this component can create, each from that view
     * model's KeyModule provide(). ImmutableSet.of keeps the given order and silently collapses
     * duplicates, unlike the map in ViewModelCImpl, whose build() rejects duplicate keys.
     */
    @Override
    public Set<String> getViewModelKeys() {
      return ImmutableSet.<String>of(AccountPreferenceViewModel_HiltModules_KeyModule_ProvideFactory.provide(), AccountUpdateViewModel_HiltModules_KeyModule_ProvideFactory.provide(), ConnectionViewModel_HiltModules_KeyModule_ProvideFactory.provide(), LoginViewModel_HiltModules_KeyModule_ProvideFactory.provide(), MainScreenViewModel_HiltModules_KeyModule_ProvideFactory.provide(), PoiDetailsViewModel_HiltModules_KeyModule_ProvideFactory.provide(), PoiSearchViewModel_HiltModules_KeyModule_ProvideFactory.provide(), SignupViewModel_HiltModules_KeyModule_ProvideFactory.provide(), SplashScreenViewModel_HiltModules_KeyModule_ProvideFactory.provide(), StoreViewModel_HiltModules_KeyModule_ProvideFactory.provide(), WhymprOfferViewModel_HiltModules_KeyModule_ProvideFactory.provide());
    }

    /**
     * A second route to a ViewModelCBuilder, separate from the one captured inside
     * getHiltInternalFactoryFactory. Both share the same singleton and retained components.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Each fragment gets its component from a new builder tied to this activity component. All
     * fragment components of one activity therefore share the same ancestor references.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Views without a fragment get a builder bound to this activity. Compare
     * fragmentComponentBuilder, which is used for fragment-hosted views.
     */
    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Each public injection entry point delegates to a private helper that returns the instance.
     * The wrapper discards that return value.
     */
    @Override
    public void injectTelvarelActivity(TelvarelActivity telvarelActivity) {
      injectTelvarelActivity2(telvarelActivity);
    }

    @Override
    public void injectTelvarelBootActivity(TelvarelBootActivity telvarelBootActivity) {
      injectTelvarelBootActivity2(telvarelBootActivity);
    }

    /**
     * This component injects no members into AccountUpdateActivity, so the call does nothing. The
     * same holds for the other empty inject methods in this class.
     */
    @Override
    public void injectAccountUpdateActivity(AccountUpdateActivity accountUpdateActivity) {
    }

    @Override
    public void injectConnectionActivity(ConnectionActivity connectionActivity) {
      injectConnectionActivity2(connectionActivity);
    }

    @Override
    public void injectCont_playstore(Cont_playstore cont_playstore) {
    }

    @Override
    public void injectPoiDetailsActivity(PoiDetailsActivity poiDetailsActivity) {
    }

    @Override
    public void injectPoiSearchActivity(PoiSearchActivity poiSearchActivity) {
    }

    @Override
    public void injectSettingsActivity(SettingsActivity settingsActivity) {
    }

    /**
     * Sets two fields through the members injector. RemoteConfigHandler and InAppUpdater come from
     * DoubleCheck-wrapped singleton providers, so every TelvarelActivity receives the same handler
     * and updater, built on the first request for each.
     */
    @CanIgnoreReturnValue
    private TelvarelActivity injectTelvarelActivity2(TelvarelActivity instance) {
      TelvarelActivity_MembersInjector.injectRemoteConfigHandler(instance, singletonCImpl.providesRemoteConfigHandlerProvider.get());
      TelvarelActivity_MembersInjector.injectInAppUpdater(instance, singletonCImpl.providesInAppUpdaterProvider.get());
      return instance;
    }

    /**
     * Only the remote-config handler is injected here. It is the same instance that
     * TelvarelActivity and ConnectionActivity receive.
     */
    @CanIgnoreReturnValue
    private TelvarelBootActivity injectTelvarelBootActivity2(TelvarelBootActivity instance) {
      TelvarelBootActivity_MembersInjector.injectRemoteConfigHandler(instance, singletonCImpl.providesRemoteConfigHandlerProvider.get());
      return instance;
    }

    /**
     * This is the same single RemoteConfigHandler the other activities get. Whichever of these
     * injections runs first triggers its construction.
     */
    @CanIgnoreReturnValue
    private ConnectionActivity injectConnectionActivity2(ConnectionActivity instance) {
      ConnectionActivity_MembersInjector.injectRemoteConfigHandler(instance, singletonCImpl.providesRemoteConfigHandlerProvider.get());
      return instance;
    }
  }

  /**
   * Fragment-scoped component with no providers of its own. Each injection reads singleton
   * providers, and view-model factory requests are delegated to the parent activity component.
   */
  private static final class FragmentCImpl extends TelvarelApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Because of the delegation, a fragment sees exactly the same view-model key set as its
     * activity. A new factory-factory is also built on each call, just as for the activity.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Passes this fragment component itself as the ancestor. Views inside this fragment therefore
     * reach the same fragment, activity, retained and singleton components.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }

    @Override
    public void injectDeleteAccountBottomSheet(DeleteAccountBottomSheet deleteAccountBottomSheet) {
      injectDeleteAccountBottomSheet2(deleteAccountBottomSheet);
    }

    @Override
    public void injectAccountPreferenceFragment(AccountPreferenceFragment accountPreferenceFragment) {
      injectAccountPreferenceFragment2(accountPreferenceFragment);
    }

    /**
     * LoginFragment receives no field injection from this component, so the call is a no-op. The
     * same holds for the WhymprOfferBottomSheet method below.
     */
    @Override
    public void injectLoginFragment(LoginFragment loginFragment) {
    }

    @Override
    public void injectResetPasswordBottomSheet(ResetPasswordBottomSheet resetPasswordBottomSheet) {
      injectResetPasswordBottomSheet2(resetPasswordBottomSheet);
    }

    @Override
    public void injectSignupFragment(SignupFragment signupFragment) {
      injectSignupFragment2(signupFragment);
    }

    @Override
    public void injectUserSupportPreferenceFragment(UserSupportPreferenceFragment userSupportPreferenceFragment) {
      injectUserSupportPreferenceFragment2(userSupportPreferenceFragment);
    }

    @Override
    public void injectWhymprOfferBottomSheet(WhymprOfferBottomSheet whymprOfferBottomSheet) {
    }

    /**
     * Injects AccountRepository and ClearAccountDataUseCase, both singleton-scoped. This sheet
     * therefore works on the same repository the account view models and SignupUseCase receive.
     * The first build of ClearAccountDataUseCase also builds ControlledFeatureRepository and
     * LogoutRepository, which pull in the token-handling Retrofit (id 11).
     */
    @CanIgnoreReturnValue
    private DeleteAccountBottomSheet injectDeleteAccountBottomSheet2(
        DeleteAccountBottomSheet instance) {
      DeleteAccountBottomSheet_MembersInjector.injectRepository(instance, singletonCImpl.providesAccountRepositoryProvider.get());
      DeleteAccountBottomSheet_MembersInjector.injectClearAccountDataUseCase(instance, singletonCImpl.providesClearAccountDataUseCaseProvider.get());
      return instance;
    }

    /**
     * SupportEmailSender is shared with UserSupportPreferenceFragment. Its first construction
     * builds SystemInfoProvider, which itself needs AccountRepository and
     * ControlledFeatureRepository.
     */
    @CanIgnoreReturnValue
    private AccountPreferenceFragment injectAccountPreferenceFragment2(
        AccountPreferenceFragment instance) {
      AccountPreferenceFragment_MembersInjector.injectSupportEmailSender(instance, singletonCImpl.providesSupportEmailSenderProvider.get());
      return instance;
    }

    /**
     * ResetPasswordRepository is built from RemoteConfigHandler and the reset-password endpoint.
     * That endpoint sits on Retrofit id 11, whose client carries the token authenticator, not on
     * the plain Retrofit id 16 used by LoginApiDatasource.
     */
    @CanIgnoreReturnValue
    private ResetPasswordBottomSheet injectResetPasswordBottomSheet2(
        ResetPasswordBottomSheet instance) {
      ResetPasswordBottomSheet_MembersInjector.injectResetPasswordRepository(instance, singletonCImpl.providesResetPasswordRepositoryProvider.get());
      return instance;
    }

    /**
     * Uses the same shared RemoteConfigHandler that the activities receive.
     */
    @CanIgnoreReturnValue
    private SignupFragment injectSignupFragment2(SignupFragment instance) {
      SignupFragment_MembersInjector.injectRemoteConfigHandler(instance, singletonCImpl.providesRemoteConfigHandlerProvider.get());
      return instance;
    }

    /**
     * Uses the same SupportEmailSender instance that AccountPreferenceFragment gets.
     */
    @CanIgnoreReturnValue
    private UserSupportPreferenceFragment injectUserSupportPreferenceFragment2(
        UserSupportPreferenceFragment instance) {
      UserSupportPreferenceFragment_MembersInjector.injectSupportEmailSender(instance, singletonCImpl.providesSupportEmailSenderProvider.get());
      return instance;
    }
  }

  /**
   * Component created for each view model. initialize registers one unscoped SwitchingProvider per
   * view model, and getHiltViewModelMap exposes them by class-name key. Each get() therefore
   * constructs a new view model, while its repository and use-case arguments are the shared
   * singleton instances.
   */
  private static final class ViewModelCImpl extends TelvarelApplication_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * These eleven provider fields are set only in initialize, which the constructor calls, so
     * they are non-null in any fully constructed component.
     */
    private Provider<AccountPreferenceViewModel> accountPreferenceViewModelProvider;

    private Provider<AccountUpdateViewModel> accountUpdateViewModelProvider;

    private Provider<ConnectionViewModel> connectionViewModelProvider;

    private Provider<LoginViewModel> loginViewModelProvider;

    private Provider<MainScreenViewModel> mainScreenViewModelProvider;

    private Provider<PoiDetailsViewModel> poiDetailsViewModelProvider;

    private Provider<PoiSearchViewModel> poiSearchViewModelProvider;

    private Provider<SignupViewModel> signupViewModelProvider;

    private Provider<SplashScreenViewModel> splashScreenViewModelProvider;

    private Provider<StoreViewModel> storeViewModelProvider;

    private Provider<WhymprOfferViewModel> whymprOfferViewModelProvider;

    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;

      // Must run after singletonCImpl and activityRetainedCImpl are assigned, because the
      // providers created in initialize capture both references.
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Each provider's id must equal the case label for the same view model in
     * SwitchingProvider.get(). A mismatch would make a key build the wrong class, surfacing as a
     * ClassCastException where the result is used. These providers are not wrapped in DoubleCheck,
     * so two get() calls on one provider build two view models.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.accountPreferenceViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.accountUpdateViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.connectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.loginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.mainScreenViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.poiDetailsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.poiSearchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.signupViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.splashScreenViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.storeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.whymprOfferViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
    }

    @Override
    public Map<String, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Keys are the fully qualified class names of the view models. The raw Provider casts let
      // each typed provider go into a map typed Provider<ViewModel>. builderWithExpectedSize(11)
      // only presizes, and build() throws IllegalArgumentException if two puts share a key.
      // Example: looking up com.telvarel.pois.search.PoiSearchViewModel returns
      // poiSearchViewModelProvider, whose id 6 builds PoiSearchViewModel from the geocoding and
      // search-history repositories.
      return ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(11).put("com.telvarel.account.settings.AccountPreferenceViewModel", ((Provider) accountPreferenceViewModelProvider)).put("com.telvarel.account.presentation.AccountUpdateViewModel", ((Provider) accountUpdateViewModelProvider)).put("com.telvarel.connection.presentation.ConnectionViewModel", ((Provider) connectionViewModelProvider)).put("com.telvarel.connection.login.presentation.LoginViewModel", ((Provider) loginViewModelProvider)).put("com.telvarel.mainscreen.MainScreenViewModel", ((Provider) mainScreenViewModelProvider)).put("com.telvarel.pois.details.PoiDetailsViewModel", ((Provider) poiDetailsViewModelProvider)).put("com.telvarel.pois.search.PoiSearchViewModel", ((Provider) poiSearchViewModelProvider)).put("com.telvarel.connection.signup.presentation.SignupViewModel", ((Provider) signupViewModelProvider)).put("com.telvarel.splash.SplashScreenViewModel", ((Provider) splashScreenViewModelProvider)).put("com.telvarel.products.presentation.StoreViewModel", ((Provider) storeViewModelProvider)).put("com.telvarel.subscriptions.whymprtrial.WhymprOfferViewModel", ((Provider) whymprOfferViewModelProvider)).build();
    }

    /**
     * Returns an empty map, because this component offers no assisted view-model factories.
     */
    @Override
    public Map<String, Object> getHiltViewModelAssistedMap() {
      return ImmutableMap.<String, Object>of();
    }

    /**
     * Not cached: each call builds a new ConnectionIsMandatoryUseCase around the one singleton
     * MandatoryConnectionRepository. Two ConnectionViewModels therefore get distinct use cases
     * over the same repository.
     */
    private ConnectionIsMandatoryUseCase connectionIsMandatoryUseCase() {
      return new ConnectionIsMandatoryUseCase(singletonCImpl.providesMandatoryConnectionRepositoryProvider.get());
    }

    /**
     * One class serves all eleven view-model providers, and the id picks which constructor get()
     * runs, so no separate provider class per view model is needed.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Valid values here are 0 to 10. Any other value reaches the default branch and throws
       * AssertionError.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.telvarel.account.settings.AccountPreferenceViewModel 
          // Takes three singletons. LogoutUseCase pulls in ClearAccountDataUseCase,
          // LogoutRepository and ShowWhymprOfferRepository the first time it is built.
          return (T) new AccountPreferenceViewModel(singletonCImpl.providesAccountRepositoryProvider.get(), singletonCImpl.providesLogoutUseCaseProvider.get(), singletonCImpl.providesUserIsAuthenticatedUseCaseProvider.get());

          case 1: // com.telvarel.account.presentation.AccountUpdateViewModel 
          return (T) new AccountUpdateViewModel(singletonCImpl.providesAccountRepositoryProvider.get());

          case 2: // com.telvarel.connection.presentation.ConnectionViewModel 
          // The only case that calls back into the enclosing ViewModelCImpl, for the unscoped
          // connection-mandatory use case. Every other case reads singleton providers only.
          return (T) new ConnectionViewModel(singletonCImpl.providesSocialSignupUseCaseProvider.get(), viewModelCImpl.connectionIsMandatoryUseCase());

          case 3: // com.telvarel.connection.login.presentation.LoginViewModel 
          // Worked trace of a first build. LoginUseCase (id 48) needs
          // RefreshActivatedFeaturesUseCase (49), which needs AuthenticationRepository (14), which
          // needs the refresh-token endpoint (15) on Retrofit 16. Retrofit 16 is built from
          // OkHttpClient 17 with interceptors 18 and 5. Later view models find all of these
          // already cached.
          return (T) new LoginViewModel(singletonCImpl.providesLoginUseCaseProvider.get());

          case 4: // com.telvarel.mainscreen.MainScreenViewModel 
          return (T) new MainScreenViewModel(singletonCImpl.providesShowWhymprOfferRepositoryProvider.get());

          case 5: // com.telvarel.pois.details.PoiDetailsViewModel 
          return (T) new PoiDetailsViewModel(singletonCImpl.providesReverseGeocodingRepositoryProvider.get());

          case 6: // com.telvarel.pois.search.PoiSearchViewModel 
          // The geocoding repository uses the Ign Retrofit (id 3), and the search-history
          // repository uses the Room database (id 22). Opening search first builds the database
          // unless ControlledFeatureRepository has already done so.
          return (T) new PoiSearchViewModel(singletonCImpl.providesGeocodingRepositoryProvider.get(), singletonCImpl.providesPoiSearchHistoryRepositoryProvider.get());

          case 7: // com.telvarel.connection.signup.presentation.SignupViewModel 
          return (T) new SignupViewModel(singletonCImpl.providesSignupUseCaseProvider.get());

          case 8: // com.telvarel.splash.SplashScreenViewModel 
          // SplashScreenViewModel and StoreViewModel get the same UserIsAuthenticatedUseCase and
          // RefreshActivatedFeaturesUseCase instances, because both come from DoubleCheck
          // providers.
          return (T) new SplashScreenViewModel(singletonCImpl.providesUserIsAuthenticatedUseCaseProvider.get(), singletonCImpl.providesRefreshActivatedFeaturesUseCaseProvider.get(), singletonCImpl.providesShowWhymprOfferRepositoryProvider.get());

          case 9: // com.telvarel.products.presentation.StoreViewModel 
          // Receives the application-wide CoroutineScope (id 40). It is the same scope handed to
          // ShowWhymprOfferRepository and RefreshActivatedFeaturesUseCase.
          return (T) new StoreViewModel(singletonCImpl.providesRefreshActivatedFeaturesUseCaseProvider.get(), singletonCImpl.providesUserIsAuthenticatedUseCaseProvider.get(), singletonCImpl.providesApplicationIoCoroutineScopeProvider.get());

          case 10: // com.telvarel.subscriptions.whymprtrial.WhymprOfferViewModel 
          return (T) new WhymprOfferViewModel(singletonCImpl.providesShowWhymprOfferRepositoryProvider.get());

          // Reached only if a provider was created with an id outside 0 to 10. The error carries
          // the bad id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Service component holding only the singleton component, with no injections or bindings
   * declared here.
   */
  private static final class ServiceCImpl extends TelvarelApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }

  /**
   * Component kept for the life of an activity's retained scope. It owns one cached binding, the
   * ActivityRetainedLifecycle, and is the parent from which activity and view-model components are
   * built.
   */
  private static final class ActivityRetainedCImpl extends TelvarelApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Wrapped in DoubleCheck, so each retained component has exactly one lifecycle object, created
     * on the first getActivityRetainedLifecycle() call.
     */
    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // The caching comes from DoubleCheck, since SwitchingProvider alone would call the module
      // factory on every get(). Without the wrapper, each caller would get a different lifecycle.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Returns a new activity builder on each call. Every activity component built from it shares
      // this retained component and so the same lifecycle.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Only id 0 exists at this level, and any other id throws AssertionError.
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Root component. Its constructor registers 58 lazily resolved singleton providers, and the
   * accessors hand out their instances; nothing is built until something calls get(). It holds
   * three Retrofit stacks: one from the Ign module (ids 3 to 6) and two from WhymprApi. Of those
   * two, one is plain (ids 16 and 17) and one has a client that adds token handling (ids 11 and
   * 12).
   */
  private static final class SingletonCImpl extends TelvarelApplication_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    private final SingletonCImpl singletonCImpl = this;

    /**
     * HttpLoggingInterceptor id 5 is shared by all three OkHttpClients (ids 4, 12 and 17), so one
     * interceptor instance logs every request.
     */
    private Provider<HttpLoggingInterceptor> providesLoggingInterceptorProvider;

    /**
     * Client for the Ign Retrofit. It is a separate field from
     * providesGenericOkHttpClientProvider2 even though both are OkHttpClient, because the two come
     * from different module factories with different interceptors.
     */
    private Provider<OkHttpClient> providesGenericOkHttpClientProvider;

    /**
     * Holds a MoshiConverterFactory, not a Moshi. The WhymprApi Retrofits use a separate Moshi
     * instance from providesMoshiProvider2.
     */
    private Provider<MoshiConverterFactory> providesMoshiProvider;

    private Provider<Retrofit> providesGenericRetrofitProvider;

    private Provider<ItineraryApiDatasource> providesItineraryApiDatasourceProvider;

    private Provider<ItineraryRepository> providesItineraryRepositoryProvider;

    private Provider<NewItineraryService> providesNewItineraryServiceProvider;

    private Provider<GetIgnKeyUseCase> providesGetIgnKeyUseCaseProvider;

    private Provider<Eloge> providesElogeProvider;

    private Provider<ControlledFeatureRepository> providesControlledFeaturesRepositoryProvider;

    private Provider<IgnElevationRepository> providesIgnElevationRepositoryProvider;

    private Provider<IgnElevationApiDatasource> providesIgnElevationApiDatasourceProvider;

    private Provider<SystemInfoProvider> providesSystemInfoProvider;

    private Provider<AccountRepository> providesAccountRepositoryProvider;

    private Provider<ReadAccountApiDatasource> providesReadAccountApiDatasourceProvider;

    private Provider<CreateAccountApiDatasource> providesCreateAccountEndpointProvider;

    private Provider<UpdateAccountApiDataSource> providesUpdateAccountApiDatasourceProvider;

    private Provider<DeleteAccountApiDatasource> providesDeleteAccountEndpointProvider;

    private Provider<InAppUpdater> providesInAppUpdaterProvider;

    private Provider<ClearAccountDataUseCase> providesClearAccountDataUseCaseProvider;

    private Provider<LogoutRepository> providesLogoutRepositoryProvider;

    private Provider<LogoutApiDatasource> providesLogoutApiDatasourceProvider;

    private Provider<SupportEmailSender> providesSupportEmailSenderProvider;

    private Provider<ResetPasswordRepository> providesResetPasswordRepositoryProvider;

    private Provider<ResetPasswordApiDatasource> providesResetPasswordEndpointProvider;

    private Provider<LogoutUseCase> providesLogoutUseCaseProvider;

    private Provider<ShowWhymprOfferRepository> providesShowWhymprOfferRepositoryProvider;

    private Provider<CoroutineScope> providesApplicationIoCoroutineScopeProvider;

    private Provider<UserIsAuthenticatedUseCase> providesUserIsAuthenticatedUseCaseProvider;

    private Provider<SocialSignupRepository> providesSocialSignupRepositoryProvider;

    private Provider<SocialSignupApiDatasource> providesSocialSignupApiDatasourceProvider;

    private Provider<LoginRepository> providesLoginRepositoryProvider;

    private Provider<LoginApiDatasource> providesLoginApiDatasourceProvider;

    private Provider<MandatoryConnectionRepository> providesMandatoryConnectionRepositoryProvider;

    private Provider<SocialSignupUseCase> providesSocialSignupUseCaseProvider;

    private Provider<RefreshActivatedFeaturesUseCase> providesRefreshActivatedFeaturesUseCaseProvider;

    private Provider<PushDeviceIdRepository> providesPushDeviceIdRepositoryProvider;

    private Provider<PushDeviceIdApiDatasource> providesPushDeviceIdApiDatasourceProvider;

    private Provider<LoginUseCase> providesLoginUseCaseProvider;

    private Provider<ReverseGeocodingRepository> providesReverseGeocodingRepositoryProvider;

    private Provider<ReverseGeocodingApiDatasource> providesReverseGeocodingApiDatasourceProvider;

    private Provider<GeocodingRepository> providesGeocodingRepositoryProvider;

    private Provider<GeocodingApiDatasource> providesGeocodingDatasourceProvider;

    private Provider<PoiSearchHistoryRepository> providesPoiSearchHistoryRepositoryProvider;

    private Provider<SignupUseCase> providesSignupUseCaseProvider;

    /**
     * Plain client (id 17) with only the API-headers and logging interceptors and no
     * authenticator. It backs the Retrofit used for refresh-token, login and account-creation
     * calls.
     */
    private Provider<OkHttpClient> providesOkHttpClientProvider;

    private Provider<ApiHeadersInterceptor> providesApiHeadersInterceptorProvider;

    private Provider<Moshi> providesMoshiProvider2;

    /**
     * Retrofit id 16 serves the refresh-token endpoint, LoginApiDatasource and
     * CreateAccountApiDatasource. Because it uses client 17, the refresh call itself never passes
     * through RefreshTokenAuthenticator.
     */
    private Provider<Retrofit> providesRetrofitProvider;

    private Provider<RefreshTokenApiDatasource> providesRefreshTokenEndpointProvider;

    private Provider<RemoteConfigHandler> providesRemoteConfigHandlerProvider;

    private Provider<AuthenticationRepository> providesAuthenticationRepositoryProvider;

    /**
     * Client id 12 adds RefreshTokenAuthenticator and AccessTokenInterceptor on top of the headers
     * and logging interceptors.
     */
    private Provider<OkHttpClient> providesGenericOkHttpClientProvider2;

    private Provider<RefreshTokenAuthenticator> providesRefreshTokenAuthenticatorProvider;

    private Provider<AccessTokenInterceptor> providesAccessTokenInterceptorProvider;

    /**
     * Retrofit id 11 backs most WhymprApi endpoints: controlled features, read, update and delete
     * account, logout, reset password, social signup and push device id.
     */
    private Provider<Retrofit> providesGenericRetrofitProvider2;

    /**
     * Named ReadAccountEndpoint, but it is typed and used as ControlledFeaturesApiDatasource (id
     * 10). ReadAccountApiDatasource is held separately in
     * providesReadAccountApiDatasourceProvider.
     */
    private Provider<ControlledFeaturesApiDatasource> providesReadAccountEndpointProvider;

    private Provider<TelvarelDatabase> providesRoomDatabaseProvider;

    /**
     * The module is stored because SwitchingProvider cases 0, 14, 22, 39, 45 and 47 read it to get
     * the application context when they first build.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);

    }

    /**
     * Only assigns providers, and no get() runs here, so assignment order does not matter and no
     * client or database is opened at startup. What must hold is that each id matches its case
     * label in get(), since the id decides what is built. The OkHttpClient fields use ids 4, 17
     * and 12; swapping two of them would wire the wrong interceptors without any type error.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // Field order roughly follows dependencies: the logging interceptor (id 5) comes before the
      // client (id 4) that uses it. Because providers resolve lazily, this order has no effect on
      // behaviour.
      this.providesLoggingInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<HttpLoggingInterceptor>(singletonCImpl, 5));
      this.providesGenericOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 4));
      this.providesMoshiProvider = DoubleCheck.provider(new SwitchingProvider<MoshiConverterFactory>(singletonCImpl, 6));
      this.providesGenericRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 3));
      this.providesItineraryApiDatasourceProvider = DoubleCheck.provider(new SwitchingProvider<ItineraryApiDatasource>(singletonCImpl, 2));
      this.providesItineraryRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ItineraryRepository>(singletonCImpl, 1));
      this.providesNewItineraryServiceProvider = DoubleCheck.provider(new SwitchingProvider<NewItineraryService>(singletonCImpl, 0));
      this.providesElogeProvider = DoubleCheck.provider(new SwitchingProvider<Eloge>(singletonCImpl, 8));
      // The headers interceptor (id 18) is shared by clients 17 and 12, so both send the same
      // header logic through one instance.
      this.providesApiHeadersInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<ApiHeadersInterceptor>(singletonCImpl, 18));
      this.providesOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 17));
      this.providesMoshiProvider2 = DoubleCheck.provider(new SwitchingProvider<Moshi>(singletonCImpl, 19));
      this.providesRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 16));
      this.providesRefreshTokenEndpointProvider = DoubleCheck.provider(new SwitchingProvider<RefreshTokenApiDatasource>(singletonCImpl, 15));
      this.providesRemoteConfigHandlerProvider = DoubleCheck.provider(new SwitchingProvider<RemoteConfigHandler>(singletonCImpl, 20));
      this.providesAuthenticationRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuthenticationRepository>(singletonCImpl, 14));
      this.providesRefreshTokenAuthenticatorProvider = DoubleCheck.provider(new SwitchingProvider<RefreshTokenAuthenticator>(singletonCImpl, 13));
      this.providesAccessTokenInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<AccessTokenInterceptor>(singletonCImpl, 21));
      this.providesGenericOkHttpClientProvider2 = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 12));
      this.providesGenericRetrofitProvider2 = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 11));
      this.providesReadAccountEndpointProvider = DoubleCheck.provider(new SwitchingProvider<ControlledFeaturesApiDatasource>(singletonCImpl, 10));
      // Room database id 22 is shared by ControlledFeatureRepository (id 9) and
      // PoiSearchHistoryRepository (id 56), so both work on one database instance.
      this.providesRoomDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<TelvarelDatabase>(singletonCImpl, 22));
      this.providesControlledFeaturesRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ControlledFeatureRepository>(singletonCImpl, 9));
      this.providesGetIgnKeyUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<GetIgnKeyUseCase>(singletonCImpl, 7));
      this.providesIgnElevationApiDatasourceProvider = DoubleCheck.provider(new SwitchingProvider<IgnElevationApiDatasource>(singletonCImpl, 24));
      this.providesIgnElevationRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<IgnElevationRepository>(singletonCImpl, 23));
      this.providesReadAccountApiDatasourceProvider = DoubleCheck.provider(new SwitchingProvider<ReadAccountApiDatasource>(singletonCImpl, 27));
      this.providesCreateAccountEndpointProvider = DoubleCheck.provider(new SwitchingProvider<CreateAccountApiDatasource>(singletonCImpl, 28));
      this.providesUpdateAccountApiDatasourceProvider = DoubleCheck.provider(new SwitchingProvider<UpdateAccountApiDataSource>(singletonCImpl, 29));
      this.providesDeleteAccountEndpointProvider = DoubleCheck.provider(new SwitchingProvider<DeleteAccountApiDatasource>(singletonCImpl, 30));
      this.providesAccountRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AccountRepository>(singletonCImpl, 26));
      this.providesSystemInfoProvider = DoubleCheck.provider(new SwitchingProvider<SystemInfoProvider>(singletonCImpl, 25));
      this.providesInAppUpdaterProvider = DoubleCheck.provider(new SwitchingProvider<InAppUpdater>(singletonCImpl, 31));
      this.providesLogoutApiDatasourceProvider = DoubleCheck.provider(new SwitchingProvider<LogoutApiDatasource>(singletonCImpl, 34));
      this.providesLogoutRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<LogoutRepository>(singletonCImpl, 33));
      this.providesClearAccountDataUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<ClearAccountDataUseCase>(singletonCImpl, 32));
      this.providesSupportEmailSenderProvider = DoubleCheck.provider(new SwitchingProvider<SupportEmailSender>(singletonCImpl, 35));
      this.providesResetPasswordEndpointProvider = DoubleCheck.provider(new SwitchingProvider<ResetPasswordApiDatasource>(singletonCImpl, 37));
      this.providesResetPasswordRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ResetPasswordRepository>(singletonCImpl, 36));
      // The CoroutineScope (id 40) is registered before ShowWhymprOfferRepository (id 39), which
      // takes it; again, lazy resolution makes the order irrelevant.
      this.providesApplicationIoCoroutineScopeProvider = DoubleCheck.provider(new SwitchingProvider<CoroutineScope>(singletonCImpl, 40));
      this.providesShowWhymprOfferRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ShowWhymprOfferRepository>(singletonCImpl, 39));
      this.providesLogoutUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<LogoutUseCase>(singletonCImpl, 38));
      this.providesUserIsAuthenticatedUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<UserIsAuthenticatedUseCase>(singletonCImpl, 41));
      this.providesSocialSignupApiDatasourceProvider = DoubleCheck.provider(new SwitchingProvider<SocialSignupApiDatasource>(singletonCImpl, 44));
      this.providesSocialSignupRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SocialSignupRepository>(singletonCImpl, 43));
      this.providesLoginApiDatasourceProvider = DoubleCheck.provider(new SwitchingProvider<LoginApiDatasource>(singletonCImpl, 46));
      this.providesLoginRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<LoginRepository>(singletonCImpl, 45));
      this.providesMandatoryConnectionRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<MandatoryConnectionRepository>(singletonCImpl, 47));
      this.providesSocialSignupUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<SocialSignupUseCase>(singletonCImpl, 42));
      this.providesRefreshActivatedFeaturesUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<RefreshActivatedFeaturesUseCase>(singletonCImpl, 49));
      this.providesPushDeviceIdApiDatasourceProvider = DoubleCheck.provider(new SwitchingProvider<PushDeviceIdApiDatasource>(singletonCImpl, 51));
      this.providesPushDeviceIdRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PushDeviceIdRepository>(singletonCImpl, 50));
      this.providesLoginUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<LoginUseCase>(singletonCImpl, 48));
      this.providesReverseGeocodingApiDatasourceProvider = DoubleCheck.provider(new SwitchingProvider<ReverseGeocodingApiDatasource>(singletonCImpl, 53));
      this.providesReverseGeocodingRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ReverseGeocodingRepository>(singletonCImpl, 52));
      this.providesGeocodingDatasourceProvider = DoubleCheck.provider(new SwitchingProvider<GeocodingApiDatasource>(singletonCImpl, 55));
      this.providesGeocodingRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<GeocodingRepository>(singletonCImpl, 54));
      this.providesPoiSearchHistoryRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PoiSearchHistoryRepository>(singletonCImpl, 56));
      this.providesSignupUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<SignupUseCase>(singletonCImpl, 57));
    }

    /**
     * The application class has no members injected by this component, so the call does nothing.
     */
    @Override
    public void injectTelvarelApplication(TelvarelApplication telvarelApplication) {
    }

    /**
     * Each call creates a new retained-component builder bound to this singleton component.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Accessor methods expose singleton instances to code outside the injection tree. Each get()
     * after the first returns the cached object.
     */
    @Override
    public NewItineraryService itineraryService() {
      return providesNewItineraryServiceProvider.get();
    }

    @Override
    public GetIgnKeyUseCase getIgnKeyUseCase() {
      return providesGetIgnKeyUseCaseProvider.get();
    }

    /**
     * Unlike the neighbouring accessors, this one is not cached: every call constructs a new
     * IsActivatedUseCase. The Eloge and ControlledFeatureRepository it receives are still the
     * shared singletons, so callers comparing instances see different objects over the same
     * dependencies.
     */
    @Override
    public IsActivatedUseCase productIsValidUseCase() {
      return new IsActivatedUseCase(providesElogeProvider.get(), providesControlledFeaturesRepositoryProvider.get());
    }

    @Override
    public IgnElevationRepository ignElevationRepository() {
      return providesIgnElevationRepositoryProvider.get();
    }

    @Override
    public SystemInfoProvider systemInfoProvider() {
      return providesSystemInfoProvider.get();
    }

    @Override
    public AuthenticationRepository authenticationRepository() {
      return providesAuthenticationRepositoryProvider.get();
    }

    /**
     * Returns an empty set, so anyone reading this option finds no values contributed by this
     * component.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.<Boolean>of();
    }

    /**
     * Id-switched provider for the 58 singleton bindings, ids 0 to 57. It builds each object by
     * calling a module's static factory method and fetches dependencies through the owning
     * component's DoubleCheck-wrapped fields. Resolving one binding therefore recursively builds
     * and caches whatever it needs that is not already cached.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Dependencies are fetched through the component's fields, so a chain only loops if a
        // binding reaches itself. For example, RefreshTokenAuthenticator (13) needs
        // AuthenticationRepository (14), which reaches only ids 15 to 20 and never 12 or 13.
        switch (id) {
          case 0: // com.telvarel.ign.itinerary.NewItineraryService 
          // Gets the application context straight from the module. The result is cached by
          // DoubleCheck, so the service is built once per singleton component.
          return (T) IgnModule_ProvidesNewItineraryServiceFactory.providesNewItineraryService(singletonCImpl.providesItineraryRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 1: // com.telvarel.ign.itinerary.ItineraryRepository 
          return (T) IgnModule_ProvidesItineraryRepositoryFactory.providesItineraryRepository(singletonCImpl.providesItineraryApiDatasourceProvider.get());

          case 2: // com.telvarel.ign.itinerary.ItineraryApiDatasource 
          return (T) IgnModule_ProvidesItineraryApiDatasourceFactory.providesItineraryApiDatasource(singletonCImpl.providesGenericRetrofitProvider.get());

          // Ign Retrofit, built from OkHttpClient id 4 and MoshiConverterFactory id 6.
          case 3: // Retrofit 
          return (T) IgnModule_ProvidesGenericRetrofitFactory.providesGenericRetrofit(singletonCImpl.providesGenericOkHttpClientProvider.get(), singletonCImpl.providesMoshiProvider.get());

          // The Ign client gets only the logging interceptor, with no headers or token handling.
          case 4: // OkHttpClient 
          return (T) IgnModule_ProvidesGenericOkHttpClientFactory.providesGenericOkHttpClient(singletonCImpl.providesLoggingInterceptorProvider.get());

          case 5: // HttpLoggingInterceptor 
          return (T) IgnModule_ProvidesLoggingInterceptorFactory.providesLoggingInterceptor();

          case 6: // MoshiConverterFactory 
          return (T) IgnModule_ProvidesMoshiFactory.providesMoshi();

          case 7: // com.telvarel.premium.GetIgnKeyUseCase 
          // GetIgnKeyUseCase depends on Eloge and ControlledFeatureRepository. Asking for the Ign
          // key first therefore builds the database (22) and, behind
          // ControlledFeaturesApiDatasource, the token-handling Retrofit (11).
          return (T) WhymprApi_ProvidesGetIgnKeyUseCaseFactory.providesGetIgnKeyUseCase(singletonCImpl.providesElogeProvider.get(), singletonCImpl.providesControlledFeaturesRepositoryProvider.get());

          case 8: // Eloge 
          return (T) WhymprApi_ProvidesElogeFactory.providesEloge();

          case 9: // com.telvarel.account.controlledfeatures.ControlledFeatureRepository 
          // Combines the remote controlled-features datasource (id 10) with the Room database (id
          // 22).
          return (T) WhymprApi_ProvidesControlledFeaturesRepositoryFactory.providesControlledFeaturesRepository(singletonCImpl.providesReadAccountEndpointProvider.get(), singletonCImpl.providesRoomDatabaseProvider.get());

          case 10: // com.telvarel.account.data.ControlledFeaturesApiDatasource 
          return (T) WhymprApi_ProvidesReadAccountEndpointFactory.providesReadAccountEndpoint(singletonCImpl.providesGenericRetrofitProvider2.get());

          case 11: // Retrofit 
          return (T) WhymprApi_ProvidesGenericRetrofitFactory.providesGenericRetrofit(singletonCImpl.providesGenericOkHttpClientProvider2.get(), singletonCImpl.providesMoshiProvider2.get());

          // Arguments are, in order, the authenticator, the access-token interceptor, the headers
          // interceptor and the logging interceptor. All four are singletons, so the headers and
          // logging interceptors here are the same objects client 17 uses.
          case 12: // OkHttpClient 
          return (T) WhymprApi_ProvidesGenericOkHttpClientFactory.providesGenericOkHttpClient(singletonCImpl.providesRefreshTokenAuthenticatorProvider.get(), singletonCImpl.providesAccessTokenInterceptorProvider.get(), singletonCImpl.providesApiHeadersInterceptorProvider.get(), singletonCImpl.providesLoggingInterceptorProvider.get());

          case 13: // com.telvarel.connection.data.RefreshTokenAuthenticator 
          return (T) WhymprApi_ProvidesRefreshTokenAuthenticatorFactory.providesRefreshTokenAuthenticator(singletonCImpl.providesAuthenticationRepositoryProvider.get());

          case 14: // com.telvarel.connection.data.AuthenticationRepository 
          // AuthenticationRepository needs the refresh-token endpoint, which sits on Retrofit 16
          // with client 17 and no authenticator, so building it never requires client 12. That is
          // why the authenticator (13) and access-token interceptor (21) of client 12 can both
          // take this repository without a cycle.
          return (T) WhymprApi_ProvidesAuthenticationRepositoryFactory.providesAuthenticationRepository(singletonCImpl.providesRefreshTokenEndpointProvider.get(), singletonCImpl.providesRemoteConfigHandlerProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 15: // com.telvarel.connection.data.RefreshTokenApiDatasource 
          return (T) WhymprApi_ProvidesRefreshTokenEndpointFactory.providesRefreshTokenEndpoint(singletonCImpl.providesRetrofitProvider.get());

          // Plain WhymprApi Retrofit. It shares the Moshi instance (id 19) with Retrofit 11.
          case 16: // Retrofit 
          return (T) WhymprApi_ProvidesRetrofitFactory.providesRetrofit(singletonCImpl.providesOkHttpClientProvider.get(), singletonCImpl.providesMoshiProvider2.get());

          case 17: // OkHttpClient 
          return (T) WhymprApi_ProvidesOkHttpClientFactory.providesOkHttpClient(singletonCImpl.providesApiHeadersInterceptorProvider.get(), singletonCImpl.providesLoggingInterceptorProvider.get());

          case 18: // com.telvarel.connection.data.ApiHeadersInterceptor 
          return (T) WhymprApi_ProvidesApiHeadersInterceptorFactory.providesApiHeadersInterceptor();

          case 19: // com.squareup.moshi.Moshi 
          return (T) WhymprApi_ProvidesMoshiFactory.providesMoshi();

          case 20: // com.telvarel.remoteconfig.RemoteConfigHandler 
          return (T) MainScreenModule_ProvidesRemoteConfigHandlerFactory.providesRemoteConfigHandler();

          case 21: // com.telvarel.connection.data.AccessTokenInterceptor 
          // Receives the same AuthenticationRepository instance as the authenticator (id 13).
          return (T) WhymprApi_ProvidesAccessTokenInterceptorFactory.providesAccessTokenInterceptor(singletonCImpl.providesAuthenticationRepositoryProvider.get());

          case 22: // com.telvarel.common.data.TelvarelDatabase 
          // Room database built from the application context. It is cached, so it is opened once
          // per singleton component.
          return (T) MainModule_ProvidesRoomDatabaseFactory.providesRoomDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 23: // com.telvarel.ign.elevation.IgnElevationRepository 
          return (T) IgnModule_ProvidesIgnElevationRepositoryFactory.providesIgnElevationRepository(singletonCImpl.providesIgnElevationApiDatasourceProvider.get());

          case 24: // com.telvarel.ign.elevation.IgnElevationApiDatasource 
          return (T) IgnModule_ProvidesIgnElevationApiDatasourceFactory.providesIgnElevationApiDatasource(singletonCImpl.providesGenericRetrofitProvider.get());

          case 25: // com.telvarel.support.SystemInfoProvider 
          return (T) WhymprApi_ProvidesSystemInfoProviderFactory.providesSystemInfoProvider(singletonCImpl.providesAccountRepositoryProvider.get(), singletonCImpl.providesControlledFeaturesRepositoryProvider.get());

          case 26: // com.telvarel.account.data.AccountRepository 
          // AccountRepository mixes endpoints from both WhymprApi Retrofits. Create account uses
          // Retrofit 16 (case 28), while read, update and delete use Retrofit 11 (cases 27, 29 and
          // 30), so building it builds both network stacks.
          return (T) WhymprApi_ProvidesAccountRepositoryFactory.providesAccountRepository(singletonCImpl.providesReadAccountApiDatasourceProvider.get(), singletonCImpl.providesRemoteConfigHandlerProvider.get(), singletonCImpl.providesCreateAccountEndpointProvider.get(), singletonCImpl.providesUpdateAccountApiDatasourceProvider.get(), singletonCImpl.providesDeleteAccountEndpointProvider.get());

          case 27: // com.telvarel.account.data.ReadAccountApiDatasource 
          return (T) WhymprApi_ProvidesReadAccountApiDatasourceFactory.providesReadAccountApiDatasource(singletonCImpl.providesGenericRetrofitProvider2.get());

          case 28: // com.telvarel.account.data.CreateAccountApiDatasource 
          return (T) WhymprApi_ProvidesCreateAccountEndpointFactory.providesCreateAccountEndpoint(singletonCImpl.providesRetrofitProvider.get());

          case 29: // com.telvarel.account.data.UpdateAccountApiDataSource 
          return (T) WhymprApi_ProvidesUpdateAccountApiDatasourceFactory.providesUpdateAccountApiDatasource(singletonCImpl.providesGenericRetrofitProvider2.get());

          case 30: // com.telvarel.account.data.DeleteAccountApiDatasource 
          return (T) WhymprApi_ProvidesDeleteAccountEndpointFactory.providesDeleteAccountEndpoint(singletonCImpl.providesGenericRetrofitProvider2.get());

          case 31: // com.telvarel.inappupdate.InAppUpdater 
          return (T) MainScreenModule_ProvidesInAppUpdaterFactory.providesInAppUpdater();

          case 32: // com.telvarel.account.domain.ClearAccountDataUseCase 
          // ClearAccountDataUseCase and LogoutUseCase (id 38) both receive the one
          // LogoutRepository instance.
          return (T) WhymprApi_ProvidesClearAccountDataUseCaseFactory.providesClearAccountDataUseCase(singletonCImpl.providesControlledFeaturesRepositoryProvider.get(), singletonCImpl.providesLogoutRepositoryProvider.get());

          case 33: // com.telvarel.connection.logout.LogoutRepository 
          return (T) WhymprApi_ProvidesLogoutRepositoryFactory.providesLogoutRepository(singletonCImpl.providesAuthenticationRepositoryProvider.get(), singletonCImpl.providesLogoutApiDatasourceProvider.get());

          case 34: // com.telvarel.connection.logout.LogoutApiDatasource 
          return (T) WhymprApi_ProvidesLogoutApiDatasourceFactory.providesLogoutApiDatasource(singletonCImpl.providesGenericRetrofitProvider2.get());

          case 35: // com.telvarel.support.SupportEmailSender 
          return (T) WhymprApi_ProvidesSupportEmailSenderFactory.providesSupportEmailSender(singletonCImpl.providesSystemInfoProvider.get());

          case 36: // com.telvarel.connection.login.resetpassword.ResetPasswordRepository 
          return (T) WhymprApi_ProvidesResetPasswordRepositoryFactory.providesResetPasswordRepository(singletonCImpl.providesRemoteConfigHandlerProvider.get(), singletonCImpl.providesResetPasswordEndpointProvider.get());

          case 37: // com.telvarel.connection.login.resetpassword.ResetPasswordApiDatasource 
          return (T) WhymprApi_ProvidesResetPasswordEndpointFactory.providesResetPasswordEndpoint(singletonCImpl.providesGenericRetrofitProvider2.get());

          case 38: // com.telvarel.connection.logout.LogoutUseCase 
          // LogoutUseCase depends on ClearAccountDataUseCase, and both depend on LogoutRepository.
          // Thanks to DoubleCheck, the repository is built once even though two paths request it.
          return (T) WhymprApi_ProvidesLogoutUseCaseFactory.providesLogoutUseCase(singletonCImpl.providesClearAccountDataUseCaseProvider.get(), singletonCImpl.providesLogoutRepositoryProvider.get(), singletonCImpl.providesShowWhymprOfferRepositoryProvider.get());

          case 39: // com.telvarel.subscriptions.whymprtrial.ShowWhymprOfferRepository 
          // Takes the application context and the shared CoroutineScope (id 40). The MainScreen,
          // SplashScreen and WhymprOffer view models and the logout and signup use cases all
          // receive this same instance.
          return (T) WhymprApi_ProvidesShowWhymprOfferRepositoryFactory.providesShowWhymprOfferRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providesApplicationIoCoroutineScopeProvider.get());

          case 40: // CoroutineScope 
          // Built once by the module factory, then shared by ShowWhymprOfferRepository,
          // RefreshActivatedFeaturesUseCase and StoreViewModel.
          return (T) WhymprApi_ProvidesApplicationIoCoroutineScopeFactory.providesApplicationIoCoroutineScope();

          case 41: // com.telvarel.connection.domain.UserIsAuthenticatedUseCase 
          return (T) WhymprApi_ProvidesUserIsAuthenticatedUseCaseFactory.providesUserIsAuthenticatedUseCase(singletonCImpl.providesAuthenticationRepositoryProvider.get());

          case 42: // com.telvarel.connection.signup.domain.SocialSignupUseCase 
          // SocialSignupUseCase shares LoginRepository (45) and MandatoryConnectionRepository (47)
          // with LoginUseCase (48).
          return (T) WhymprApi_ProvidesSocialSignupUseCaseFactory.providesSocialSignupUseCase(singletonCImpl.providesSocialSignupRepositoryProvider.get(), singletonCImpl.providesLoginRepositoryProvider.get(), singletonCImpl.providesMandatoryConnectionRepositoryProvider.get());

          case 43: // com.telvarel.connection.signup.data.SocialSignupRepository 
          return (T) WhymprApi_ProvidesSocialSignupRepositoryFactory.providesSocialSignupRepository(singletonCImpl.providesSocialSignupApiDatasourceProvider.get());

          case 44: // com.telvarel.connection.signup.data.SocialSignupApiDatasource 
          return (T) WhymprApi_ProvidesSocialSignupApiDatasourceFactory.providesSocialSignupApiDatasource(singletonCImpl.providesGenericRetrofitProvider2.get());

          case 45: // com.telvarel.connection.login.data.LoginRepository 
          // LoginRepository needs the context and RemoteConfigHandler. Its datasource (46) uses
          // the plain Retrofit 16.
          return (T) WhymprApi_ProvidesLoginRepositoryFactory.providesLoginRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providesRemoteConfigHandlerProvider.get(), singletonCImpl.providesLoginApiDatasourceProvider.get());

          case 46: // com.telvarel.connection.login.data.LoginApiDatasource 
          return (T) WhymprApi_ProvidesLoginApiDatasourceFactory.providesLoginApiDatasource(singletonCImpl.providesRetrofitProvider.get());

          case 47: // com.telvarel.connection.data.MandatoryConnectionRepository 
          return (T) WhymprApi_ProvidesMandatoryConnectionRepositoryFactory.providesMandatoryConnectionRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 48: // com.telvarel.connection.login.domain.LoginUseCase 
          // Takes five singletons. A first request here builds the refresh-features use case, the
          // logout use case, LoginRepository and the push device id repository. Together these
          // reach both WhymprApi Retrofits and the Room database.
          return (T) WhymprApi_ProvidesLoginUseCaseFactory.providesLoginUseCase(singletonCImpl.providesRefreshActivatedFeaturesUseCaseProvider.get(), singletonCImpl.providesMandatoryConnectionRepositoryProvider.get(), singletonCImpl.providesLoginRepositoryProvider.get(), singletonCImpl.providesLogoutUseCaseProvider.get(), singletonCImpl.providesPushDeviceIdRepositoryProvider.get());

          case 49: // com.telvarel.account.controlledfeatures.RefreshActivatedFeaturesUseCase 
          // RefreshActivatedFeaturesUseCase holds LogoutUseCase, and LoginUseCase holds both.
          // Since LogoutUseCase (38) depends only on ids 32, 33 and 39, the chain 48 to 49 to 38
          // does not loop back.
          return (T) WhymprApi_ProvidesRefreshActivatedFeaturesUseCaseFactory.providesRefreshActivatedFeaturesUseCase(singletonCImpl.providesAuthenticationRepositoryProvider.get(), singletonCImpl.providesControlledFeaturesRepositoryProvider.get(), singletonCImpl.providesLogoutUseCaseProvider.get(), singletonCImpl.providesApplicationIoCoroutineScopeProvider.get());

          case 50: // com.telvarel.connection.login.data.PushDeviceIdRepository 
          return (T) WhymprApi_ProvidesPushDeviceIdRepositoryFactory.providesPushDeviceIdRepository(singletonCImpl.providesPushDeviceIdApiDatasourceProvider.get());

          case 51: // com.telvarel.connection.login.data.PushDeviceIdApiDatasource 
          return (T) WhymprApi_ProvidesPushDeviceIdApiDatasourceFactory.providesPushDeviceIdApiDatasource(singletonCImpl.providesGenericRetrofitProvider2.get());

          case 52: // com.telvarel.ign.data.ReverseGeocodingRepository 
          return (T) IgnModule_ProvidesReverseGeocodingRepositoryFactory.providesReverseGeocodingRepository(singletonCImpl.providesReverseGeocodingApiDatasourceProvider.get());

          case 53: // com.telvarel.ign.data.ReverseGeocodingApiDatasource 
          return (T) IgnModule_ProvidesReverseGeocodingApiDatasourceFactory.providesReverseGeocodingApiDatasource(singletonCImpl.providesGenericRetrofitProvider.get());

          case 54: // com.telvarel.ign.data.GeocodingRepository 
          return (T) IgnModule_ProvidesGeocodingRepositoryFactory.providesGeocodingRepository(singletonCImpl.providesGeocodingDatasourceProvider.get());

          case 55: // com.telvarel.ign.data.GeocodingApiDatasource 
          return (T) IgnModule_ProvidesGeocodingDatasourceFactory.providesGeocodingDatasource(singletonCImpl.providesGenericRetrofitProvider.get());

          case 56: // com.telvarel.pois.search.PoiSearchHistoryRepository 
          // Shares database id 22 with ControlledFeatureRepository.
          return (T) MainModule_ProvidesPoiSearchHistoryRepositoryFactory.providesPoiSearchHistoryRepository(singletonCImpl.providesRoomDatabaseProvider.get());

          case 57: // com.telvarel.connection.signup.domain.SignupUseCase 
          // SignupUseCase reuses LoginUseCase (48), so a first signup builds the whole login chain
          // traced at the LoginViewModel case.
          return (T) WhymprApi_ProvidesSignupUseCaseFactory.providesSignupUseCase(singletonCImpl.providesAccountRepositoryProvider.get(), singletonCImpl.providesLoginUseCaseProvider.get(), singletonCImpl.providesShowWhymprOfferRepositoryProvider.get());

          // Reached only for an id outside 0 to 57, meaning a provider in initialize was given an
          // id with no case here.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
