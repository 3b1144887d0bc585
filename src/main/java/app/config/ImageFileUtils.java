/*
 * Copies and decodes images through the app's cache directory. copyUriToFile loads an image URI,
 * creates a timestamped JPEG path under the cache subfolder and writes the bitmap there with
 * saveBitmap. decodeSampledBitmap reads a content URI twice: first for its bounds only, then for
 * pixels at a power-of-two sample size. Errors while closing streams are swallowed, and running
 * out of memory during the second decode gives null.
 */
package app.config;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.soltator.android.CoreApplication;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageFileUtils {

    public static File copyUriToFile (Uri imageUri) throws IOException {
        File destinationFile = createCameraFile();
        // Picasso's get() loads synchronously, so this call blocks until the image is fetched and
        // decoded, and load failures surface as IOException.
        Bitmap bitmap = Picasso.get().load(imageUri).get();
        saveBitmap(bitmap, destinationFile);
        return destinationFile;
    }

    public static File createCameraFile() {
        long currentTimeMillis = System.currentTimeMillis();
        ensureCacheDir();
        // The name depends only on the millisecond clock, so two calls within the same millisecond
        // return the same path.
        File imageFile = new File(getCacheDirPath(), "camera_" + currentTimeMillis + ".jpg");
        return imageFile;
    }

    public static String getCacheDirPath() {
        return CoreApplication.instance.getCacheDir() + "/Wines/Large/";
    }

    public static void ensureCacheDir() {
        File file = new File(getCacheDirPath());
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static void saveBitmap(Bitmap bitmap, File destinationFile) throws IOException {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(destinationFile);
            // Encodes as JPEG at quality 85 on a 0 to 100 scale, whatever format the source image
            // had.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
        } finally {
            // Close the stream no matter what happens
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // decodes the image downsampled by a power of two to roughly the requested size
    public static Bitmap decodeSampledBitmap(ContentResolver contentResolver, Uri imagePath,
                                             int reqHeight, int reqWidth) throws FileNotFoundException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        InputStream boundsStream = contentResolver.openInputStream(imagePath);
        try {
            // With inJustDecodeBounds set, decodeStream allocates no pixels and only fills
            // outWidth and outHeight; this stream is then used up, which is why a second one is
            // opened below.
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            closeQuietly(boundsStream);
        }

        // Calculate inSampleSize
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000x3000 image with a 1000x1000 request doubles 1 to 2 to 4 and stops once
        // 4000/4 is no longer above 1000, so it decodes at 1000x750; each side ends above roughly
        // half its request.
        if (height > reqHeight || width > reqWidth) {
            while (height / inSampleSize > reqHeight && width / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        String message = "inSampleSize: " + inSampleSize;
        Crashlytics.log(message);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;

        InputStream inputStream = null;
        try {
            inputStream = contentResolver.openInputStream(imagePath);
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (OutOfMemoryError e) {
            Crashlytics.logException(e);
            return null;
        } finally {
            closeQuietly(inputStream);
        }
    }

    private static void closeQuietly(InputStream stream) {
        if (null != stream) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }
}
