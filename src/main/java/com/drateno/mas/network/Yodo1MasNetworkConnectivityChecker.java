/*
 * Probes a series of HTTP endpoints in the background to classify connectivity as reachable,
 * unreachable or timeout, and hands the result to callbacks on the main thread. check() lets only
 * one probe run at a time: callers that arrive while a run is in progress are queued under
 * coalesceLock, and all of them receive that run's result. performCheck first asks
 * ConnectivityManager for an active, connected network and picks a timeout by network type. It
 * then walks a URL list built from the distribution area and a country code, stopping at the first
 * success or the first timeout. The checker is a lazily created, process-wide singleton.
 */
package com.drateno.mas.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.mbridge.msdk.dycreator.baseview.a_2;
import com.drateno.mas.helper.Yodo1MasRegionDetailHelper;
import com.drateno.mas.helper.model.Yodo1MasRegionDetail;
import com.drateno.mas.utils.Yodo1MasUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Utility to check network connectivity by probing multiple URLs sequentially.
 * Returns "timeout" and stops immediately when a URL times out.
 * Invokes callback on main thread (safe to operate UI/bridge from callback).
 * Does not use isNetworkAvailable or NetworkCapabilities.
 */
@SuppressWarnings("deprecation")
public class Yodo1MasNetworkConnectivityChecker {

    private static final String TAG = "[Yodo1MasNetworkConnectivityChecker]";

    public static final String RESULT_REACHABLE = "reachable";
    public static final String RESULT_UNREACHABLE = "unreachable";
    public static final String RESULT_TIMEOUT = "timeout";
    public static final String RESULT_UNKNOWN = "unknown";

    /** Callback for result (invoked on main thread). */
    public interface Callback {
        void onResult(@NonNull String result);
    }

    /** response to GP region */
    private static final String[] GP_DEFAULT_URLS = new String[]{
            "https://connectivitycheck.gstatic.com/generate_204",
            "https://www.google.com/generate_204",
            "https://clients3.google.com/generate_204",
    };

    /** response to CN region */
    private static final String[] CN_DEFAULT_URLS = new String[]{
            "https://connect.rom.miui.com/generate_204",
            "https://connectivitycheck.platform.hicloud.com/generate_204",
            "https://www.msftconnecttest.com/connecttest.txt",
            "https://www.baidu.com",
    };

    /**
     * Country-specific probe URLs keyed by upper-case country code; getUrlsForRegion puts them
     * ahead of the area defaults, so a matching country's sites are tried first.
     */
    private static final Map<String, String[]> COUNTRY_SPECIFIC_URLS = new HashMap<>();
    static {
        COUNTRY_SPECIFIC_URLS.put("IN", new String[]{"https://www.google.co.in"});   // 印度
        COUNTRY_SPECIFIC_URLS.put("ID", new String[]{"https://www.google.co.id"});   // 印尼
        COUNTRY_SPECIFIC_URLS.put("BR", new String[]{"https://www.google.com.br"});  // 巴西
        COUNTRY_SPECIFIC_URLS.put("CU", new String[]{"https://www.etecsa.cu"});      // 古巴
        COUNTRY_SPECIFIC_URLS.put("RU", new String[]{"https://ya.ru", "https://yandex.ru"}); // 俄罗斯
        COUNTRY_SPECIFIC_URLS.put("JP", new String[]{"https://www.google.co.jp"});   // 日本
        COUNTRY_SPECIFIC_URLS.put("DE", new String[]{"https://www.google.de"});      // 德国
    }

    /**
     * Each limit is used for both the connect and the read timeout; Wi-Fi gets the shorter one and
     * every other connection type gets the 5000 ms one.
     */
    private static final int TIMEOUT_WIFI_MS = 2000;
    private static final int TIMEOUT_CELLULAR_MS = 5000;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile Yodo1MasNetworkConnectivityChecker instance;

