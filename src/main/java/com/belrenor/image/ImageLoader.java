package com.belrenor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads images off the main thread and reports each result on the main thread.
 */
public class ImageLoader {
    private static volatile ImageLoader instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler;

    private ImageLoader(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(context);
                }
            }
        }
        return instance;
    }

    public void load(final String url, final ImageLoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            mainHandler.post(() -> listener.onFailure("image url is empty", url));
            return;
        }
        executor.execute(() -> {
            Bitmap bitmap;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                mainHandler.post(() -> listener.onFailure("image read failed: " + e.getMessage(), url));
                return;
            }
            if (bitmap == null) {
                mainHandler.post(() -> listener.onFailure("image decode failed", url));
            } else {
                mainHandler.post(() -> listener.onSuccess(bitmap, url));
            }
        });
    }
}
