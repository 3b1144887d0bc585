package app.core.main.share;

import android.app.Activity;
import android.content.Intent;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;

/**
 * The system share sheet for a scanned wine: sends the title as subject and the text followed by
 * the link.
 */
public class ShareDialog {
    public final Activity activity;
    public UserVintage item;
    public String title, text, link;
    public ShareSource source;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void setItem(UserVintage item) {
        this.item = item;
    }

    public void show() {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, link == null ? text : text + " " + link);
        activity.startActivity(Intent.createChooser(send, title));
    }
}
