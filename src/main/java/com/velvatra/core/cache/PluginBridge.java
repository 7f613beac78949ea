/*
 * Relays SDK events to a PluginListener obtained from MHandler and routes the plugin's replies
 * back to the requests waiting for them. notifyInit first installs a reflective proxy handler and
 * then sends event 0. notifyFilled stores the AdTask under a generated token in pendingInits and
 * sends event 1 carrying that token as m_t_d. notifyServerCompare sends event 2. Replies arrive
 * through the proxy into onCallback, which dispatches to handlePriceResult (matched in
 * pendingInits by m_t_d) or handleCompareResult (matched in callbacks by cp_id), and each entry is
 * removed on its first matching reply.
 */
package com.velvatra.core.cache;

import android.content.Context;
import android.text.TextUtils;

import com.velvatra.core.api.MCMediationAdapter;
import com.velvatra.core.api.VELVATRA;
import com.velvatra.core.base.AdTask;
import com.velvatra.core.base.SdkEnvironment;
import com.velvatra.core.config.plugin.PluginKeys;
import com.velvatra.core.device.DeviceInfoProvider;
import com.velvatra.core.init.InitInfo;
import com.velvatra.core.util.Logger;
import com.velvatra.core.util.MapUtils;
import com.velvatra.core.util.RequestIds;
import com.velvatra.core.util.NetworkInfo2;
import com.velvatra.core.util.PriceReporter;
import com.velvatra.core.tracking.TrackingInfo;
import com.velvatra.core.report.EventReporter;
import com.velvatra.ctv.MHandler;
import com.velvatra.ctv.PluginListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PluginBridge {

    public static String TAG = "a";

    public interface ResultCallback {
        void onSuccess(String plId, String data, Long startT, Long endT, Long time, String serverCompareUrl);

        void onFailure(String plId, String errMsg, String url);
    }

    /**
     * Lazily created singleton; volatile lets the double-checked locking in getInstance publish a
     * fully constructed object.
     */
    public static volatile PluginBridge instance;
    public Context context;
    /**
     * Maps a plugin token (m_t_d) to the AdTask awaiting a price reply; ConcurrentHashMap so
     * registration and replies need no external locking.
     */
    public Map<String, AdTask> pendingInits;
    /**
     * Keyed by the id given to registerCallback and looked up by the reply's cp_id in
     * handleCompareResult.
     */
    public Map<String, ResultCallback> callbacks;
    /**
     * Set by the first installProxy call so later calls skip the reflective setup.
     */
    public boolean proxyInstalled;

    public PluginBridge(Context context) {
        // Keeps the application context so the long-lived singleton does not hold a shorter-lived
        // context.
        this.context = context.getApplicationContext();
        pendingInits = new ConcurrentHashMap<>();
        callbacks = new ConcurrentHashMap<>();
    }

    /**
     * Only the first caller's context is used; later callers get the same instance whatever
     * context they pass.
     */
    public static PluginBridge getInstance(Context context) {
        if (instance == null) {
            synchronized (PluginBridge.class) {
                if (instance == null) {
                    instance = new PluginBridge(context);
                }
            }
        }
        return instance;
    }

    public void registerPendingInit(String reqId, AdTask adTask) {
        // Empty ids or null tasks are ignored, so no price reply can ever match such a request.
        if (pendingInits != null && !TextUtils.isEmpty(reqId) && adTask != null) {
            pendingInits.put(reqId, adTask);
        }
    }

    public void registerCallback(String plId, ResultCallback callback) {
        // A second registration under the same id replaces the earlier callback.
        if (callbacks != null && callback != null) {
            callbacks.put(plId, callback);
        }
    }

    public void notifyServerCompare(String plId, String cpId, JSONObject data) {
        PluginListener pluginListener = MHandler.getPluginListener();
        if (pluginListener != null) {
            String TAG_FUNCTION = "callServerCompare";
            Map<String, Object> result = new HashMap<>();
            result.put("pl_id", plId);
            result.put("cp_id", cpId);
            result.put("data", data);
            Logger.debug(TAG, TAG_FUNCTION + " >> " + result);
            // Event code 2 marks a server compare request; notifyInit uses 0 and notifyFilled uses
            // 1.
            pluginListener.onEvent(2, result);
        } else {
            Logger.warn(TAG, "callServerCompare >> return");
        }
    }

    public void notifyInit(InitInfo initInfo) {
        // Runs before the listener check, so the reply channel is set up even when no listener is
        // present yet.
        installProxy();
        PluginListener pluginListener = MHandler.getPluginListener();
        if (pluginListener != null) {
            String TAG_FUNCTION = "callInit";
            Map<String, Object> result = new HashMap<>();
            result.put("tc", initInfo.getTc());
            result.put("tpc", initInfo.getTpc());
            result.put("p_k", initInfo.getPk());
            result.put("p_k_i", initInfo.getPkI());
            result.put("co_m", NetworkInfo2.current().toString());
            result.put("de_n", SdkEnvironment.getInstance().getDeviceName());
            result.put("u_d", DeviceInfoProvider.getInstance().getUserData());
            Logger.debug(TAG, TAG_FUNCTION + " >> " + result);
            pluginListener.onEvent(0, result);
        } else {
            Logger.warn(TAG, "callInit >> return");
        }
    }

    public void notifyFilled(TrackingInfo trackingInfo, AdTask adTask, MCMediationAdapter adapter) {
        PluginListener pluginListener = MHandler.getPluginListener();
        if (pluginListener != null) {
            String TAG_FUNCTION = "callFilled";
            // Builds a token from the request id, the ad source id and the current millisecond
            // time; it is stored on trackingInfo and sent as m_t_d so that handlePriceResult can
            // find this AdTask again.
            String reqId = RequestIds.create(trackingInfo.getRequestId(), String.valueOf(trackingInfo.getAdSourceId()), System.currentTimeMillis());
            trackingInfo.setPluginToken(reqId);
            // The task is registered before onEvent is called, so a reply delivered during that
            // call already finds it.
            PluginBridge.getInstance(SdkEnvironment.getInstance().getContext()).registerPendingInit(reqId, adTask);
            Map<String, Object> result = new HashMap<>();
            JSONObject data = new JSONObject();
            // JSONObject.put can throw; any failure keeps the fields added so far, and the event
            // is still sent.
            try {
                data.put("req_id", trackingInfo.getRequestId());
                data.put("mediation_id", String.valueOf(trackingInfo.getMediationId()));
                data.put("mediation_pl_id", trackingInfo.getMediationPlacementId());
                data.put(PluginKeys.sdkVersionKey, VELVATRA.getSDKVersionName());
                data.put(PluginKeys.extraInfoKey, trackingInfo.getExtraInfo());
            } catch (Throwable ignored) {
            }
            result.put("data", data);
            result.put("adsourceId", trackingInfo.getAdSourceId());
            result.put("m_t_d", reqId);
            result.put("adt", adapter);
            result.put("med_id", trackingInfo.getMediationId());
            Logger.debug(TAG, TAG_FUNCTION + " >> " + result);
            pluginListener.onEvent(1, result);
        } else {
            Logger.warn(TAG, "callFilled >> return");
        }
    }

    // Registers a reflective proxy with the plugin so it can report results back to onCallback.
    public final void installProxy() {
        if (proxyInstalled) return;
        proxyInstalled = true;
        try {
            Class<?> handlerClass = Class.forName(PluginKeys.handlerClassName);
            InvocationHandler handler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // Only the configured callback method with exactly two arguments is forwarded
                    // to onCallback; any other call returns null.
                    if (PluginKeys.callbackMethodName.equals(method.getName()) && args != null && args.length == 2) {
                        int type = (int) args[0];
                        @SuppressWarnings("unchecked")
                        Map<String, Object> body = (Map<String, Object>) args[1];
                        onCallback(type, body);
                    }
                    return null;
                }
            };
            // The proxy implements the plugin's handler interface through that interface's own
            // class loader. The bridge's setter is then invoked with a null target, which works
            // only for a static method.
            Object proxy = Proxy.newProxyInstance(handlerClass.getClassLoader(), new Class<?>[]{handlerClass}, handler);
            Class<?> bridge = Class.forName(PluginKeys.bridgeClassName);
            bridge.getDeclaredMethod(PluginKeys.setHandlerMethodName, handlerClass).invoke(null, proxy);
        } catch (Throwable t) {
        }
    }

    // Type 0 carries a price result, type 1 a server compare result.
    public final void onCallback(int type, Map<String, Object> body) {
        Logger.debug(TAG, "onCallback >> " + body);
        // Exceptions from either handler are swallowed so a malformed reply does not propagate
        // back into the plugin; unknown types fall through the switch and do nothing.
        try {
            switch (type) {
                case 0:
                    handlePriceResult(body);
                    break;
                case 1:
                    handleCompareResult(body);
                    break;
            }
        } catch (Throwable ignored) {

        }
    }

    public final void handlePriceResult(Map<String, Object> body) {
        String mtd = MapUtils.getString(body, "m_t_d");
        double price = MapUtils.getDouble(body, "prc");
        String errMsg = MapUtils.getString(body, "err");
        String url = MapUtils.getString(body, "url");
        long startT = MapUtils.getLong(body, "start_t");
        long endT = MapUtils.getLong(body, "end_t");
        long time = MapUtils.getLong(body, "time");

        // A reply without a token, or with a token that is unknown or already consumed by an
        // earlier reply, is dropped.
        if (pendingInits == null || TextUtils.isEmpty(mtd)) {
            return;
        }
        AdTask adTask = pendingInits.remove(mtd);
        if (adTask == null) {
            return;
        }
        TrackingInfo trackingInfo = adTask.getAd().getTrackingInfo();
        // Success needs both an empty error text and a positive price. For example, prc 0.0 with
        // no err is reported as a failure with an empty error message.
        if (TextUtils.isEmpty(errMsg) && price > 0) {
            EventReporter.reportSuccess("ctv_prc", trackingInfo.getEventInfo(), startT, endT, time);
            pendingInits.remove(mtd);
            PriceReporter.report(trackingInfo, adTask.getAdInfo(), price);
        } else {
            EventReporter.reportFailure("ctv_prc", "", errMsg, url, trackingInfo.getEventInfo(),
                    "", "");
        }
    }

    public final void handleCompareResult(Map<String, Object> body) {
        String plId = MapUtils.getString(body, "pl_id");
        String cpId = MapUtils.getString(body, "cp_id");
        String data = MapUtils.getString(body, "data");
        String errMsg = MapUtils.getString(body, "err");
        String url = MapUtils.getString(body, "url");
        Long startT = MapUtils.getLong(body, "start_t");
        Long endT = MapUtils.getLong(body, "end_t");
        Long time = MapUtils.getLong(body, "time");
        // A reply without cp_id, or with an id that has no registered callback or was already
        // answered, is dropped.
        if (callbacks == null || TextUtils.isEmpty(cpId)) {
            return;
        }
        ResultCallback callback = callbacks.remove(cpId);
        if (callback == null) {
            return;
        }
        // Error text takes precedence over data. A missing data string becomes the failure "empty
        // result". On success, the url field is passed as serverCompareUrl.
        if (!TextUtils.isEmpty(errMsg)) {
            callback.onFailure(plId, errMsg, url);
            return;
        }
        if (data == null) {
            callback.onFailure(plId, "empty result", url);
            return;
        }
        callback.onSuccess(plId, data, startT, endT, time, url);
    }
}
