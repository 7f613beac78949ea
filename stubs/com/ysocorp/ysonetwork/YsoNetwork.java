/*
 * Stand-in for the YSO ad network SDK, which can't be had here. It serves no ads: it only keeps
 * whether it has been initialized, and its version.
 */
package com.ysocorp.ysonetwork;

public class YsoNetwork {
    public static final String SDK_VERSION = "1.0.0-stub";

    private static volatile boolean initialized = false;

    public static void initialize() {
        initialized = true;
    }

    public static Boolean isInitialize() {
        return initialized;
    }
}
