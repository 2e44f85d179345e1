package com.dalratia.dialer.phonelookup.cp2;

import android.content.Context;

import com.google.common.util.concurrent.ListeningExecutorService;

import javax.inject.Inject;

/**
 * Looks numbers up in the contacts provider's (CP2) extended directories, such as a work directory. Dagger builds it
 * through {@link Cp2ExtendedDirectoryPhoneLookup_Factory}; queries run on the background executor, light work on the
 * lightweight one.
 */
public final class Cp2ExtendedDirectoryPhoneLookup {

  private final Context appContext;
  private final ListeningExecutorService backgroundExecutorService;
  private final ListeningExecutorService lightweightExecutorService;

  @Inject
  Cp2ExtendedDirectoryPhoneLookup(Context appContext, ListeningExecutorService backgroundExecutorService,
      ListeningExecutorService lightweightExecutorService) {
    this.appContext = appContext;
    this.backgroundExecutorService = backgroundExecutorService;
    this.lightweightExecutorService = lightweightExecutorService;
  }
}
