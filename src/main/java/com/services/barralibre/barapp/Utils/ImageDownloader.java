/*
 * Downloads an image into memory, decodes it scaled down by a power of two near the requested
 * size, optionally crops it to a circle, and sets it on an ImageView on the main thread. The
 * shared instance comes from getInstace, while the resource decoder and helpers are static. The
 * view's tag holds the URL of its latest request and guards against results arriving out of order.
 */
package com.services.barralibre.barapp.Utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads images by URL into ImageViews off the main thread, decoded at about the size asked for.
 */
public class ImageDownloader {

    private static ImageDownloader instance;

    /**
     * Synchronized so that two first calls at the same time still create a single instance.
     */
    public static synchronized ImageDownloader getInstace() {
        if (instance == null) {
            instance = new ImageDownloader();
        }
        return instance;
    }

    /**
     * round = true crops the image to a circle (the avatar). The view is tagged with the URL, so a
     * recycled row that was given another URL meanwhile keeps its newer image.
     */
    public void downloadImage(final String url, final ImageView target, final boolean round, final int reqWidth, final int reqHeight) {
        target.setTag(url);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // The whole download is buffered because the bytes are decoded twice, once for
                    // bounds and once for pixels, and a network stream cannot be read again.
                    InputStream in = new URL(url).openStream();
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int read;
                    while ((read = in.read(chunk)) != -1) {
                        buffer.write(chunk, 0, read);
                    }
                    in.close();
                    byte[] data = buffer.toByteArray();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only pass fills outWidth and outHeight without allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    // A null bitmap, from bytes that are not an image, skips the crop and later
                    // leaves the view unchanged.
                    return round && bitmap != null ? circle(bitmap) : bitmap;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && url.equals(target.getTag())) {
                    target.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns null when resId is 0 (a drawable name that getIdentifier did not find).
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        if (resId == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    // Largest power of two that keeps both sides at least as big as requested.
    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample = 1;
        // Example: a 1000x800 image asked at 200x200 doubles to 2 (500x400) and 4 (250x200), then
        // stops because 125 is under 200, so it decodes at about 250x200.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap circle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader draws from the source's top-left, so a 300x200 image gives a 200x200 circle
        // cut from its left part; outside the circle stays transparent.
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
