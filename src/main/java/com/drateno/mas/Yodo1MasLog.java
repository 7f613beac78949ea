package com.drateno.mas;

import android.util.Log;

public class Yodo1MasLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
