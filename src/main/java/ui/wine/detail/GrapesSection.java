/*
 * Shows a wine's grapes as rows of the host list, one per grape, with the row count from b(): zero
 * until a list is held, and capped while collapsed. load() fills grapes from the local database,
 * preferring the vintage's composition to the wine's own grape list, then calls refresh().
 * onBindViewHolder reads the grape at each row's position.
 */
package ui.wine.detail;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.Grape;
import com.android.soltator.databasemanager.vivinomodels.GrapeToVintage;
import com.android.soltator.databasemanager.vivinomodels.GrapeToVintageDao;
import com.android.soltator.databasemanager.vivinomodels.Wine;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHelper;
import soltator.web.app.R;

/**
 * The grapes of a wine, a row each. Collapsed, it shows the first {@link #COLLAPSED_ROWS}; load()
 * reads the grapes from the local database (the vintage's composition, else the wine's) unless
 * they are given.
 */
public class GrapesSection extends h.x.a.b<RecyclerView.ViewHolder> {
    static final int COLLAPSED_ROWS = 3;

    public final FragmentActivity activity;
    public final Long wineId;
    public final Long vintageId;
    public List<Grape> grapes;
    public boolean expanded;
    public LongSparseArray<Integer> scrollPositions;

    public GrapesSection(h.x.a.a host, FragmentActivity activity, Long wineId, Long vintageId) {
        super(host);
        this.activity = activity;
        this.wineId = wineId;
        this.vintageId = vintageId;
    }

    /** The vintage's grape composition, largest share first, or else the wine's grapes. */
    public void load() {
        if (grapes == null && vintageId != null) {
            List<Grape> composed = new ArrayList<>();
            // Composition rows come ordered by percentage, highest first, and a row whose grape is
            // not in the database is skipped.
            for (GrapeToVintage share : DatabaseHelper.getGrapeToVintageDao().queryBuilder()
                    .where(GrapeToVintageDao.Properties.VintageId.eq(vintageId)).orderDesc(GrapeToVintageDao.Properties.Percentage).list()) {
                Grape grape = DatabaseHelper.getGrapeDao().load(share.getGrapeId());
                if (grape != null) {
                    composed.add(grape);
                }
            }
            // An empty composition becomes null so that the wine's list below is tried next.
            grapes = composed.isEmpty() ? null : composed;
        }
        if (grapes == null && wineId != null) {
            Wine wine = DatabaseHelper.getWineDao().load(wineId);
            // Stays null when the wine is not stored locally, and b() then reports no rows.
            grapes = wine != null ? wine.getGrapeList() : null;
        }
        refresh();
    }

    @Override
    public int b() {
        if (grapes == null) {
            return 0;
        }
        // Example: five grapes give 3 rows collapsed and 5 expanded; two grapes give 2 either way.
        return expanded ? grapes.size() : Math.min(COLLAPSED_ROWS, grapes.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grape_row_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.grape_name)).setText(grapes.get(position).getName());
    }
}
