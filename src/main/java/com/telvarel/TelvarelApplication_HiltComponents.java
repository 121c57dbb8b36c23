/*
 * Declares the dependency-injection component tree that Hilt uses at runtime, built on Dagger.
 * SingletonC is the root, and it installs the app-wide modules. Each nested builder module lists
 * one child component and binds that child's Builder to the matching Hilt builder interface, which
 * links parent to child: SingletonC to ActivityRetainedC and ServiceC, ActivityRetainedC to
 * ActivityC and ViewModelC, ActivityC to FragmentC and ViewC, and FragmentC to ViewWithFragmentC.
 * A child can only be built from a live parent instance, so components are created top down and
 * each one sees all bindings of its ancestors. Each component implements the injector interfaces
 * of the Android classes it injects, plus entry-point interfaces that Hilt's managers and
 * non-injected classes use to pull objects out of the graph.
 */
package com.telvarel;

import com.telvarel.account.presentation.AccountUpdateActivity_GeneratedInjector;
import com.telvarel.account.presentation.AccountUpdateViewModel_HiltModules;
import com.telvarel.account.presentation.DeleteAccountBottomSheet_GeneratedInjector;
import com.telvarel.account.settings.AccountPreferenceFragment_GeneratedInjector;
import com.telvarel.account.settings.AccountPreferenceViewModel_HiltModules;
import com.telvarel.common.data.WhymprApi;
import com.telvarel.common.di.MainModule;
import com.telvarel.connection.login.presentation.LoginFragment_GeneratedInjector;
import com.telvarel.connection.login.presentation.LoginViewModel_HiltModules;
import com.telvarel.connection.login.resetpassword.ResetPasswordBottomSheet_GeneratedInjector;
import com.telvarel.connection.presentation.ConnectionActivity_GeneratedInjector;
import com.telvarel.connection.presentation.ConnectionViewModel_HiltModules;
import com.telvarel.connection.signup.presentation.SignupFragment_GeneratedInjector;
import com.telvarel.connection.signup.presentation.SignupViewModel_HiltModules;
import com.telvarel.ign.di.IgnModule;
import com.telvarel.ign.elevation.IgnElevationRepository;
import com.telvarel.mainscreen.MainScreenViewModel_HiltModules;
import com.telvarel.mainscreen.di.MainScreenModule;
import com.telvarel.pois.details.PoiDetailsViewModel_HiltModules;
import com.telvarel.pois.search.PoiSearchActivity_GeneratedInjector;
import com.telvarel.pois.search.PoiSearchViewModel_HiltModules;
import com.telvarel.premium.GetIgnKeyUseCase;
import com.telvarel.premium.IsActivatedUseCase;
import com.telvarel.products.presentation.StoreViewModel_HiltModules;
import com.telvarel.settings.presentation.SettingsActivity_GeneratedInjector;
import com.telvarel.settings.presentation.UserSupportPreferenceFragment_GeneratedInjector;
import com.telvarel.splash.SplashScreenViewModel_HiltModules;
import com.telvarel.subscriptions.whymprtrial.WhymprOfferBottomSheet_GeneratedInjector;
import com.telvarel.subscriptions.whymprtrial.WhymprOfferViewModel_HiltModules;
import com.telvarel.support.SystemInfoProvider;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Holder for the component types and builder modules only.
 */
