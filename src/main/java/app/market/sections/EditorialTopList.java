/*
 * Shows a horizontal band of editorial top lists, one row per list returned by the top-lists
 * endpoint for the user's saved country and state. load2 fetches the lists on the calling thread
 * and shows success only when at least one list came back. bindViewHolder fills each row with its
 * title, description and image, and logs one impression per row. It fills the row's inner wine
 * list from the static toplistCache or, on a miss, through an asynchronous request. The
 * touch-tracking fields (lastTouchX, dragged) and the saved scroll positions belong to the band,
 * so every row shares them.
 */
package app.market.sections;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.core.adapters.BandAdapterBase;
import app.api.ApiProvider;
import app.location.FeedSource;
import app.location.VintageHelper;
import com.squareup.picasso.Picasso;
import app.analytics.MarketEvent.AnalyticsEvent;
import app.shoppingcart.BandCallback;
import app.vintage.band.adapter.EditorialVintageAdapter;

import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.restmanager.jsonModels.TopListItem;
import com.android.vivino.restmanager.vivinomodels.TopListBackend;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.squareup.picasso.RequestCreator;
import com.soltator.android.models.Band;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.essentials.ObjectCache;

import retrofit2.Response;

public class EditorialTopList extends AbstractBand {


    /**
     * Static, so every instance shares it: up to 500 item lists keyed by top-list id, held by
     * strong references and expiring one day (86,400,000 ms) after insertion.
     */
    public static ObjectCache<Long, List<TopListItem>> toplistCache = new ObjectCache<>(ObjectCache.ReferenceType.STRONG, 500, TimeUnit.DAYS.toMillis(1));

    /**
     * Top lists in row order; visibleCount reports its size and bindViewHolder indexes it by
     * adapter position.
     */
    public List<TopListBackend> backends = new ArrayList<>();
    /**
     * Indexed by row position; bindViewHolder sets an entry right after tracking that row's
     * impression.
     */
    public boolean[] impressionLogged;
    public int lastTouchX;
    public DialogFragment[] scrollStates;
    /**
     * Pixel distance a move must exceed between two touch events before the gesture counts as a
     * drag and the read-more tap is suppressed.
     */
    public int touchSlop = 5;
    public boolean dragged;
    /**
     * Maps a row position to an item position inside that row's wine list; bindViewHolder restores
     * it when present.
     */
    public Map<Integer, Integer> scrollPositions = new HashMap<>();
    public int pendingScroll = 0;

    public EditorialTopList(h.x.a.a processor, FragmentActivity activity, FragmentManager session) {
        super(processor);
        this.activity = activity;
        this.session = session;
    }

    @Override
    public BandAdapterBase createAdapter() {
        return new EditorialVintageAdapter(activity);
    }

    @Override
    public int visibleCount() {
        return backends.size();
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public synchronized void load2(BandCallback callback) throws IOException {
        canceled = false;
        this.callback = callback;
        // Uses the saved country (default "us") and state (default null); execute() blocks the
        // calling thread until a response arrives or an IOException is thrown.
        Response response = ApiProvider.getInstance().getApi().getTopLists(CoreApplication.getCurrentUserId(),
                "editorial", ApiProvider.getInstance().getPreferences().getString("pref_key_country", "us"), ApiProvider.getInstance().getPreferences().getString("pref_key_state", null),
                false)
                .execute();

        if (response.isSuccessful()) {
            List<TopListBackend> loaded = (List<TopListBackend>) response.body();
            // One flag and one scroll state per toplist, resized on every load. Impressions are
            // therefore logged once per toplist per load. The shown rows change in show2.
            loadedRows = () -> {
                backends = loaded;
                impressionLogged = new boolean[backends.size()];
                scrollStates = new DialogFragment[backends.size()];
            };
            String message = "Number of toplists: " + loaded.size();
            // An empty body is handled like a failed request: both paths show the error state.
            if (loaded.size() > 0) {
                showSuccess();
            } else {
                showError();
            }
        } else {
            showError();
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new EditorialViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.market_editorial_top_list, parent, false));
    }

    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        EditorialViewHolder itemViewHolder = (EditorialViewHolder) holder;

