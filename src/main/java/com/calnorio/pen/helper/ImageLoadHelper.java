/*
 * Decodes a bitmap from a file path or from a content, file or android.resource URI on a new
 * background thread. The result is delivered through a handler on the main looper. decode picks
 * the source from the URI scheme, and loadBitmap turns every outcome into one main-thread
 * callback. When decoding fails and no failure callback was given, no callback runs.
 */
package com.calnorio.pen.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 图片加载：文件路径或 file:/content: 地址，后台解码，主线程回调
 */
public class ImageLoadHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void loadBitmap(final Context context, final String pathOrUri, final BitmapSuccessCallback success,
                                  final ImageFailedCallback failed) {
        // The worker thread captures the application context rather than the context passed in.
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    bitmap = decode(app, pathOrUri);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                // BitmapFactory returns null rather than throwing for data it cannot decode, so
                // that case gets its own exception and still reaches the failure callback.
                final Exception failure = result == null && error == null
                        ? new IllegalArgumentException("Cannot decode " + pathOrUri) : error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            success.onSuccess(result);
                        } else if (failed != null) {
                            failed.onFailed(failure);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap decode(Context context, String pathOrUri) throws Exception {
        Uri uri = Uri.parse(pathOrUri);
        String scheme = uri.getScheme();
        // These schemes are read through the ContentResolver; anything else, including a plain
        // absolute path, which parses with no scheme, is decoded as a file path.
        if ("content".equals(scheme) || "file".equals(scheme) || "android.resource".equals(scheme)) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException(pathOrUri);
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The stream is closed even when decoding throws.
                in.close();
            }
        }
        return BitmapFactory.decodeFile(pathOrUri);
    }

    public interface BitmapSuccessCallback {
        void onSuccess(Bitmap bitmap);
    }

    public interface ImageFailedCallback {
        void onFailed(Exception e);
    }
}
