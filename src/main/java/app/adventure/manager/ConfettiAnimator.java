package app.adventure.manager;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.github.jinatonic.confetti.CommonConfetti;
import com.github.jinatonic.confetti.ConfettiManager;
import com.soltator.android.R;

/** Confetti raining over a container: longer for a celebration page (mode 1) than after a quiz (mode 2). */
public class ConfettiAnimator {

    public static final int MODE_FLURP = 1;

    /** A confetti manager set up for the container; it starts with animate(). */
    public ConfettiManager createConfetti(Activity activity, ViewGroup container, int mode) {
        int[] colors = {ContextCompat.getColor(activity, R.color.confetti_1), ContextCompat.getColor(activity, R.color.confetti_2),
                ContextCompat.getColor(activity, R.color.confetti_3)};
        return CommonConfetti.rainingConfetti(container, colors).getConfettiManager()
                .setEmissionDuration(mode == MODE_FLURP ? 3000 : 1500);
    }
}
