package app.config;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.soltator.android.CoreApplication;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

/** The image copy ScanLabelImageJob rests on (a linked label image becomes a JPEG in the app's cache). */
@RunWith(RobolectricTestRunner.class)
public class ImageFileUtilsTest {

    @Test
    public void linkedImageIsCopiedAsAJpegOfTheSameSizeIntoTheCache() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        File source = new File(CoreApplication.instance.getFilesDir(), "label.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Picasso refuses a blocking load on the main thread, as the job runs it on its own.
        AtomicReference<Object> copied = new AtomicReference<>();
        Thread copy = new Thread(() -> {
            try {
                copied.set(ImageFileUtils.copyUriToFile(Uri.fromFile(source)));
            } catch (Exception e) {
                copied.set(e);
            }
        });
        copy.start();
        copy.join(15000);
        File file = (File) copied.get();
        assertEquals(new File(CoreApplication.instance.getCacheDir(), "Wines/Large").getPath(), file.getParent());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        byte[] head = new byte[2];
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            in.read(head);
        }
        // A JPEG starts with the SOI marker FF D8.
        assertEquals(0xFFD8, ((head[0] & 0xFF) << 8) | (head[1] & 0xFF));
        assertEquals(8, bounds.outWidth);
        assertEquals(6, bounds.outHeight);
    }
}
