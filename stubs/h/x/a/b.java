package h.x.a;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in, under the obfuscated name the code uses, for a binder of the multi-view-type adapter
 * library: it owns {@link #b()} consecutive rows of its host adapter ({@link a}), makes their view
 * holder and binds them by its own row number.
 *
 * <p>The code's binders name their two hooks in several ways: creation as {@code a(ViewGroup)},
 * {@code createViewHolder} or {@code onCreateViewHolder}, binding as {@code a(holder, int)},
 * {@code bindViewHolder} or {@code onBindViewHolder}. The host calls the {@code a} form, which
 * falls through the other names in turn, so a binder overrides whichever one it writes.
 */
public abstract class b<T extends RecyclerView.ViewHolder> {

    private final a host;

    public b(a host) {
        this.host = host;
    }

    /** Number of rows this binder shows now. */
    public abstract int b();

    /** Same as {@link #b()}. */
    public int getCount() {
        return b();
    }

    /** Makes the view holder of this binder's rows. */
    public T a(ViewGroup parent) {
        return createViewHolder(parent);
    }

    public T createViewHolder(ViewGroup parent) {
        return onCreateViewHolder(parent);
    }

    public T onCreateViewHolder(ViewGroup parent) {
        throw new IllegalStateException(getClass().getName() + " makes no view holder");
    }

    /** Binds this binder's row {@code position} into {@code holder}. */
    public void a(T holder, int position) {
        bindViewHolder(holder, position);
    }

    public void bindViewHolder(T holder, int position) {
        onBindViewHolder(holder, position);
    }

    public void onBindViewHolder(T holder, int position) {
        throw new IllegalStateException(getClass().getName() + " binds no view holder");
    }

    /** Redraws every row of the host, as this binder's row count may have changed. */
    public void refresh() {
        host.notifyDataSetChanged();
    }

    /** Announces that this binder's row {@code position} changed. */
    public void notifyItemChanged(int position) {
        host.notifyItemChanged(host.a(this, position));
    }

    /** Same as {@link #notifyItemChanged(int)}. */
    public void notifyChanged(int position) {
        notifyItemChanged(position);
    }

    /** Announces that this binder's row {@code position} was removed. */
    public void notifyRemoved(int position) {
        host.notifyItemRemoved(host.a(this, position));
    }
}
