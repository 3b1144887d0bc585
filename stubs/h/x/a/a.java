package h.x.a;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in, under the obfuscated name the code uses, for the multi-view-type RecyclerView
 * adapter library (no registry serves it): an adapter whose rows come from a list of binders
 * ({@link b}), each binder owning a run of consecutive rows. This base maps a binder's own row
 * numbers to adapter positions and forwards a binder's change notices to RecyclerView.
 */
public abstract class a extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Adapter position of row {@code binderPosition} of {@code binder}. */
    public abstract int a(b binder, int binderPosition);

    /** Announces that {@code itemCount} rows of {@code binder}, from its row {@code start}, changed. */
    public void notifyBinderItemRangeChanged(b binder, int start, int itemCount) {
        notifyItemRangeChanged(a(binder, start), itemCount);
    }
}
