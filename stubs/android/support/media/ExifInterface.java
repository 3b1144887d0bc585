package android.support.media;

import java.io.IOException;

/**
 * Stand-in for the support library's ExifInterface (served only outside Maven Central), through
 * which Picasso reads the orientation of an image file: the tags are read by the platform's
 * ExifInterface.
 */
public class ExifInterface {

    private final android.media.ExifInterface exif;

    public ExifInterface(String filename) throws IOException {
        exif = new android.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
