/*
 * Stand-in for the entry class of an outside ad network SDK that can't be had here. It only
 * reports its version name.
 */
package com.velvatra.core.api;

public class VELVATRA {
    private static final String SDK_VERSION_NAME = "1.0.0-stub";

    public static String getSDKVersionName() {
        return SDK_VERSION_NAME;
    }
}
