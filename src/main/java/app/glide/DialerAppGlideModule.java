/*
 * Configures Glide for the app by forwarding option setup, component registration and the
 * manifest-parsing choice to one DialerGlideModule created in the constructor. It excludes no
 * other modules and hands out GlideRequestManagerFactory for building request managers. The
 * delegate is final and assigned at construction, so it is set before any hook that uses it runs.
 */
package app.glide;

import android.content.Context;

import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.dalratia.dialer.glide.DialerGlideModule;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Set;

/**
 * {@link AppGlideModule} for Dialer, delegating to {@link DialerGlideModule}.
 */
public final class DialerAppGlideModule extends AppGlideModule {
  public final DialerGlideModule dialerGlideModule;

  public DialerAppGlideModule() {
    this.dialerGlideModule = new DialerGlideModule();
  }

  public void applyOptions(@NonNull final Context context, @NonNull final GlideBuilder builder) {
    this.dialerGlideModule.applyOptions(context, builder);
  }

  @NonNull
  public Set<Class<?>> getExcludedModuleClasses() {
    // An empty set means no other module classes are excluded.
    return Collections.<Class<?>>emptySet();
  }

  @NonNull
  public RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    // Each call builds a fresh factory through createRequestManagerFactory rather than reusing a
    // cached one.
    return this.createRequestManagerFactory();
  }

  @NonNull
  public GlideRequestManagerFactory createRequestManagerFactory() {
    return new GlideRequestManagerFactory();
  }

  /**
   * Whether manifest modules are discovered is decided entirely by the delegate.
   */
  public boolean isManifestParsingEnabled() {
    return this.dialerGlideModule.isManifestParsingEnabled();
  }

  public void registerComponents(@NonNull final Context context, @NonNull final Glide glide, @NonNull final Registry registry) {
    this.dialerGlideModule.registerComponents(context, glide, registry);
  }
}
