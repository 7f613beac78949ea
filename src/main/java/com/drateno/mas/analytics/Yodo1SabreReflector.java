/*
 * Forwards ad-revenue JSON to an optional SDK class that is found by reflection, so this code runs
 * whether or not that class is on the classpath. The one shared instance resolves the target
 * object and its trackAdRevenue(JSONObject) method in its constructor. Every later trackAdRevenue
 * call reuses those two fields and returns false instead of throwing when they are missing or the
 * call fails.
 */
package com.drateno.mas.analytics;

import com.drateno.mas.Yodo1MasLog;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class Yodo1SabreReflector {
    private static final String TAG = "Yodo1SabreReflector";
    /**
     * volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly built instance.
     */
    private static volatile Yodo1SabreReflector instance;

    private Object yodo1SabreSDKInstance;
    private Method trackAdRevenueMethod;

    private Yodo1SabreReflector() {
        initReflection();
    }

    public static Yodo1SabreReflector getInstance() {
        if (instance == null) {
            synchronized (Yodo1SabreReflector.class) {
                if (instance == null) {
                    instance = new Yodo1SabreReflector();
                }
            }
        }
        return instance;
    }

    private void initReflection() {
        try {
            Class<?> clazz = Class.forName("com.drateno.sabre.Yodo1SabreSDK");
            Method getInstanceMethod = clazz.getMethod("getInstance");
            // getInstance is static on the target class, so invoke gets a null receiver.
            yodo1SabreSDKInstance = getInstanceMethod.invoke(null);
            trackAdRevenueMethod = clazz.getMethod("trackAdRevenue", JSONObject.class);
        } catch (Exception error) {
            Yodo1MasLog.d(TAG, "initReflection method: Reflection init failed error: " + error.getMessage());
        }
    }

    public boolean trackAdRevenue(JSONObject adRevenueJson) {
        if (adRevenueJson == null || adRevenueJson.length() == 0) {
            Yodo1MasLog.d(TAG, "trackAdRevenue method: adRevenueJson is null or empty");
            return false;
        }
        if (yodo1SabreSDKInstance == null || trackAdRevenueMethod == null) {
            Yodo1MasLog.d(TAG, "trackAdRevenue method: Yodo1SabreSDK not initialized");
            return false;
        }
        try {
            trackAdRevenueMethod.invoke(yodo1SabreSDKInstance, adRevenueJson);
            return true;
        } catch (Exception error) {
            Yodo1MasLog.d(TAG, "trackAdRevenue method: trackAdRevenue() failed error: " + error.getMessage());
        }
        return false;
    }
}
