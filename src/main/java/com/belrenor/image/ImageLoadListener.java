package com.belrenor.image;

import android.graphics.Bitmap;

public interface ImageLoadListener {
    void onSuccess(Bitmap result, String from);

    void onFailure(String message, String url);
}
