/*
 * Groups fixed values for a proxy client: two endpoint URLs on one base URL, four header names, a
 * port, a retry count, several byte lengths, a format version, a version string and a debug
 * switch. Every field is a static final primitive or String initialised with a literal, so Java
 * copies the values into any class that reads them. Changing one means recompiling those callers
 * too. The INSTANCE singleton is created eagerly but carries no state of its own.
 */
package com.dalratia.app.pipeline.text.privatemodeproxy;

public final class PrivateModeConstants {
    @org.jetbrains.annotations.NotNull
    public static final String ATTEST_URL = "https://functions.example/proxy_attest";
    @org.jetbrains.annotations.NotNull
    public static final String BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    @org.jetbrains.annotations.NotNull
    public static final String BASE_URL = "https://functions.example";
    public static final boolean DEBUG_MODE = false;
    @org.jetbrains.annotations.NotNull
    public static final String EMPTY = "";
    public static final int KEY_LENGTH = 32;
    @org.jetbrains.annotations.NotNull
    public static final String OCSP_POLICY_HEADER = "Privatemode-NVIDIA-OCSP-Policy";
    @org.jetbrains.annotations.NotNull
    public static final String OCSP_POLICY_MAC_HEADER = "Privatemode-NVIDIA-OCSP-Policy-MAC";
    public static final int PORT = 6256;
    public static final int RETRY_COUNT = 8;
    public static final int SALT_LENGTH = 16;
    @org.jetbrains.annotations.NotNull
    public static final String SECRET_ID_HEADER = "Privatemode-Secret-ID";
    @org.jetbrains.annotations.NotNull
    public static final String SECRET_URL = "https://functions.example/proxy_secret";
    @org.jetbrains.annotations.NotNull
    public static final String VERSION = "1.35.0";
    @org.jetbrains.annotations.NotNull
    public static final PrivateModeConstants INSTANCE = new PrivateModeConstants();

    public static final int NONCE_LENGTH = 16;
    public static final int FORMAT_VERSION = 1;
    public static final int DIGEST_LENGTH = 64;
}
