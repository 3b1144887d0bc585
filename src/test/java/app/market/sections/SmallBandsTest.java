/*
 * Provides the helpers that the other band tests use and checks the simplest bands. Result records
 * which BandCallback method fired. load starts a band and polls the main looper until one callback
 * fires, then shows the band on success. row binds one adapter position into a new view. The tests
 * check that bands add rows only once shown, that the button on the last card posts an IntId on
 * EventBus, and that a cancelled band does not report success.
 */
package app.market.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soltator.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.model.ids.IntId;
import app.shoppingcart.BandCallback;
import app.vintage.band.adapter.StableIdListAdapter;

/** Market rows that need no backend: the date title, the closing "Show me" card, a loading row. */
@RunWith(RobolectricTestRunner.class)
public class SmallBandsTest {
    /**
     * Filled by onEvent only while the test object is registered on the default EventBus.
     */
    final List<Object> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(IntId id) {
        posted.add(id);
    }

    /**
     * Both flags start false. Tests read them after load to see whether the band answered and how.
     */
    static class Result implements BandCallback {
        boolean success;
        boolean error;

        @Override
        public void onSuccess() {
            success = true;
        }

        @Override
        public void onError() {
            error = true;
        }
    }

    /** Loads the band, waits up to 5 s for its answer, and shows it when it loaded. */
    static Result load(BandController band) throws Exception {
        Result result = new Result();
        band.load2(result);
        // Bounded to 100 passes of 50 ms. If neither flag is set in that time, the Result comes
        // back with both false.
        for (int i = 0; i < 100 && !result.success && !result.error; i++) {
            Thread.sleep(50);
            // Idling runs the tasks posted to the main looper, which is where a band can deliver
            // its callback.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // show2 is called only on success, so a band that errored adds no rows.
        if (result.success) {
            band.show2();
        }
        return result;
    }

    static View row(StableIdListAdapter adapter, FragmentActivity activity, int position) {
        FrameLayout parent = new FrameLayout(activity);
        // A throwaway FrameLayout serves as parent. The holder is created for the position's own
        // view type and then bound.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void dateTitleAndShowMeCardLoadAndShowMePostsTheSearchRequest() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StableIdListAdapter adapter = new StableIdListAdapter();
        ShopTitleSection title = new ShopTitleSection(adapter);
        LastCardSection last = new LastCardSection(adapter, activity);
        adapter.addItem(title);
        adapter.addItem(last);
        // Adding bands alone adds no rows: the count stays 0 until each band is loaded and shown.
        assertEquals(0, adapter.getItemCount());

        assertTrue(load(title).success);
        assertTrue(load(last).success);
        assertEquals(2, adapter.getItemCount());

        TextView date = row(adapter, activity, 0).findViewById(R.id.title_date);
        // The date is compared with the band's own dateFormat applied to the current date.
        assertEquals(title.dateFormat.format(new java.util.Date()), date.getText().toString());

        // try/finally unregisters the test object even if the click throws, so it does not stay
        // subscribed.
        EventBus.getDefault().register(this);
        try {
            row(adapter, activity, 1).findViewById(R.id.show_me).performClick();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, posted.size());
        assertEquals(1, ((IntId) posted.get(0)).value);
    }

    @Test
    public void canceledBandReportsNothingAndLoadingRowShows() throws Exception {
        StableIdListAdapter adapter = new StableIdListAdapter();
        ShopTitleSection title = new ShopTitleSection(adapter);
        title.callback = new Result();
        // cancel before showSuccess must stop the callback from reporting success.
        title.cancel();
        title.showSuccess();
        assertFalse(((Result) title.callback).success);

        Result loading = new Result();
        LoadingBand band = new LoadingBand(adapter, loading);
        assertTrue(load(band).success);
        // The test expects b() to read 1 after the loading band has loaded.
        assertEquals(1, band.b());
    }
}
