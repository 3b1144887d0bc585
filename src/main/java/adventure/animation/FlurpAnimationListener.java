package adventure.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.github.jinatonic.confetti.ConfettiManager;

import soltator.com.wine_adventure.activities.FlurpActivity;

/** Starts the confetti once the celebration page has scrolled in, while the screen is still open. */
public class FlurpAnimationListener extends AnimatorListenerAdapter {

    public final FlurpActivity activity;
    public final ConfettiManager confetti;

    public FlurpAnimationListener(FlurpActivity activity, ConfettiManager confetti) {
        this.activity = activity;
        this.confetti = confetti;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!activity.isFinishing()) {
            confetti.animate();
        }
    }
}
