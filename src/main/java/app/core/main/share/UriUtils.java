package app.core.main.share;

import android.net.Uri;

import java.io.File;

public class UriUtils {

    /** The file Uri of a local path; null for null. */
    public static Uri fromPath(String path) {
        return path == null ? null : Uri.fromFile(new File(path));
    }
}
