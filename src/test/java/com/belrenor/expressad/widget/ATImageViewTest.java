package com.belrenor.expressad.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.belrenor.expressad.atsignalcommon.webEnvCheck.MBWebViewChecker;
import com.belrenor.image.ImageLoadListener;
import com.belrenor.image.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ATImageViewTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String baseUrl;

    @Before
    public void setUp() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] image = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/ad.png");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
            if (found) {
                exchange.getResponseBody().write(image);
            }
            exchange.close();
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static Bitmap shown(ATImageView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** ImageLoader runs one load at a time, so this load's callback comes after every earlier one. */
    private void awaitEarlierLoads() throws InterruptedException {
        List<Bitmap> done = new ArrayList<>();
        ImageLoader.getInstance(context).load(baseUrl + "/ad.png", new ImageLoadListener() {
            @Override
            public void onSuccess(Bitmap result, String from) {
                done.add(result);
            }

            @Override
            public void onFailure(String message, String url) {
            }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (done.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void webViewCanBeCreated() {
        assertTrue(MBWebViewChecker.canCreateWebView(context));
    }

    @Test
    public void showsLiveBitmapAndNotRecycledOne() {
        ATImageView view = new ATImageView(context);
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        view.setImageBitmap(bitmap);
        assertSame(bitmap, shown(view));

        Bitmap recycled = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        recycled.recycle();
        view.setImageBitmap(recycled);
        assertNull(shown(view));
    }

    /** Shows a bitmap from the path, recycles it, draws the view and waits for the reload. */
    private Bitmap drawRecycled(ATImageView view, String path) throws InterruptedException {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        view.setImageBitmap(bitmap);
        view.setImageUrl(baseUrl + path);
        bitmap.recycle();
        view.draw(new Canvas());
        awaitEarlierLoads();
        return bitmap;
    }

    @Test
    public void drawingRecycledBitmapReloadsItFromUrl() throws InterruptedException {
        ATImageView view = new ATImageView(context);
        Bitmap bitmap = drawRecycled(view, "/ad.png");
        Bitmap reloaded = shown(view);
        assertNotSame(bitmap, reloaded);
        assertFalse(reloaded.isRecycled());
        assertEquals(3, reloaded.getWidth());
    }

    @Test
    public void failedReloadKeepsWhatTheViewHad() throws InterruptedException {
        ATImageView view = new ATImageView(context);
        Bitmap bitmap = drawRecycled(view, "/missing.png");
        assertSame(bitmap, shown(view));
    }
}
