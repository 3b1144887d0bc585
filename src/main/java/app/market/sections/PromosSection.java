package app.market.sections;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltator.android.R;

/** Row of a market wine list headed by a title, a subtitle and a picture (layout market_promos). */
public class PromosSection {

    public static class PromosViewHolder extends RecyclerView.ViewHolder {
        /** The wine list; {@link #recyclerView} is the same view. */
        public final RecyclerView list;
        public final RecyclerView recyclerView;
        public final TextView title;
        public final TextView subtitle;
        public final ImageView image;

        public PromosViewHolder(View itemView) {
            super(itemView);
            list = itemView.findViewById(R.id.list);
            recyclerView = list;
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            image = itemView.findViewById(R.id.image);
        }
    }
}
