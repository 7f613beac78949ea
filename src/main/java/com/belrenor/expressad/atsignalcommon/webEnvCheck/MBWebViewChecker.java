package com.belrenor.expressad.atsignalcommon.webEnvCheck;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.belrenor.webview.AvailabilityWebViewClient;

/**
 * Utility class that checks whether WebView is available or not for current platform.
 * 检查WebView环境是否可用
 */
public final class MBWebViewChecker {

    private static volatile Handler mainHandler;
    private static volatile Boolean availability;
    private static Boolean checkResult;

    /**
     * Always reports WebView as available without running a check.
     *
     * @param context unused
     * @return always {@code true}
     */
    public static boolean isWebViewAvailable(final Context context) {
        checkResult = false;
        return true;
    }

    /**
     * Null is accepted, stored and later returned unchanged by getAvailability.
     */
    public static Boolean setAvailability(final Boolean value) {
        return availability = value;
    }

    /**
     * Errors from destroy are swallowed so a failing teardown never turns a successful probe into
     * a failure.
     */
    private static void destroyWebView(final WebView webView) {
        try {
            webView.destroy();
        } catch (Exception ignored) {
        }
    }

    /**
     * Any exception while building the throwaway WebView counts as unavailable. A WebView that was
     * built is destroyed before returning true, so none outlives the check.
     */
    private static boolean probeWebView(final Context context) {
        WebView webView = null;
        try {
            webView = new WebView(context);
            webView.setWebViewClient(new AvailabilityWebViewClient());
        } catch (Exception ex) {
            webView = null;
        }
        if (null != webView) {
            destroyWebView(webView);
            return true;
        }
        return false;
    }

    /**
     * Checks whether or not WebView can function.
     * 检查能否创建WebView
     *
     * @param context context used to create a test WebView
     * @return {@code true} if WebView is available and can function
     */
    public static boolean canCreateWebView(final Context context) {
        return probeWebView(context);
    }

    public static Boolean getAvailability() {
        return availability;
    }
}
