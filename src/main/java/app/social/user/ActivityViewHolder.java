/*
 * Caches one activity row's image, user-type icon, message and creation-time views so a
 * RecyclerView adapter can rebind them without repeated lookups.
 */
package app.social.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;

public class ActivityViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;
    public final ImageView userTypeView;
    public final TextView messageView;
    public final TextView createdView;

    /**
     * Views are found once per holder; the casts assume the row layout uses these widget types for
     * these ids.
     */
    public ActivityViewHolder(View itemView) {
        super(itemView);

        this.imageView = (ImageView) itemView.findViewById(R.id.image);
        this.userTypeView = (ImageView) itemView.findViewById(soltator.web.app.R.id.user_type);
        this.messageView = (TextView) itemView.findViewById(R.id.message);
        this.createdView = (TextView) itemView.findViewById(soltator.web.app.R.id.created);

        itemView.findViewById(soltator.web.app.R.id.separator);
    }
}
