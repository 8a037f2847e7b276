/*
 * Saves a remote image into the device's shared image collection without blocking the caller,
 * since donwloadImg starts a new thread and returns at once. The thread fetches the bytes with
 * OkHttp, inserts a MediaStore image row and writes the bytes through the returned Uri. It then
 * posts a toast to the main looper saying whether the save worked. An unsuccessful reply, a
 * missing body, a null Uri or any exception all end in the failure toast.
 */
package com.brirono.idphoto.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an image off the main thread into the phone's gallery (Pictures/IDPhoto) and toasts
 * the outcome on the main thread.
 */
public class DonwloadSaveImg {

    public static void donwloadImg(final Context context, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    // execute() blocks, which is acceptable only because this runs on the worker
                    // thread; a fresh client is built for every call.
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                    if (response.isSuccessful() && response.body() != null) {
                        byte[] bytes = response.body().bytes();
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, "idphoto_" + System.currentTimeMillis() + ".jpg");
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/IDPhoto");
                        }
                        ContentResolver resolver = context.getContentResolver();
                        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        if (uri != null) {
                            // try-with-resources closes the stream before ok is set, so a failed
                            // write or close leaves ok false and the failure toast is shown.
                            try (OutputStream out = resolver.openOutputStream(uri)) {
                                out.write(bytes);
                            }
                            ok = true;
                        }
                    }
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The anonymous Runnable can capture only an effectively final local, and ok is
                // reassigned above, hence the copy.
                final boolean success = ok;
                // Toasts need a looper thread, so the result is posted to the main looper instead
                // of shown from the worker.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, success ? "图片已保存到相册" : "图片保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
