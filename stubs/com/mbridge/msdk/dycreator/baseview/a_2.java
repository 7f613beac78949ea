/*
 * Stand-in for the error log helper of an outside ad SDK that can't be had here. It only writes
 * the message, followed by the throwable's message, to the Android log as an error.
 */
package com.mbridge.msdk.dycreator.baseview;

import android.util.Log;

public class a_2 {

    public static void q(String message, String tag, Throwable e) {
        Log.e(tag, message + e.getMessage(), e);
    }
}
