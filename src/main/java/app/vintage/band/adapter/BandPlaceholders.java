package app.vintage.band.adapter;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.soltator.android.CoreApplication;
import com.soltator.android.R;

/** Images band cards show while theirs load or when a wine has none. */
public class BandPlaceholders {

    /** The empty bottle (drawable bottle_placeholder). */
    public static Drawable emptyBottle() {
        return ContextCompat.getDrawable(CoreApplication.instance, R.drawable.bottle_placeholder);
    }
}
