/*
 * ImageView that keeps the last bitmap it was given and, if that bitmap has been recycled by draw
 * time, fetches the image again from a stored URL through the shared ImageLoader instead of
 * drawing it. setImageUrl supplies the source for that reload. A successful load comes back
 * through setImageBitmap, which replaces the recycled reference.
 */
package com.belrenor.expressad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.belrenor.image.ImageLoadListener;
import com.belrenor.image.ImageLoader;

public class ATImageView extends ImageView {
    private static final String TAG = "at-widget-imageview";
    /**
     * Last bitmap passed to setImageBitmap; onDraw checks it to detect recycling.
     */
    private Bitmap imageBitmap = null;
    private String imageUrl;

    public ATImageView(Context context) {
        super(context);
    }

    public ATImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ATImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void loadImage() {
        if (getContext() != null) {
            // On success the bitmap goes through setImageBitmap; failures are ignored, so the view
            // keeps its current state.
            ImageLoader.getInstance(getContext()).load(imageUrl, new ImageLoadListener() {
                @Override
                public void onSuccess(final Bitmap result, final String from) {
                    setImageBitmap(result);
                }

                @Override
                public void onFailure(String message, String url) {
                }
            });
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            // A recycled bitmap cannot be drawn; reload it from the URL instead
            if (imageBitmap != null && imageBitmap.isRecycled()) {
                loadImage();
            } else {
                super.onDraw(canvas);
            }
        } catch (Throwable th) {
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        imageBitmap = bm;

        if (bm != null) {
            if (!bm.isRecycled()) {
                super.setImageBitmap(bm);
            } else {
                imageBitmap = null;
                super.setImageBitmap(null);
            }
        } else {
            super.setImageBitmap(bm);
        }
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
