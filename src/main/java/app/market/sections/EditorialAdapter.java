/*
 * Market band that shows one editorial article. load2 fetches the article, keeps it in the
 * editorial field and reports success or error; onCreateViewHolder then fills a freshly inflated
 * card from it. All content is written when the holder is created, not when it is bound, so load2
 * must have produced an article before the card is created, or the texts keep their layout
 * defaults. Tapping the card or its action button opens the article screen with a shared-element
 * transition and logs an analytics event.
 */
package app.market.sections;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.models.Band;
import com.soltator.android.models.MarketEditorial;

import androidx.core.util.Pair;

import app.analytics.MarketEvent;
import app.network.NetworkUtils;
import app.common.ErrorParser;
import app.images.ImageConfig;
import app.shoppingcart.BandCallback;

import java.io.IOException;
import java.io.Serializable;

/**
 * Adapter for editorial article.
 */
public class EditorialAdapter extends AbstractBand {
    /**
     * The activity is kept in the inherited field because openArticle needs it both to start the
     * article screen and to build the transition.
     */
    public EditorialAdapter(h.x.a.a adapter, FragmentActivity activity) {
        super(adapter);
        this.activity = activity;
    }

    /**
     * Null until a fetch in load2 returns an article; onCreateViewHolder and openArticle both read
     * it.
     */
    public MarketEditorial editorial;

    public class EditorialViewHolder extends RecyclerView.ViewHolder {
        public final TextView intro, header, pitch, actionButton;
        public final ImageView topImage;
        public final View topViewContainer, clickCapture;

        public EditorialViewHolder(View itemView) {
            super(itemView);
            intro = itemView.findViewById(R.id.intro);
            header = itemView.findViewById(R.id.header);
            pitch = itemView.findViewById(R.id.pitch);
            actionButton = itemView.findViewById(R.id.action_button);
            topImage = itemView.findViewById(R.id.top_image);
            topViewContainer = itemView.findViewById(R.id.top_view_container);
            clickCapture = itemView.findViewById(R.id.click_capture);
        }
    }

    /**
     * Only casts the holder and rebinds nothing, because the card's content is set once in
     * onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EditorialViewHolder vh = (EditorialViewHolder) holder;
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        EditorialViewHolder viewHolder = new EditorialViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.market_editorial_article, parent, false));

        if (editorial != null) {
            // Empty or null fields are skipped, so those views keep the text from the layout
            // instead of going blank.
            if (!TextUtils.isEmpty(editorial.intro)) {
                ErrorParser.setText(viewHolder.intro, editorial.intro);
            }
            if (!TextUtils.isEmpty(editorial.headline)) {
                ErrorParser.setText(viewHolder.header, editorial.headline);
            }
            if (!TextUtils.isEmpty(editorial.pitch)) {
                ErrorParser.setText(viewHolder.pitch, editorial.pitch);
            }
            if (!TextUtils.isEmpty(editorial.action_button)) {
                ErrorParser.setText(viewHolder.actionButton, editorial.action_button);
            }
            // The click overlay and the action button lead to the same transition and the same
            // analytics event.
            viewHolder.clickCapture.setOnClickListener(view -> {
                openArticle(viewHolder.topViewContainer, viewHolder.pitch);
            });
            viewHolder.actionButton.setOnClickListener(view -> {
                openArticle(viewHolder.topViewContainer, viewHolder.pitch);
            });

            ImageConfig.load(editorial.image.low_res, editorial.image.hi_res, viewHolder.topImage, NeverFinishing.instance);
        }
        return viewHolder;
    }

    /**
     * Targets the article activity by class name inside this app's package and passes the whole
     * editorial as an extra.
     */
    public final void openArticle(View topViewContainer, TextView pitch) {
        Intent intent = new Intent();
        intent.setClassName(CoreApplication.instance.getPackageName(), "com.android.vivino.activities.EditorialArticleActivity");
        intent.putExtra("editorial article", editorial);

        // Each view is paired with a transition name, which the article screen's views must share
        // for the shared-element animation to match them.
        Pair p1 = new Pair<>(topViewContainer, "top_view_container");
        Pair p2 = new Pair<>(pitch, "pitch");
        androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p1, p2);

        this.activity.startActivity(intent, options.toBundle());

        // Logged after the activity has been asked to start, with the article id and the action
        // taken.
        CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND, new Serializable[]{
                "Band type", "Today-editorial", "Article ID", editorial.id, "Action", "Open article"});
    }

    @Override
    public synchronized void load2(BandCallback callback) throws IOException {
        // Resets the cancel flag and stores the callback before the fetch starts, because the
        // result arrives later in the lambda below.
        canceled = false;
        this.callback = callback;
        NetworkUtils.fetchEditorial(editorial -> {
            // A null article means there is nothing to show, so the band reports an error and any
            // earlier editorial stays in the field.
            if (editorial != null) {
                this.editorial = editorial;

                CoreApplication.instance.onTaskEvent(MarketEvent.AnalyticsEvent.MARKET_SHOW_BAND, new Serializable[]{
                        "Band type", "Today-editorial", "Article ID", this.editorial.id});
                showSuccess();
            } else {
                showError();
            }
        }, null);
    }

    public static boolean shouldShowHeader() {
        return false;
    }
}
