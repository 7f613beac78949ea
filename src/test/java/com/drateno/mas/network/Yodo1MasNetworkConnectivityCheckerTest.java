package com.drateno.mas.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.drateno.mas.helper.Yodo1MasRegionDetailHelper;
import com.drateno.mas.helper.model.Yodo1MasRegionDetail;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The probe URLs are fixed https addresses: a JVM-wide URL handler sends each one to a server on
 * 127.0.0.1 as http://127.0.0.1:PORT/HOST/PATH, and the server answers by host.
 */
@RunWith(RobolectricTestRunner.class)
public class Yodo1MasNetworkConnectivityCheckerTest {
    private static final String PORT_PROPERTY = "connectivity.test.port";
    private static final int HELD = 0;

    static {
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    int port = Integer.getInteger(PORT_PROPERTY);
                    return new URL("http", "127.0.0.1", port, "/" + url.getHost() + url.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // Already set in this JVM: the class loads once in each Robolectric sandbox.
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> probed = Collections.synchronizedList(new ArrayList<>());
    /** Host to status; a host not listed answers 500, a HELD one waits for the gate, then 204. */
    private final Map<String, Integer> answers = new ConcurrentHashMap<>();
    private final CountDownLatch gate = new CountDownLatch(1);
    private final CountDownLatch arrived = new CountDownLatch(1);
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String host = exchange.getRequestURI().getPath().split("/")[1];
            probed.add(host);
            arrived.countDown();
            int status = answers.getOrDefault(host, 500);
            if (status == HELD) {
                try {
                    gate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                status = 204;
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
        Yodo1MasRegionDetailHelper.getInstance().setRegionDetail(null);
        setActiveNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        gate.countDown();
        server.stop(0);
    }

    private void setActiveNetwork(Integer type) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static List<String> awaitResults(List<String> results, int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (results.size() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return results;
    }

    private String check() throws InterruptedException {
        List<String> results = new ArrayList<>();
        Yodo1MasNetworkConnectivityChecker.getInstance().check(context, results::add);
        return awaitResults(results, 1).get(0);
    }

    private void installPlayStore() {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(context.getPackageManager()).installPackage(playStore);
    }

    @Test
    public void noConnectedNetworkOrContextIsUnreachable() throws InterruptedException {
        setActiveNetwork(null);
        assertEquals(Yodo1MasNetworkConnectivityChecker.RESULT_UNREACHABLE, check());

        List<String> results = new ArrayList<>();
        Yodo1MasNetworkConnectivityChecker.getInstance().check(null, results::add);
        assertEquals(Collections.singletonList(Yodo1MasNetworkConnectivityChecker.RESULT_UNREACHABLE), awaitResults(results, 1));
        assertEquals(0, probed.size());
    }

    @Test
    public void failedProbeMovesOnUntilOneAnswers() throws InterruptedException {
        installPlayStore();
        answers.put("www.google.com", 204);
        assertEquals(Yodo1MasNetworkConnectivityChecker.RESULT_REACHABLE, check());
        assertEquals(Arrays.asList("connectivitycheck.gstatic.com", "www.google.com"), probed);
    }

    @Test
    public void timeoutStopsTheCheck() throws InterruptedException {
        installPlayStore();
        answers.put("connectivitycheck.gstatic.com", HELD);
        assertEquals(Yodo1MasNetworkConnectivityChecker.RESULT_TIMEOUT, check());
        assertEquals(Collections.singletonList("connectivitycheck.gstatic.com"), probed);
    }

    @Test
    public void regionDetailCountryGoesBeforeGpList() throws InterruptedException {
        installPlayStore();
        Yodo1MasRegionDetail regionDetail = new Yodo1MasRegionDetail();
        regionDetail.countryCode = "ru";
        Yodo1MasRegionDetailHelper.getInstance().setRegionDetail(regionDetail);
        assertEquals(Yodo1MasNetworkConnectivityChecker.RESULT_UNREACHABLE, check());
        assertEquals(Arrays.asList("ya.ru", "yandex.ru", "connectivitycheck.gstatic.com", "www.google.com",
                "clients3.google.com"), probed);
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void localeCountryGoesBeforeCnListWithoutRegionDetail() throws InterruptedException {
        assertEquals(Yodo1MasNetworkConnectivityChecker.RESULT_UNREACHABLE, check());
        assertEquals(Arrays.asList("www.google.co.jp", "connect.rom.miui.com", "connectivitycheck.platform.hicloud.com",
                "www.msftconnecttest.com", "www.baidu.com"), probed);
    }

    @Test
    public void callsDuringACheckShareItsResult() throws InterruptedException {
        installPlayStore();
        answers.put("connectivitycheck.gstatic.com", HELD);
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        Yodo1MasNetworkConnectivityChecker checker = Yodo1MasNetworkConnectivityChecker.getInstance();
        checker.check(context, result -> results.add("first " + result));
        arrived.await(10, TimeUnit.SECONDS);
        checker.check(context, result -> results.add("second " + result));
        gate.countDown();
        assertEquals(Arrays.asList("first reachable", "second reachable"), awaitResults(results, 2));
        assertEquals(1, probed.size());
    }
}
