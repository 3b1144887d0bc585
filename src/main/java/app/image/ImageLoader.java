/*
 * Loads bitmaps from file paths on a background thread, downsamples them toward targetSize, rounds
 * their corners, optionally rotates them and keeps them in a path-keyed cache. LoaderThread waits
 * on the monitor of taskQueue.pending, pops requests, caches each result and posts it to the main
 * thread only if the view's tag still equals the request path. Anything that pushes a request must
 * notify on that same stack. The constructor creates loaderThread but does not start it, so
 * start() must be called before requests are served.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import app.network.NetworkUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import soltator.web.app.R;

public class ImageLoader {

    public Context context;

    /**
     * Keyed by the path exactly as queued, before loadBitmap strips any prefix.
     */
    public HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    public TaskQueue taskQueue;
    public LoaderThread loaderThread;

    /**
     * placeholderId is replaced in the constructor, while placeholder stays the bitmap decoded
     * from the default resource.
     */
    public int placeholderId = R.drawable.thumbnail_placeholder;
    public Bitmap placeholder = null;

    /**
     * Downsampling halves the image while both halves stay at least this size. A value above 100
     * also clears the whole cache before each load.
     */
    public int targetSize = 70;

    /**
     * trimCache acts once cacheKeys holds more than this many paths.
     */
    public int cacheLimit = 20;

    public float cornerRadius;

    /**
     * Degrees passed to Matrix.postRotate; 0 skips the rotation step.
     */
    public int rotation = 0;
    /**
     * Insertion order of cached paths, without duplicates, so trimCache removes the oldest first.
     */
    public ArrayList<String> cacheKeys = new ArrayList<String>();

    public static String logTag() {
        return "n";
    }

    /**
     * placeholder is decoded before placeholderId takes aPlaceholder. Failed loads therefore
     * return the default thumbnail bitmap, but a null bitmap in BitmapSetter shows aPlaceholder.
     */
    public ImageLoader(Context aContext, int aPlaceholder) {
        this.context = aContext;
        this.taskQueue = new TaskQueue();
        this.loaderThread = new LoaderThread();
        // Priority 4 sits just below Thread.NORM_PRIORITY (5), so the UI thread is favoured.
        this.loaderThread.setPriority(4);
        this.placeholder = BitmapFactory.decodeResource(context.getResources(), this.placeholderId);
        computeCornerRadius();
        this.placeholderId = aPlaceholder;
        computeCornerRadius();
    }

    public class LoadRequest {
        public String path;
        public ImageView view;
    }

    public class BitmapSetter implements Runnable {

        public Bitmap bitmap;
        public ImageView imageView;

        // Constructor
        public BitmapSetter(Bitmap aBitmap, ImageView aView) {
            this.bitmap = aBitmap;
            this.imageView = aView;
        }

        @Override
        public void run() {
            // Runs on the main looper, the only thread allowed to touch the ImageView.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(placeholderId);
            }
        }
    }

    /**
     * A Stack pops the most recently pushed request first, so the newest views are served before
     * older ones.
     */
    public class TaskQueue {
        public Stack<LoadRequest> pending;

        private TaskQueue() {
            pending = new Stack<LoadRequest>();
        }
    }

    /**
     * The Thread used by the queue.
     */
    public class LoaderThread extends Thread {

        private LoaderThread() {
        }

        @Override
        public void run() {

            try {
                do {
                    // The size check and wait share the stack's monitor, so a push and notify made
                    // under that lock cannot slip in between them.
                    synchronized (taskQueue.pending) {
                        if (taskQueue.pending.size() == 0) {
                            taskQueue.pending.wait();
                        }
                    }

                    // Checked again because wait can return without anything having been pushed.
                    if (taskQueue.pending.size() != 0) {
                        LoadRequest loadReq;
                        synchronized (taskQueue.pending) {
                            loadReq = taskQueue.pending.pop();
                        }

                        if (targetSize > 100) {
                            clearCache();
                        }

                        if (bitmapCache.size() > cacheLimit) {
                            trimCache();
                        }
                        Bitmap bmp = loadBitmap(loadReq.path);
                        // The placeholder returned on failure is cached too, so a broken path
                        // keeps giving the placeholder until it is evicted.
                        bitmapCache.put(loadReq.path, bmp);
                        if (!cacheKeys.contains(loadReq.path)) {
                            cacheKeys.add(loadReq.path);
                        }

                        Object tag = loadReq.view.getTag();

                        // A recycled view may have been rebound to another path while loading; a
                        // stale result is cached but not shown.
                        if (tag != null && tag.equals(loadReq.path)) {
                            BitmapSetter bsr = new BitmapSetter(bmp, loadReq.view);
                            Handler mainHandler = new Handler(loadReq.view.getContext().getMainLooper());
                            mainHandler.post(bsr);
                        }
                    }
                } while (!Thread.interrupted());
            } catch (InterruptedException e) {
                // An interrupt during wait lands here and ends the thread; an interrupt between
                // requests ends it through the loop condition.
                Log.e(logTag(), "InterruptedException: " + e);
            }
        }
    }

    /**
     * Returns a rounded, possibly rotated bitmap, or placeholder when the file is missing,
     * decoding fails or memory runs out.
     */
    public final Bitmap loadBitmap(String loadThisString) {

        FileInputStream stream = null;
        Bitmap b = null;

        try {
            // A path starting with "fi" loses its first six characters before the file is opened.
            if (loadThisString.startsWith("fi")) {
                loadThisString = loadThisString.substring(6);
            }
            stream = new FileInputStream(loadThisString);

            int sampleSize = 1;

            // Sets the desired bitmap sizes
            int IMAGE_MAX_SIZE = targetSize;

            /** ----------------- Load image size without loading the bitmap ------------ */

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            // The first pass only fills outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);

            int width_tmp = options.outWidth;
            int height_tmp = options.outHeight;
            while (true) {
                // Example with targetSize 70: a 1000x800 image halves to 500x400, 250x200 and
                // 125x100, and stops because 62 is below 70, giving sampleSize 8 and about
                // 125x100.
                if (width_tmp / 2 < IMAGE_MAX_SIZE || height_tmp / 2 < IMAGE_MAX_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                sampleSize *= 2;
            }

            /** ----------------- Decode Bitmap for realz --------------------- */

            try {
                options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                // The bounds pass consumed the stream, so the file is reopened for the real
                // decode.
                stream.close();
                stream = new FileInputStream(loadThisString);
                b = BitmapFactory.decodeStream(stream, null, options);
            } catch (Exception err) {
                Log.e("h.o.e.n", "Exception: ", err);
                b = null;
            }

        } catch (FileNotFoundException e) {
            Log.e("h.o.e.n", "Exception: ", e);
            b = null;
        } catch (OutOfMemoryError err) {
            Log.e("h.o.e.n", "OutOfMemoryError: " + err);
            b = null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.e("h.o.e.n", "IOException: " + e);
                }
            }
        }

        if (b != null) {
            // Passing the bitmap's own size with CENTER leaves scale 1 and offset 0, so only
            // cornerRadius is applied; a null result falls through to placeholder.
            b = BitmapScaler.scaleBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), (int) cornerRadius, ImageView.ScaleType.CENTER);
        }

        // ROTATE
        if (rotation != 0 && b != null) {
            int imageHeight = b.getHeight();
            int imageWidth = b.getWidth();
            // Rotating about the origin changes the output bounds, e.g. 90 degrees turns 125x100
            // into 100x125.
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(b, imageWidth, imageHeight, true);
            // createa matrix for the manipulation
            Matrix matrix = new Matrix();

            if (rotation != 0) {
                // rotate the Bitmap
                matrix.postRotate(rotation);
            }

            // recreate the new Bitmap
            Bitmap rotatedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, imageWidth, imageHeight, matrix, true);
            // recycle the source bitmap, this will be no longer used.
            b.recycle();
            b = rotatedBitmap;
        }


        if (b != null) {
            return b;
        } else {
            // placeholder is shared and never recycled by the cache methods, so it is safe to hand
            // out repeatedly.
            return placeholder;
        }
    }

    /**
     * Removes 10 items from cache, in the first come first serve manner.
     */
    public final void trimCache() {
        ArrayList<String> deletedKeys = new ArrayList<String>();

        if (bitmapCache != null) {
            synchronized (bitmapCache) {
                // Evicts the first ten keys once there are more than cacheLimit; with the default
                // 20, the 21st entry triggers it. Keys are collected first and removed after the
                // loop so the indices read stay stable.
                if (cacheKeys != null && cacheKeys.size() > cacheLimit) {
                    for (int i = 0; i < 10; i++) {
                        String key = cacheKeys.get(i);
                        deletedKeys.add(key);
                        if (bitmapCache.get(key) != null) {
                            if (bitmapCache.get(key) != placeholder) {
                                bitmapCache.get(key).recycle();
                            }
                            bitmapCache.remove(key);
                        }
                    }
                }

                for (String key : deletedKeys) {
                    cacheKeys.remove(key);
                }
            }
        }
    }

    /**
     * Call only when no view or cache entry still uses placeholder. Errors, including a null
     * placeholder, are logged rather than thrown.
     */
    public void recyclePlaceholder() {
        try {
            placeholder.recycle();
        } catch (Exception err) {
            Log.e("n", "Exception: ", err);
        }
    }

    public final void computeCornerRadius() {
        float convertedRadius = 0;

        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        int density = displaymetrics.densityDpi;
        // Low, medium and 240 dpi take 5, while 320 and 480 take 2. Any other density leaves the
        // radius 0, so corners stay square.
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                convertedRadius = NetworkUtils.dpToPx(context, 5);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                convertedRadius = NetworkUtils.dpToPx(context, 5);
                break;
            case 240:
                convertedRadius = NetworkUtils.dpToPx(context, 5);
                break;
            case 320:
                convertedRadius = NetworkUtils.dpToPx(context, 2);
                break;
            case 480:
                convertedRadius = NetworkUtils.dpToPx(context, 2);
        }
        // The dpToPx result is multiplied again by the density scale before use as the pixel
        // radius.
        cornerRadius = convertedRadius * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Every cached bitmap except the shared placeholder is recycled before the map is emptied, and
     * a recycled bitmap can no longer be drawn by views still holding it.
     */
    public void clearCache() {
        for (Map.Entry<String, Bitmap> entry : bitmapCache.entrySet()) {
            Bitmap bitmap = entry.getValue();
            if (bitmap != placeholder) {
                bitmap.recycle();
            }
        }

        bitmapCache.clear();
        cacheKeys.clear();
    }
}
