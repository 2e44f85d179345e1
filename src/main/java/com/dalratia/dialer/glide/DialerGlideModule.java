package com.dalratia.dialer.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The dialer's Glide module: Glide's default options and components. app/glide's
 * DialerAppGlideModule forwards applyOptions and registerComponents here.
 */
@GlideModule
public final class DialerGlideModule extends AppGlideModule {

    /** No Glide module is declared in any manifest, so there is nothing to parse. */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
