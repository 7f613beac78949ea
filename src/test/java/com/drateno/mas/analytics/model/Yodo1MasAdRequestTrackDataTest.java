package com.drateno.mas.analytics.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;
import com.drateno.mas.analytics.Yodo1SabreReflector;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasAdRequestTrackDataTest {

    private static Yodo1MasAdRequestResultInfo mediation(String name, String unitId, String errorCode) {
        Yodo1MasAdRequestResultInfo info = new Yodo1MasAdRequestResultInfo();
        info.mediationName = name;
        info.adResult = "failed";
        info.mediationUnitId = unitId;
        info.adDuration = 120;
        info.adErrorCode = errorCode;
        info.adErrorMessage = "no fill";
        return info;
    }

    @Test
    public void toTrackJsonCarriesRequestMediationsAndWaterfall() throws Exception {
        Yodo1MasAdRequestTrackData data = new Yodo1MasAdRequestTrackData();
        data.adType = Yodo1Mas.AdType.Reward;
        data.adResult = Yodo1MasDataAnalytics.AdResult.Failed;
        data.adSessionId = "session-1";
        data.adDuration = 300;
        data.mediationList.put("DRATENO", new Yodo1MasAdRequestTrackData.Yodo1MasMediationInfo(mediation("DRATENO", null, "7")));
        data.mediationList.put("ADMOB", new Yodo1MasAdRequestTrackData.Yodo1MasMediationInfo(mediation("ADMOB", "unit-9", "3")));
        Yodo1MasAdRequestResultInfo.Yodo1MasWaterfallInfo waterfall = new Yodo1MasAdRequestResultInfo.Yodo1MasWaterfallInfo();
        waterfall.adNetwork = "network-a";
        waterfall.result = "failed";
        waterfall.errorCode = "500";
        String longMessage = String.join("", Collections.nCopies(100, "错误"));
        waterfall.errorMessage = longMessage;
        data.waterfallList.add(waterfall);

        JSONObject json = data.toTrackJson();

        assertEquals("reward", json.getString("adType"));
        assertEquals("failed", json.getString("adResult"));
        assertEquals(300, json.getLong("adDuration"));
        assertEquals("unknown", json.getString("networkConnectivity"));
        JSONArray mediations = json.getJSONArray("mediations");
        assertEquals(2, mediations.length());
        for (int i = 0; i < mediations.length(); i++) {
            JSONObject item = mediations.getJSONObject(i);
            if (item.getString("name").equals("DRATENO")) {
                assertFalse(item.has("errorCode") || item.has("errorMessage") || item.has("unit_id"));
            } else {
                assertEquals("unit-9", item.getString("unit_id"));
                assertEquals("3", item.getString("errorCode"));
                assertEquals("no fill", item.getString("errorMessage"));
            }
        }
        JSONObject waterfallJson = json.getJSONArray("waterfalls").getJSONObject(0);
        assertEquals("session-1", waterfallJson.getString("adSessionId"));
        String cut = waterfallJson.getString("errorMessage");
        assertTrue(cut.getBytes(StandardCharsets.UTF_8).length <= 255);
        assertTrue(cut.length() > 0 && longMessage.startsWith(cut));
    }

    @Test
    public void toTrackJsonStopsAtMissingTypeAndLeavesOutEmptyWaterfall() throws Exception {
        Yodo1MasAdRequestTrackData noType = new Yodo1MasAdRequestTrackData();
        noType.adDuration = 5;
        JSONObject partial = noType.toTrackJson();
        assertEquals(5, partial.getLong("adDuration"));
        assertFalse(partial.has("adType") || partial.has("mediations"));

        Yodo1MasAdRequestTrackData noWaterfall = new Yodo1MasAdRequestTrackData();
        noWaterfall.adType = Yodo1Mas.AdType.Banner;
        noWaterfall.adResult = Yodo1MasDataAnalytics.AdResult.Success;
        JSONObject json = noWaterfall.toTrackJson();
        assertEquals("success", json.getString("adResult"));
        assertEquals(0, json.getJSONArray("mediations").length());
        assertFalse(json.has("waterfalls"));
    }

    @Test
    public void trackJsonReachesSabreOnlyWhenFilled() throws Exception {
        Yodo1SabreReflector reflector = Yodo1SabreReflector.getInstance();
        assertFalse(reflector.trackAdRevenue(null));
        assertFalse(reflector.trackAdRevenue(new JSONObject()));

        Yodo1MasAdRequestTrackData data = new Yodo1MasAdRequestTrackData();
        data.adType = Yodo1Mas.AdType.Native;
        data.adResult = Yodo1MasDataAnalytics.AdResult.Success;
        data.adSessionId = "session-2";
        JSONObject json = data.toTrackJson();
        assertTrue(reflector.trackAdRevenue(json));
        assertTrue(ShadowLog.getLogsForTag("Yodo1SabreSDK").get(0).msg.contains("session-2"));
    }
}