public final class TelvarelApplication_HiltComponents {
  /**
   * The private constructor keeps the holder from being instantiated, since only its nested types
   * are used.
   */
  private TelvarelApplication_HiltComponents() {
  }

  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed in SingletonC, so every activity-retained component is a child of the singleton
   * graph and can use its scoped objects.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC rather than SingletonC, so each view-model component can see
   * the retained-scope bindings, including the SavedStateHandle module installed there.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, which makes an activity component a child of the retained
   * component for the same activity.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in ActivityC, so fragment components inherit the activity's bindings.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC. Plain views therefore get activity-level bindings only, not
   * fragment-level ones.
   */
  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in FragmentC, which is what sets views created under a fragment apart from those
   * handled by ViewC.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Has no modules of its own, so everything it provides comes from ActivityC and its ancestors.
   */
  @Subcomponent
  public abstract static class ViewC
      implements ViewComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Each KeyModule here has a BindsModule partner for the same view model in ViewModelC, giving
   * eleven pairs. A view model added to the app needs both entries, or the Hilt factory will not
   * know it can build that view model. The lifecycle and SavedStateHandle modules live at this
   * level so they are shared by the activity and view-model components below.
   */
  @Subcomponent(
      modules = {
          AccountPreferenceViewModel_HiltModules.KeyModule.class,
          AccountUpdateViewModel_HiltModules.KeyModule.class,
          ConnectionViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MainScreenViewModel_HiltModules.KeyModule.class,
          PoiDetailsViewModel_HiltModules.KeyModule.class,
          PoiSearchViewModel_HiltModules.KeyModule.class,
          SignupViewModel_HiltModules.KeyModule.class,
          SplashScreenViewModel_HiltModules.KeyModule.class,
          StoreViewModel_HiltModules.KeyModule.class,
          WhymprOfferViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Extending the Hilt builder interface is what lets the @Binds in
    // ActivityRetainedCBuilderModule accept this builder.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Implements one injector interface for each of the eight activities it injects.
   * DefaultViewModelFactories.ActivityEntryPoint and the creator entry point let those activities
   * obtain the Hilt view-model factory. The two builder entry points let the component managers
   * start fragment and view components from this activity component.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements Cont_playstore_GeneratedInjector,
      TelvarelActivity_GeneratedInjector,
      TelvarelBootActivity_GeneratedInjector,
      PoiDetailsActivity_GeneratedInjector,
      AccountUpdateActivity_GeneratedInjector,
      ConnectionActivity_GeneratedInjector,
      PoiSearchActivity_GeneratedInjector,
      SettingsActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Injects the seven fragments and bottom sheets listed. FragmentEntryPoint supplies their
   * default view-model factory, and the builder entry point lets views inside a fragment get a
   * ViewWithFragmentC.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements DeleteAccountBottomSheet_GeneratedInjector,
      AccountPreferenceFragment_GeneratedInjector,
      LoginFragment_GeneratedInjector,
      ResetPasswordBottomSheet_GeneratedInjector,
      SignupFragment_GeneratedInjector,
      UserSupportPreferenceFragment_GeneratedInjector,
      WhymprOfferBottomSheet_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Has no modules of its own, so it adds no bindings beyond those of FragmentC and above.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Holds one BindsModule for each view model and the factory module. ViewModelFactoriesEntryPoint
   * is how HiltViewModelFactory reads the view-model providers from a freshly built instance of
   * this component.
   */
  @Subcomponent(
      modules = {
          AccountPreferenceViewModel_HiltModules.BindsModule.class,
          AccountUpdateViewModel_HiltModules.BindsModule.class,
          ConnectionViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MainScreenViewModel_HiltModules.BindsModule.class,
          PoiDetailsViewModel_HiltModules.BindsModule.class,
          PoiSearchViewModel_HiltModules.BindsModule.class,
          SignupViewModel_HiltModules.BindsModule.class,
          SplashScreenViewModel_HiltModules.BindsModule.class,
          StoreViewModel_HiltModules.BindsModule.class,
          WhymprOfferViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Bound to ViewModelComponentBuilder in ViewModelCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Has no modules or service injectors, so services resolve only singleton-level bindings through
   * it.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          IgnModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          MainModule.class,
          MainScreenModule.class,
          WhymprApi.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements TelvarelApplication_GeneratedInjector,
      HiltWrapper_Cont_trace_NewItineraryServiceEntryPoint,
      HiltWrapper_Service_altimetrie_ServiceAltimetrieEntryPoint,
      HiltWrapper_Transfert_http_AuthenticationRepositoryEntryPoint,
      IgnElevationRepository.Companion.IgnElevationRepositoryEntryPoint,
      GetIgnKeyUseCase.Companion.GetIgnKeyUseCaseEntryPoint,
      IsActivatedUseCase.Companion.ProductIsValidUseCaseEntryPoint,
      SystemInfoProvider.Companion.SystemInfoProviderEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }
}
