package app.core.main.ui.events;

import android.content.Intent;
import android.os.Bundle;

/** Asks the scan screen to go on to the preview of an unmatched label (intent and transition options). */
public class PreviewTransitionEvent {
    public final Intent intent;
    public final Bundle options;

    public PreviewTransitionEvent(Intent intent, Bundle options) {
        this.intent = intent;
        this.options = options;
    }
}
