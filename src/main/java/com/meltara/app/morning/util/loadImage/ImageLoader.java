package com.meltara.app.morning.util.loadImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.meltara.app.morning.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A small image loader: DisplayImage fetches the picture at a URL on a background thread (kept in a
 * file cache and a memory cache), scales it down to about REQUIRED_SIZE pixels, and sets it on the
 * ImageView on the main thread, unless the view has been given another URL meanwhile.
 */
public class ImageLoader {

    /** Pictures are decoded at the smallest power-of-two step whose sides stay at least this big. */
    public int REQUIRED_SIZE = 150;

    private static final int STUB_ID = R.drawable.icon_book_default;
    private static final int TIMEOUT = 15000;

    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8,
                    Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };

    private static final ExecutorService executor = Executors.newFixedThreadPool(3,
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "loadImage");
                    t.setDaemon(true);
                    return t;
                }
            });

    private final File cacheDir;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> imageViews =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public ImageLoader(Context context) {
        cacheDir = new File(context.getApplicationContext().getCacheDir(), "loadImage");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /** Shows url in imageView, with the placeholder picture while it loads. */
    public void DisplayImage(String url, ImageView imageView) {
        DisplayImage(url, imageView, true);
    }

    /**
     * Shows url in imageView; showStub says whether the placeholder picture is shown while it loads
     * or when there is no URL (false keeps what the view shows).
     */
    public void DisplayImage(final String url, final ImageView imageView, final boolean showStub) {
        if (imageView == null)
            return;
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            imageViews.remove(imageView);
            if (showStub)
                imageView.setImageResource(STUB_ID);
            return;
        }
        final int requiredSize = REQUIRED_SIZE;
        final String key = url + "#" + requiredSize;
        imageViews.put(imageView, key);
        Bitmap cached = memoryCache.get(key);
        if (cached != null && !cached.isRecycled()) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (showStub)
            imageView.setImageResource(STUB_ID);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (imageViewReused(imageView, key))
                    return;
                final Bitmap bitmap = getBitmap(url, requiredSize);
                if (bitmap != null)
                    memoryCache.put(key, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageViewReused(imageView, key))
                            return;
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else if (showStub) {
                            imageView.setImageResource(STUB_ID);
                        }
                    }
                });
            }
        });
    }

    /** Whether the view has been handed another URL since this load started. */
    private boolean imageViewReused(ImageView imageView, String key) {
        String current = imageViews.get(imageView);
        return current == null || !current.equals(key);
    }

    /** The picture from the file cache or, failing that, downloaded into it; null on failure. */
    private Bitmap getBitmap(String url, int requiredSize) {
        File local = localFile(url);
        if (local != null)
            return decodeFile(local, requiredSize);
        File f = new File(cacheDir, String.valueOf(url.hashCode()));
        Bitmap bitmap = decodeFile(f, requiredSize);
        if (bitmap != null)
            return bitmap;
        InputStream is = null;
        OutputStream os = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).setInstanceFollowRedirects(true);
            }
            is = connection.getInputStream();
            File tmp = new File(cacheDir, f.getName() + ".part");
            os = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            os.close();
            os = null;
            if (!tmp.renameTo(f)) {
                return decodeFile(tmp, requiredSize);
            }
            return decodeFile(f, requiredSize);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(is);
            close(os);
        }
    }

    /** A file path or file:// URL as a File, null for other URLs. */
    private static File localFile(String url) {
        if (url.startsWith("file://"))
            return new File(url.substring("file://".length()));
        if (url.startsWith("/"))
            return new File(url);
        return null;
    }

    private static Bitmap decodeFile(File f, int requiredSize) {
        if (!f.exists() || f.length() == 0)
            return null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        int width = o.outWidth;
        int height = o.outHeight;
        int scale = 1;
        if (requiredSize > 0) {
            while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
                width /= 2;
                height /= 2;
                scale *= 2;
            }
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        return BitmapFactory.decodeFile(f.getPath(), o2);
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
