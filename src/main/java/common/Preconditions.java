package common;

import android.util.Log;

public final class Preconditions {
    private static final String TAG = "Preconditions";

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
