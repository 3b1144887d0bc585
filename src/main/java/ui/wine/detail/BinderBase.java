package ui.wine.detail;

import androidx.recyclerview.widget.RecyclerView;

/** A one-row part of the wine page. */
public abstract class BinderBase extends h.x.a.b<RecyclerView.ViewHolder> {

    public BinderBase(h.x.a.a host) {
        super(host);
    }

    @Override
    public int b() {
        return 1;
    }
}
