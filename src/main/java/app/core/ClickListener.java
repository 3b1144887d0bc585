package app.core;

import android.view.View;

/** Base of the app's plain click handlers. */
public abstract class ClickListener implements View.OnClickListener {
}
