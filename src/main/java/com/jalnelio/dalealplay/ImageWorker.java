/*
 * Fetches each thumbnail on its own new thread, decodes it and posts the bitmap to the main
 * looper. There the bitmap is set only if the view's latest entry in the shared map still names
 * the same URL. The map is written by loadImage and read in the posted runnable, so a recycled
 * view ignores results for URLs it no longer shows.
 */
package com.jalnelio.dalealplay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads thumbnails off the UI thread into the list rows. A recycled row's ImageView only takes
 * the image of the last URL it was asked for.
 */
public class ImageWorker {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let a view that nothing else references drop out of the map.
     */
    private final Map<ImageView, String> pedidos = new WeakHashMap<>();

    public void loadImage(final String url, final ImageView imageView) {
        // Recorded before the empty check, so a recycled view given an empty URL also drops any
        // image still loading for its previous URL.
        pedidos.put(imageView, url);
        if (url == null || url.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Log.e("ImageWorker", "No se pudo abrir " + url, e);
                    return;
                }
                if (bitmap == null) {
                    Log.e("ImageWorker", "No se pudo decodificar " + url);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(pedidos.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }
}