    /**
     * A single worker thread runs the probes; together with checkInProgress, this keeps at most
     * one performCheck running at a time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 合并检查：未在进行时可启动新任务，否则只追加 callback */
    private final Object coalesceLock = new Object();
    /**
     * True from the moment a run is claimed until its callbacks are collected; it is read and
     * written under coalesceLock.
     */
    private volatile boolean checkInProgress = false;
    /**
     * Holds the callbacks of callers that arrived while a run was in progress; that run drains and
     * clears the list.
     */
    private final List<Callback> pendingCallbacks = new ArrayList<>();

    private Yodo1MasNetworkConnectivityChecker() {
    }

    public static Yodo1MasNetworkConnectivityChecker getInstance() {
        if (instance == null) {
            synchronized (Yodo1MasNetworkConnectivityChecker.class) {
                if (instance == null) {
                    instance = new Yodo1MasNetworkConnectivityChecker();
                }
            }
        }
        return instance;
    }

    /**
     * Start network check asynchronously. Callback is invoked on the main thread
     * with "reachable", "unreachable", or "timeout". On timeout, remaining URLs are skipped.
     * 同时多次调用时合并为一次检查，结果回调给所有 callback。
     */
    public void check(@NonNull final Context context, @NonNull final Callback callback) {
        // The application context is captured so the background task does not hold on to an
        // Activity. If none is available, the caller gets "unreachable" on the main thread and no
        // probe starts.
        final Context appContext = context != null ? context.getApplicationContext() : null;
        if (appContext == null) {
            mainHandler.post(() -> invokeUnreachable(callback));
            return;
        }
        // Claiming the run and queuing late callers happen under the same lock as the drain below,
        // so each caller either joins the current run or starts a new one.
        synchronized (coalesceLock) {
            if (checkInProgress) {
                pendingCallbacks.add(callback);
                return;
            }
            checkInProgress = true;
        }
        // Any exception from performCheck is logged and reported as "unreachable", so the
        // callbacks are still delivered and the flag is reset.
        executor.execute(() -> {
            String result;
            try {
                result = performCheck(appContext);
            } catch (Exception e) {
                a_2.q("Network check exception: ", TAG, e);
                result = RESULT_UNREACHABLE;
            }
            List<Callback> toNotify;
            // The starting caller's callback comes first, followed by the queued ones in arrival
            // order. Clearing the list and resetting the flag here lets the next check() start a
            // fresh probe.
            synchronized (coalesceLock) {
                toNotify = new ArrayList<>(1 + pendingCallbacks.size());
                toNotify.add(callback);
                toNotify.addAll(pendingCallbacks);
                pendingCallbacks.clear();
                checkInProgress = false;
            }
            // Posting happens outside the lock, and each callback receives the same result string;
            // invokeResult only logs a callback that throws.
            for (Callback cb : toNotify) {
                final String res = result;
                mainHandler.post(() -> invokeResult(cb, res));
            }
        });
    }

    /**
     * No active network, or one that is not connected, short-circuits to "unreachable" without any
     * HTTP request.
     */
    private String performCheck(@NonNull Context context) {
        NetworkInfo active = getActiveNetworkInfo(context);
        if (active == null || !active.isConnected()) {
            return RESULT_UNREACHABLE;
        }

        int timeout = active.getType() == ConnectivityManager.TYPE_WIFI
                ? TIMEOUT_WIFI_MS
                : TIMEOUT_CELLULAR_MS;

        // URLs are tried in order: 0 ends with "reachable", 1 ends with "timeout", and -1 moves
        // on. For example, on Wi-Fi with URLs a and b, a 404 from a gives -1; b then timing out
        // after 2000 ms returns "timeout".
        List<String> urls = getUrlsForRegion(context);
        for (String urlString : urls) {
            int status = checkUrl(urlString, timeout);
            if (status == 0) {
                return RESULT_REACHABLE;
            }
            if (status == 1) {
                return RESULT_TIMEOUT;
            }
        }

        return RESULT_UNREACHABLE;
    }

    /** @return 0 = reachable(2xx/3xx), 1 = timeout, -1 = other error or non-2xx/3xx */
    private int checkUrl(String urlString, int timeoutMs) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("User-Agent", "MAS-SDK-ConnectivityCheck/1.0");

