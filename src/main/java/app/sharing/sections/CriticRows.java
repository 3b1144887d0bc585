/*
 * Binds one tab row per item of a mixed list: a critic review shows its critic and score through
 * the critic_score string, and an award shows its name.
 */
package app.sharing.sections;

import android.widget.TextView;

import com.android.soltator.databasemanager.vivinomodels.Award;
import com.android.soltator.databasemanager.vivinomodels.WineCriticReview;

import soltator.web.app.R;

/** Critic reviews (critic and score) and awards (name), one row each. */
public class CriticRows extends SectionRows<Object> {

    @Override
    public void bind(TextView row, int position) {
        Object item = items.get(position);
        if (item instanceof WineCriticReview) {
            WineCriticReview review = (WineCriticReview) item;
            row.setText(row.getContext().getString(R.string.critic_score, review.getCritic_name(), review.getScore()));
        } else {
            // Items must be critic reviews or awards; anything else fails this cast.
            row.setText(((Award) item).getName());
        }
    }
}
