package app.toplist;

import android.content.Intent;
import android.view.View;

import com.android.vivino.MainApplication;

/**
 * "Tell me more" of a top-list card's promo hint: opens the premium landing screen (as the market's
 * premium banner does) and records the landing as visited, so the hint is not shown again.
 */
public class TellMeMoreClickListener implements View.OnClickListener {
    public final TopListAdapter adapter;
    public final TopListAdapter.CardViewHolder holder;

    public TellMeMoreClickListener(TopListAdapter adapter, TopListAdapter.CardViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        MainApplication.getPreferences().edit().putBoolean("pref_vc_landing_visited", true).apply();
        holder.vcPromoHint.setVisibility(View.GONE);
        adapter.activity.startActivity(new Intent().setClassName(adapter.activity,
                "com.soltator.android.marketsection.activities.SoltatorPremiumActivity").putExtra("go_premium", true));
    }
}