            int responseCode = connection.getResponseCode();
            boolean isSuccess = (responseCode >= 200 && responseCode < 400);
            if (!isSuccess) {
                // On a non-success status, the error body is read to its end and closed before the
                // connection is disconnected.
                consumeStream(connection.getErrorStream());
            }

            return isSuccess ? 0 : -1;
        } catch (SocketTimeoutException e) {
            return 1;
        } catch (IOException e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads and discards the stream in 256-byte chunks until it ends, ignoring read errors, then
     * closes it; a null stream does nothing.
     */
    private void consumeStream(InputStream stream) {
        if (stream == null) return;
        try {
            byte[] buf = new byte[256];
            while (stream.read(buf) != -1) {
                // discard
            }
        } catch (IOException ignored) {
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    @SuppressLint("MissingPermission")
    private NetworkInfo getActiveNetworkInfo(@NonNull Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            a_2.q("getActiveNetworkInfo error: ", TAG, e);
            return null;
        }
    }

    /**
     * Example: when Yodo1MasUtils.isAreaGP is true and the country is "in", the list becomes
     * google.co.in followed by the three GP defaults. When it is false and the country is "FR",
     * the list is just the four CN defaults.
     */
    private List<String> getUrlsForRegion(@NonNull Context context) {
        boolean isGp = Yodo1MasUtils.isAreaGP(context);
        List<String> out = new ArrayList<>();
        if (isGp) {
            out.addAll(Arrays.asList(GP_DEFAULT_URLS));
        } else {
            out.addAll(Arrays.asList(CN_DEFAULT_URLS));
        }
        String countryCode = getCountryCode(context);
        if (!TextUtils.isEmpty(countryCode)) {
            String normalizedCode = countryCode.toUpperCase(Locale.US);
            if (COUNTRY_SPECIFIC_URLS.containsKey(normalizedCode)) {
                String[] countryUrls = COUNTRY_SPECIFIC_URLS.get(normalizedCode);
                // Inserting at index 0 keeps the country URLs in their declared order ahead of the
                // defaults; for example, RU gives ya.ru and then yandex.ru.
                out.addAll(0, Arrays.asList(countryUrls));
            }
        }

        return out;
    }

    /**
     * The region detail's country code wins when it is non-empty and not the "unknown" sentinel.
     * Otherwise the first configured locale's country is used, then the default locale's. Any
     * exception in the region lookup falls through to the locale path.
     */
    private String getCountryCode(@NonNull Context context) {
        try {
            Yodo1MasRegionDetail regionDetail = Yodo1MasRegionDetailHelper.getInstance().getRegionDetail();
            if (regionDetail != null && !TextUtils.isEmpty(regionDetail.countryCode) && !RESULT_UNKNOWN.equals(regionDetail.countryCode)) {
                return regionDetail.countryCode;
            }
        } catch (Exception ignored) {
        }
        try {
            LocaleListCompat locales = ConfigurationCompat.getLocales(context.getResources().getConfiguration());
            Locale locale = locales.isEmpty() ? null : locales.get(0);
            if (locale == null) {
                locale = Locale.getDefault();
            }
            // Locale.getCountry can return an empty string, which getUrlsForRegion treats as
            // having no country.
            return locale != null ? locale.getCountry() : "";
        } catch (Exception e) {
            return Locale.getDefault().getCountry();
        }
    }

    /**
     * Used for the no-context path; like invokeResult, it logs an exception thrown by the callback
     * instead of letting it propagate on the main thread.
     */
    private static void invokeUnreachable(Callback cb) {
        try {
            cb.onResult(RESULT_UNREACHABLE);
        } catch (Exception e) {
            a_2.q("Callback onResult exception: ", TAG, e);
        }
    }

    private static void invokeResult(Callback cb, String result) {
        try {
            cb.onResult(result);
        } catch (Exception e) {
            a_2.q("Callback onResult exception: ", TAG, e);
        }
    }
}
