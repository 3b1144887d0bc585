/*
 * Hosts a nested grape list inside one detail card, built from a single GrapesSection registered
 * in a delegates adapter on the card's inner recycler view. Creating a holder makes a fresh
 * section and raises pendingLoad. The next bind copies the adapter's grapes, expanded flag and
 * scroll positions into that section and loads it once. Holder creation must run before the first
 * bind, because grapesSection is null until then.
 */
package ui.wine.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.Grape;

import androidx.collection.LongSparseArray;

import h.x.a.d_2;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import soltator.web.app.R;

public class GrapesAdapter
        extends BinderBase {

    public final FragmentActivity activity;
    public final Long wineId;
    public final Long vintageId;

    /**
     * True while the current section still needs its one load; it starts true and is re-armed on
     * each holder creation.
     */
    public final AtomicBoolean pendingLoad;
    public GrapesSection grapesSection;
    public List<Grape> grapes;
    public boolean expanded;
    /**
     * The same map instance is handed to every new section, so it outlives any single section.
     */
    public LongSparseArray<Integer> scrollPositions = new LongSparseArray<>(10);


    public GrapesAdapter(h.x.a.a context,
                         FragmentActivity activity,
                         Long wineId,
                         Long vintageId) {
        super(context);

        this.activity = activity;
        this.wineId = wineId;
        this.vintageId = vintageId;

        pendingLoad = new AtomicBoolean(true);
    }


    @Override
    public void a(RecyclerView.ViewHolder holder, int position) {
        GrapesViewHolder grapesViewHolder = (GrapesViewHolder) holder;
        // getAndSet clears the flag atomically, so repeated binds load the section only once until
        // a new holder is created.
        if (pendingLoad.getAndSet(false)) {
            grapesSection.grapes = this.grapes;
            grapesSection.expanded = this.expanded;
            grapesSection.scrollPositions = this.scrollPositions;
            grapesSection.load();
        }
    }


    @Override
    public RecyclerView.ViewHolder a(ViewGroup parent) {
        GrapesViewHolder holder = new GrapesViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.grapes_layout, parent, false));

        d_2 delegates = new d_2();

        grapesSection = new GrapesSection(delegates, activity, wineId, vintageId);

        // The section is added to delegates before the adapter is set on the recycler.
        delegates.a_4.add(grapesSection);

        holder.grapesRecycler.setAdapter(delegates);

        // A fresh section has no data yet, so the next bind must load it.
        pendingLoad.set(true);

        return holder;
    }


    public static class GrapesViewHolder
            extends RecyclerView.ViewHolder {

        public final RecyclerView grapesRecycler;


        public GrapesViewHolder(View itemView) {
            super(itemView);

            grapesRecycler = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        }
    }
}
