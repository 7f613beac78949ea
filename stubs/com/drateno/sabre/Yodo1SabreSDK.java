/*
 * Stand-in for the Sabre analytics SDK, whose server can't be had here. It sends nothing: each
 * revenue event it is handed is written to the Android log.
 */
package com.drateno.sabre;

import android.util.Log;

import org.json.JSONObject;

public class Yodo1SabreSDK {
    private static final String TAG = "Yodo1SabreSDK";
    private static final Yodo1SabreSDK instance = new Yodo1SabreSDK();

    public static Yodo1SabreSDK getInstance() {
        return instance;
    }

    public void trackAdRevenue(JSONObject adRevenue) {
        Log.i(TAG, "trackAdRevenue: " + adRevenue);
    }
}
