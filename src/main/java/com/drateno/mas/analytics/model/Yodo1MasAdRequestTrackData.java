/*
 * Builds the JSON report for one ad request. Callers fill the public fields, mediationList and
 * waterfallList, then call toTrackJson. That method copies the scalar fields, one object per
 * mediation value and one per waterfall entry into a single JSONObject. Every error message
 * written out is first cut to at most 255 UTF-8 bytes by truncateToMaxBytes.
 */
package com.drateno.mas.analytics.model;

import android.text.TextUtils;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Yodo1MasAdRequestTrackData {
    private static final String TAG = Yodo1MasAdRequestTrackData.class.getSimpleName();

    // Maximum number of UTF-8 bytes kept for error messages
    private static final int MAX_ERROR_MESSAGE_BYTES = 255;

    /**
     * Truncates a string to a maximum of `maxBytes` UTF-8 bytes, safely not cutting in the middle of a multi-byte character.
     * · Supports regular English, Chinese, Japanese, Korean (multi-byte) truncation with guaranteed safety
     * · Optional `null` or empty string input, returns as is
     *
     * @param str         the string to be truncated (can be null)
     * @param maxBytes    the maximum allowed number of UTF-8 bytes
     * @return            the string truncated to within `maxBytes`
     */
    private static String truncateToMaxBytes(String str, int maxBytes) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        try {
            byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
            if (bytes.length <= maxBytes) {
                return str;
            }
            // Do not cut in the middle of a character (utf-8 multi-byte), find a safe truncation position
            int truncatedLength = maxBytes;
            // A UTF-8 continuation byte has the form 10xxxxxx, so (b & 0xC0) == 0x80 marks a byte
            // inside a character. Stepping back until bytes[truncatedLength] is not such a byte
            // puts the cut just before a lead byte. Index maxBytes exists because bytes.length >
            // maxBytes here. Example: 254 ASCII bytes plus one 3-byte character make 257 bytes;
            // bytes[255] is a continuation byte, so the cut moves to 254 and the whole character
            // is dropped.
            while (truncatedLength > 0 && (bytes[truncatedLength] & 0xC0) == 0x80) {
                truncatedLength--;
            }
            return new String(bytes, 0, truncatedLength, StandardCharsets.UTF_8);
        } catch (OutOfMemoryError e) {
            // OOM protection fallback: directly substring based on raw length
            return str.substring(0, Math.min(str.length(), maxBytes));
        } catch (Exception e) {
            Yodo1MasLog.d(TAG, "truncateToMaxBytes error: " + e.getMessage());
            // Like the out-of-memory fallback, this cuts by char count, so a non-ASCII result can
            // still be longer than maxBytes in bytes.
            return str.substring(0, Math.min(str.length(), maxBytes));
        }
    }

    public Yodo1Mas.AdType adType;
    public Yodo1MasDataAnalytics.AdResult adResult;
    public String adErrorCode;
    public String adErrorMessage;
    public String adCurrentSource;
    public String adCurrentMediation;
    public String adSessionId;
    /**
     * Sent as "unknown" unless a caller overwrites it.
     */
    public String networkConnectivity = "unknown";
    public long adDuration;
    public long startTime;

    /**
     * Only the map values are written out and the keys are ignored. HashMap iteration has no fixed
     * order, so neither does the "mediations" array.
     */
    public Map<String, Yodo1MasMediationInfo> mediationList = new HashMap<>();

    public List<Yodo1MasAdRequestResultInfo.Yodo1MasWaterfallInfo> waterfallList = new ArrayList<>();

    public static class Yodo1MasMediationInfo {
        public String name;
        public String adResult;
        public String unitId;
        public long duration;
        public String errorCode;
        public String errorMessage;

        public Yodo1MasMediationInfo() {
        }

        /**
         * A null source leaves every field at its default of null or 0.
         */
        public Yodo1MasMediationInfo(Yodo1MasAdRequestResultInfo adRequestResultInfo) {
            if (adRequestResultInfo == null) {
                return;
            }
            this.name = adRequestResultInfo.mediationName;
            this.adResult = adRequestResultInfo.adResult;
            this.unitId = adRequestResultInfo.mediationUnitId;
            this.duration = adRequestResultInfo.adDuration;
            this.errorCode = adRequestResultInfo.adErrorCode;
            this.errorMessage = adRequestResultInfo.adErrorMessage;
        }
    }

    public JSONObject toTrackJson() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("adDuration", adDuration);
            // getName() and .name throw when adType or adResult is null. The outer catch then
            // logs, and the method returns the object with only the keys put so far, here just
            // adDuration.
            jsonData.put("adType", adType.getName());
            jsonData.put("adResult", adResult.name);
            jsonData.put("adErrorCode", adErrorCode);
            jsonData.put("adErrorMessage", truncateToMaxBytes(adErrorMessage, MAX_ERROR_MESSAGE_BYTES));
            jsonData.put("adCurrentSource", adCurrentSource);
            jsonData.put("adCurrentMediation", adCurrentMediation);
            jsonData.put("adSessionId", adSessionId);
            jsonData.put("networkConnectivity", networkConnectivity);

            JSONArray mediationJson = new JSONArray();
            for (Map.Entry<String, Yodo1MasMediationInfo> entry : mediationList.entrySet()) {
                Yodo1MasMediationInfo mediationInfo = entry.getValue();
                JSONObject mediationJsonObject = new JSONObject();
                mediationJsonObject.put("name", mediationInfo.name);
                mediationJsonObject.put("result", mediationInfo.adResult);
                // unit_id is left out when it is null or empty rather than sent as an empty value.
                if (!TextUtils.isEmpty(mediationInfo.unitId)) {
                    mediationJsonObject.put("unit_id", mediationInfo.unitId);
                }
                mediationJsonObject.put("duration", mediationInfo.duration);
                // Entries named "DRATENO" never carry errorCode or errorMessage, even when those are
                // set.
                if (!TextUtils.equals(mediationInfo.name, "DRATENO")) {
                    if (!TextUtils.isEmpty(mediationInfo.errorCode)) {
                        mediationJsonObject.put("errorCode", mediationInfo.errorCode);
                    }
                    if (!TextUtils.isEmpty(mediationInfo.errorMessage)) {
                        mediationJsonObject.put("errorMessage", truncateToMaxBytes(mediationInfo.errorMessage, MAX_ERROR_MESSAGE_BYTES));
                    }
                }
                mediationJson.put(mediationJsonObject);
            }
            jsonData.put("mediations", mediationJson);

            JSONArray jsonArray = new JSONArray();
            if (waterfallList != null) {
                for (Yodo1MasAdRequestResultInfo.Yodo1MasWaterfallInfo item : waterfallList) {
                    JSONObject jsonObject = new JSONObject();
                    // Each waterfall object repeats the request-level adSessionId, not a value
                    // from the entry.
                    jsonObject.put("adSessionId", adSessionId);
                    jsonObject.put("adNetwork", item.adNetwork);
                    jsonObject.put("mediation", item.mediation);
                    jsonObject.put("duration", item.duration);
                    jsonObject.put("result", item.result);
                    jsonObject.put("placement_id", item.placement_id);
                    if (!TextUtils.isEmpty(item.errorCode)) {
                        jsonObject.put("errorCode", item.errorCode);
                    }
                    if (!TextUtils.isEmpty(item.errorMessage)) {
                        jsonObject.put("errorMessage", truncateToMaxBytes(item.errorMessage, MAX_ERROR_MESSAGE_BYTES));
                    }
                    jsonArray.put(jsonObject);
                }
            }
            // With a null or empty waterfallList the "waterfalls" key is omitted. "mediations" is
            // always present, possibly as an empty array.
            if (jsonArray.length() > 0) {
                jsonData.put("waterfalls", jsonArray);
            }

        } catch (Exception e) {
            Yodo1MasLog.d(TAG, e.getMessage());
        }
        return jsonData;
    }
}
