package app.jobs;

import android.net.Uri;

import app.images.ImageConfig;

/** Fetches images into the image cache ahead of showing them. */
public class PrefetchImagesJob {
    /** Starts fetching the image at uri (null: nothing). */
    public static void prefetch(Uri uri) {
        ImageConfig.prefetch(uri);
    }
}