        // Nothing is bound until lists are loaded, so a row bound earlier is left as inflated or
        // as last bound.
        if (!backends.isEmpty()) {
            final TopListBackend toplist = backends.get(position);
            // Tracking is skipped while the flag array is not yet allocated, and the flag is set
            // right after tracking so a rebind of the same row does not log again.
            if (impressionLogged != null && !impressionLogged[position]) {
                Serializable[] properties = {"Band type", "Editorial",
                        "Name", toplist.getName(),
                        "Position of the band", position()};
                CoreApplication.analytics.track(AnalyticsEvent.MARKET_SHOW_BAND, properties);

                impressionLogged[position] = true;
            }

            itemViewHolder.titleView.setText(toplist.getName());
            // The lambda captures this row's toplist, so each bind installs a listener that opens
            // the top-list screen for the current list's id.
            itemViewHolder.titleView.setOnClickListener(v -> activity.startActivity(app.toplist.TopListActivity.intent(activity, toplist.getId())));
            itemViewHolder.descriptionView.setText(toplist.getDescription());

            // The image loads only when a variation URI is found; fit() makes Picasso wait for the
            // ImageView's laid-out size and scale the image to it.
            if (VintageHelper.getVariationUri(toplist.image.variations) != null) {
                RequestCreator request = Picasso.get()
                        .load(VintageHelper.getVariationUri(toplist.image.variations));
                request.fit();
                request.into(itemViewHolder.imageView, null);
            }

            // Tells taps from drags on the inner wine list. Example with touchSlop 5: down at
            // x=100 and a move to x=103 leave dragged false; a next move to x=110 differs by 7
            // from the last x and sets it. On up or pointer-up with no drag, a touch whose x is
            // less than the read-more button's width is forwarded as a click on that button.
            // dragged is then reset for the next gesture.
            itemViewHolder.winesList.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    switch (action) {
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_OUTSIDE:
                        if (Math.abs(lastTouchX - (int) event.getX()) > touchSlop) {
                            dragged = true;
                        }
                        lastTouchX = (int) event.getX();
                        break;
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        lastTouchX = (int) event.getX();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        if (!dragged && event.getX() < itemViewHolder.readMoreButton.getWidth()) {
                            itemViewHolder.readMoreButton.performClick();
                        }
                        dragged = false;
                        break;
                    default:
                        break;
                    }
                    // Return false indicates that we don't want to eat this
                    // touch event, we just want to see what is going on and act
                    // accordingly.
                    return false;
                }
            });

            itemViewHolder.readMoreButton.setOnClickListener(new BandReadMoreListener(this, toplist, position));

            // A recycled holder keeps listeners from earlier binds, so they are removed before the
            // listener for this position is added.
            itemViewHolder.winesList.clearOnScrollListeners();
            itemViewHolder.winesList.addOnScrollListener(new BandScrollListener(this, itemViewHolder, position));

            // Check if the vintages already are fetched.
            if (toplistCache.containsKey(toplist.getId())) {
                List<TopListItem> topListItems = toplistCache.get(toplist.getId());
                List<Vintage> vintages = new ArrayList<>();
                if (topListItems != null && !topListItems.isEmpty()) {
                    for (TopListItem item : topListItems) {
                        vintages.add(item.getVintage());
                    }
                }

                startBand(vintages, activity, session, AnalyticsEvent.MARKET_ACTION_BAND, FeedSource.MARKET_EDITORIAL);

                loadReviews(adapter, adapter.getVintages());

                itemViewHolder.winesList.setAdapter(adapter);
            } else {
                // Let's fetch the list.
                ApiProvider.getInstance().getApi().getTopList(toplist.getId().toString()).enqueue(new TopListCallback(
                        this, itemViewHolder));
            }

            // Get the scroll position and set it.
            Integer pos = scrollPositions.get(position);
            // Restores the inner scroll position only when one was recorded for this row;
            // scrollToPosition takes effect on the next layout pass.
            if (pos != null) {
                itemViewHolder.winesList.getLayoutManager().scrollToPosition(pos);
            }
        }
    }

    /**
     * Collects the ids of the adapter's vintages and fetches their price availability on a new
     * thread. A null adapter does nothing, and a null vintage list still starts the task with no
     * ids.
     */
    public static void prefetchVintages(final BandAdapterBase adapter, final View targetView) {
        if (adapter != null) {
            List<Long> vintageIds = new ArrayList<>();
            List<Vintage> vintages = adapter.getVintages();
            if (vintages != null) {
                for (Vintage vintage : vintages) {
                    vintageIds.add(vintage.getId());
                }
            }

            new Thread(new PrefetchTask(vintageIds, targetView, adapter)).start();
        }
    }

    public static String getLogTag() {
        return "b0";
    }

    /**
     * Holds the views of one editorial row, looked up once when the row layout is inflated.
     */
    public static class EditorialViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout descriptionGroup;
        public TextView titleView;
        public TextView descriptionView;
        public ImageView imageView;
        public Button readMoreButton;
        public RecyclerView winesList;

        public EditorialViewHolder(View view) {
            super(view);
            this.descriptionGroup = (LinearLayout) view.findViewById(R.id.description_group);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.descriptionView = (TextView) view.findViewById(R.id.description);
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.readMoreButton = (Button) view.findViewById(R.id.read_more);
            this.winesList = (RecyclerView) view.findViewById(R.id.wines);
        }
    }
}
