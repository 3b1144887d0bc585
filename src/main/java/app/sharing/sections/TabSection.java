package app.sharing.sections;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import soltator.web.app.R;

/**
 * A section under the wine page's tab strip: one row, shown while {@link #hasItems} is set, holding
 * a row view per item of its {@link #rows}. Its tab is titled by {@link #toString()}.
 */
public abstract class TabSection<T extends SectionRows<?>> extends h.x.a.b<RecyclerView.ViewHolder> {

    public final FragmentActivity activity;
    public final int titleId;
    public final T rows;
    public boolean hasItems;
    /** The view holding the row views; null until the section's row is made. */
    public ViewGroup container;

    public TabSection(FragmentActivity activity, h.x.a.a host, int titleId, T rows) {
        super(host);
        this.activity = activity;
        this.titleId = titleId;
        this.rows = rows;
    }

    @Override
    public int b() {
        return hasItems ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_section, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        container = (ViewGroup) holder.itemView;
        bindRows(container, rows);
    }

    /** Puts one row view per item of {@code rows} into {@code container}, replacing its views; does nothing without a container. */
    public void bindRows(ViewGroup container, T rows) {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        for (int i = 0; i < rows.items.size(); i++) {
            TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.tab_row_item, container, false);
            rows.bind(row, i);
            container.addView(row);
        }
    }

    @Override
    public String toString() {
        return activity.getString(titleId);
    }
}
