package com.dalratia.dialer.phonelookup.cp2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import android.content.Context;

import com.google.common.util.concurrent.ListeningExecutorService;

import javax.inject.Provider;

@DaggerGenerated
public final class Cp2ExtendedDirectoryPhoneLookup_Factory implements Factory<Cp2ExtendedDirectoryPhoneLookup> {
  private final Provider<Context> appContextProvider;

  private final Provider<ListeningExecutorService> backgroundExecutorServiceProvider;

  private final Provider<ListeningExecutorService> lightweightExecutorServiceProvider;

  @Override
  public Cp2ExtendedDirectoryPhoneLookup get() {
    return newInstance(
        appContextProvider.get(),
        backgroundExecutorServiceProvider.get(),
        lightweightExecutorServiceProvider.get());
  }

  public Cp2ExtendedDirectoryPhoneLookup_Factory(
      Provider<Context> appContextProvider,
      Provider<ListeningExecutorService> backgroundExecutorServiceProvider,
      Provider<ListeningExecutorService> lightweightExecutorServiceProvider) {
    this.appContextProvider = appContextProvider;
    this.backgroundExecutorServiceProvider = backgroundExecutorServiceProvider;
    this.lightweightExecutorServiceProvider = lightweightExecutorServiceProvider;
  }

  public static Cp2ExtendedDirectoryPhoneLookup_Factory create(
      Provider<Context> appContextProvider,
      Provider<ListeningExecutorService> backgroundExecutorServiceProvider,
      Provider<ListeningExecutorService> lightweightExecutorServiceProvider) {
    return new Cp2ExtendedDirectoryPhoneLookup_Factory(appContextProvider, backgroundExecutorServiceProvider, lightweightExecutorServiceProvider);
  }

  public static Cp2ExtendedDirectoryPhoneLookup newInstance(Context context,
      ListeningExecutorService backgroundExecutorService, ListeningExecutorService lightweightExecutorService) {
    return new Cp2ExtendedDirectoryPhoneLookup(context, backgroundExecutorService, lightweightExecutorService);
  }
}
