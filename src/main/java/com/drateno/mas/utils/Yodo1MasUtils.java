package com.drateno.mas.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Yodo1MasUtils {
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    /**
     * The app runs in the Google Play area when the Play Store is installed on the device.
     */
    public static boolean isAreaGP(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
