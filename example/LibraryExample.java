import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belrenor.expressad.atsignalcommon.webEnvCheck.MBWebViewChecker;
import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;
import com.drateno.mas.analytics.Yodo1SabreReflector;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestTrackData;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItem;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemTopOnHypberbid;
import com.drateno.mas.debugger.integration.items.Yodo1MasDebuggerIntegrationItemYso;
import com.drateno.mas.nativeads.Yodo1MasNativeSize;
import com.drateno.mas.network.Yodo1MasNetworkConnectivityChecker;
import com.drateno.mas.utils.Yodo1MasSHA1Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app using the library on its application context. It prints what each call gives.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("WebView can be created: " + MBWebViewChecker.canCreateWebView(app));

        Yodo1MasDebuggerIntegrationItem[] items = {
                new Yodo1MasDebuggerIntegrationItemYso(app),
                new Yodo1MasDebuggerIntegrationItemTopOnHypberbid(app)
        };
        for (Yodo1MasDebuggerIntegrationItem item : items) {
            System.out.println(item.getNetworkName() + ": " + item.getSdkStatus() + ", version " + item.getSdkVersion());
        }

        System.out.println("native size 'Medium': " + Yodo1MasNativeSize.fromValue("Medium"));
        System.out.println("MD5 of 'hello': " + Yodo1MasSHA1Util.MD5Encode("hello"));
        System.out.println("app signature SHA-1: " + Yodo1MasSHA1Util.getSHA1(app));

        Yodo1MasAdRequestTrackData trackData = new Yodo1MasAdRequestTrackData();
        trackData.adType = Yodo1Mas.AdType.Interstitial;
        trackData.adResult = Yodo1MasDataAnalytics.AdResult.Success;
        trackData.adSessionId = "example-session";
        trackData.adDuration = 850;
        JSONObject trackJson = trackData.toTrackJson();
        System.out.println("ad request track JSON: " + trackJson);
        System.out.println("revenue tracked: " + Yodo1SabreReflector.getInstance().trackAdRevenue(trackJson));

        // The example makes no outside connection: the device here is offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        List<String> results = new ArrayList<>();
        Yodo1MasNetworkConnectivityChecker.getInstance().check(app, results::add);
        while (results.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("connectivity: " + results.get(0));
    }
}
