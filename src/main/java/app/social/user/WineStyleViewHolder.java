/*
 * Holds a wine-style row's views; bind fills only the level caption, turning the style's level id
 * into a description string and hiding the caption when no text results.
 */
package app.social.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;
import com.android.vivino.views.ExplorerProgress;

import soltator.web.app.R;

public class WineStyleViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout relatedStyleLayout;
    public View ratingStarView;
    public ExplorerProgress progressView;
    public TextView levelView, nameView, averageRatingView, yourAverageRatingView;

    public WineStyleViewHolder(View itemView) {
        super(itemView);
        relatedStyleLayout = itemView.findViewById(R.id.llForRelatedStyle);
        levelView = (TextView) itemView.findViewById(R.id.level);
        nameView = (TextView) itemView.findViewById(R.id.name);
        ratingStarView = itemView.findViewById(R.id.average_rating_star);
        averageRatingView = (TextView) itemView.findViewById(R.id.average_rating);
        yourAverageRatingView = itemView.findViewById(R.id.txtYourAverageRatingForRelatedStyle);
        progressView = (ExplorerProgress) itemView.findViewById(R.id.progressIndicatorForRelatedStyle);
    }

    /**
     * Ids 1 to 4 map to the explorer, enthusiast, expert and ambassador descriptions; a null id or
     * any other value leaves the text empty. Example: id 3 shows the expert description, id 5
     * leaves the caption hidden.
     */
    public void bind(UserWineStyle level) {
        // Hidden and cleared first so a recycled row doesn't keep an earlier style's caption.
        levelView.setVisibility(View.GONE);
        levelView.setText("");
        if (level.getLevel_id() != null) {
            if (level.getLevel_id() == 1) {
                levelView.setText(R.string.wine_style_level_explorer_description);
            } else if (level.getLevel_id() == 2) {
                levelView.setText(R.string.wine_style_level_enthusiast_description);
            } else if (level.getLevel_id() == 3) {
                levelView.setText(R.string.wine_style_level_expert_description);
            } else if (level.getLevel_id() == 4) {
                levelView.setText(R.string.wine_style_level_ambassador_description);
            }
        }

        // Visibility follows the resulting text, so the caption appears only when one of the four
        // ids matched.
        if (!TextUtils.isEmpty(levelView.getText())) {
            levelView.setVisibility(View.VISIBLE);
        }
    }
}
