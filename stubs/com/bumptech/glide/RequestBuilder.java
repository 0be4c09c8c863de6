// Stand-in for Glide's RequestBuilder (not served without androidx): sets a resource, a decoded file, or a URL fetched in the background, on an ImageView.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sets a non-zero resource or a decoded file at once and fetches any other non-blank model as a
 * URL on a new thread, posting the bitmap to the main thread, without Glide's caching, resizing or
 * cancelling.
 */
public final class RequestBuilder {

    private final Object model;

    RequestBuilder(Object model) {
        this.model = model;
    }

    public void into(final ImageView view) {
        if (model instanceof Integer) {
            if ((Integer) model != 0) {
                view.setImageResource((Integer) model);
            }
        } else if (model instanceof File) {
            Bitmap bitmap = BitmapFactory.decodeFile(((File) model).getPath());
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        } else if (model != null && !model.toString().trim().isEmpty()) {
            final String url = model.toString();
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        final Bitmap bitmap;
                        try (InputStream in = connection.getInputStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            connection.disconnect();
                        }
                        if (bitmap != null) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bitmap);
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.w("Glide", "Bild nicht geladen: " + url, e);
                    }
                }
            }).start();
        }
    }
}
