// Stands in for the pocket SDK's com.zh.pocket.base.imageloader.ImageLoaderHelper.
package com.zh.pocket.base.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads an image URL into an ImageView: fetched and decoded off the main thread, set on the main
 * looper only if the view still shows that URL (its tag). A failure leaves the view as it is.
 */
public class ImageLoaderHelper {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "image-loader");
            t.setDaemon(true);
            return t;
        }
    });

    public static void display(Context c, final ImageView v, final String url) {
        if (TextUtils.isEmpty(url)) {
            v.setTag(null);
            v.setImageDrawable(null);
            return;
        }
        v.setTag(url);
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return;
                }
                if (bitmap == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(v.getTag())) {
                            v.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
