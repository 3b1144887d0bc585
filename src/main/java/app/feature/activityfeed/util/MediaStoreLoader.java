package app.feature.activityfeed.util;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the file paths of the device's images, newest first, off the main thread; the caller
 * gets the List in onPostExecute.
 */
public abstract class MediaStoreLoader extends AsyncTask<Object, Void, Object> {

    public final Activity activity;

    public MediaStoreLoader(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Object doInBackground(Object... params) {
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }
}
