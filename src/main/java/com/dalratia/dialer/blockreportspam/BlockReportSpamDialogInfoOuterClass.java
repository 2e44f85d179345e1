/*
 * Static holder with a private constructor; its one method leaves any registry passed to it
 * unchanged.
 */
package com.dalratia.dialer.blockreportspam;

import com.google.protobuf.ExtensionRegistryLite;

public final class BlockReportSpamDialogInfoOuterClass {
    private BlockReportSpamDialogInfoOuterClass() {
    }

    /**
     * The body is empty, so no extensions are added, whatever registry is passed in.
     */
    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistry) {
    }
}
