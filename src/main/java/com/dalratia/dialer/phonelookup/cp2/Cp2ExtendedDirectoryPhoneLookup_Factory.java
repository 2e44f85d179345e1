package com.dalratia.dialer.phonelookup.cp2;

import factory.Generated;
import factory.ProviderFactory;

import android.content.Context;

import com.google.common.util.concurrent.ListeningExecutorService;

import provider.InstanceProvider;

@Generated
public final class Cp2ExtendedDirectoryPhoneLookup_Factory implements ProviderFactory<Cp2ExtendedDirectoryPhoneLookup> {
  private final InstanceProvider<Context> appContextProvider;

  private final InstanceProvider<ListeningExecutorService> backgroundExecutorServiceProvider;

  private final InstanceProvider<ListeningExecutorService> lightweightExecutorServiceProvider;

  @Override
  public Cp2ExtendedDirectoryPhoneLookup get() {
    return newInstance(
        appContextProvider.get(),
        backgroundExecutorServiceProvider.get(),
        lightweightExecutorServiceProvider.get());
  }

  public Cp2ExtendedDirectoryPhoneLookup_Factory(
      InstanceProvider<Context> appContextProvider,
      InstanceProvider<ListeningExecutorService> backgroundExecutorServiceProvider,
      InstanceProvider<ListeningExecutorService> lightweightExecutorServiceProvider) {
    this.appContextProvider = appContextProvider;
    this.backgroundExecutorServiceProvider = backgroundExecutorServiceProvider;
    this.lightweightExecutorServiceProvider = lightweightExecutorServiceProvider;
  }

  public static Cp2ExtendedDirectoryPhoneLookup_Factory create(
      InstanceProvider<Context> appContextProvider,
      InstanceProvider<ListeningExecutorService> backgroundExecutorServiceProvider,
      InstanceProvider<ListeningExecutorService> lightweightExecutorServiceProvider) {
    return new Cp2ExtendedDirectoryPhoneLookup_Factory(appContextProvider, backgroundExecutorServiceProvider, lightweightExecutorServiceProvider);
  }

  public static Cp2ExtendedDirectoryPhoneLookup newInstance(Context context,
      ListeningExecutorService backgroundExecutorService, ListeningExecutorService lightweightExecutorService) {
    return new Cp2ExtendedDirectoryPhoneLookup(context, backgroundExecutorService, lightweightExecutorService);
  }
}
