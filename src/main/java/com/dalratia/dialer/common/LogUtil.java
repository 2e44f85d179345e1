package com.dalratia.dialer.common;

import logging.Logger2;

/**
 * The dialer's tagged log calls, over the app's {@link Logger2}.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void i(String tag, String msg) {
        Logger2.info("%s: %s", tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Logger2.error(tag + ": " + msg, throwable);
    }
}
