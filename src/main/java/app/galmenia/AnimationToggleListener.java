/*
 * Disables the holder's toggle button and shows its edit label while an animation runs. When the
 * animation ends, it re-enables the button and removes the label from the layout if it faded to
 * zero alpha.
 */
package app.galmenia;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class AnimationToggleListener extends AnimatorListenerAdapter {

	public final GalmeNiaViewHolder holder;

	public AnimationToggleListener(AnimationHost animationHost, GalmeNiaViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		holder.toggleButton.setClickable(true);
		if (holder.editLabel.getAlpha() == 0) {
			holder.editLabel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationStart(Animator animation) {
		super.onAnimationStart(animation);
		holder.toggleButton.setClickable(false);
		holder.editLabel.setVisibility(View.VISIBLE);
	}
}
