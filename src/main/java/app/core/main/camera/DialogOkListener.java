package app.core.main.camera;

import android.app.Activity;
import android.content.DialogInterface;

/** OK of an error dialog: closes the screen it was shown on. */
public class DialogOkListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public DialogOkListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
