/*
 * Extension-registration hook for NumberAttributes; it adds nothing to any given registry.
 */
package com.dalratia.dialer;

import com.google.protobuf.ExtensionRegistryLite;

public final class NumberAttributesOuterClass {
    /**
     * Private, so the class is never instantiated.
     */
    private NumberAttributesOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }
}
