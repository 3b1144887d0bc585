package app.core.main.ui.events;

import android.app.Activity;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;

/** Asks for the share sheet of a scanned wine, shown over activity. */
public class ShareEvent {
    public final Activity activity;
    public final UserVintage item;
    public final String title, text, link;

    public ShareEvent(Activity activity, UserVintage item, String title, String text, String link) {
        this.activity = activity;
        this.item = item;
        this.title = title;
        this.text = text;
        this.link = link;
    }
}
