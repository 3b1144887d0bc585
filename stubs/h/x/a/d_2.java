package h.x.a;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in, under the obfuscated name the code uses, for the list adapter of the multi-view-type
 * adapter library: binders stand in {@link #a_4} in row order, and a binder's index there is the
 * view type of its rows. Binders showing no rows take no positions.
 */
public class d_2 extends a {

    /** The binders, in the order their rows are shown. */
    public final List<b> a_4 = new ArrayList<>();

    /** The same list as {@link #a_4}. */
    public final List<b> items = a_4;

    @Override
    public int getItemCount() {
        int count = 0;
        for (b binder : a_4) {
            count += binder.b();
        }
        return count;
    }

    /** The index in {@link #a_4} of the binder that shows {@code position}. */
    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (int i = 0; i < a_4.size(); i++) {
            start += a_4.get(i).b();
            if (position < start) {
                return i;
            }
        }
        throw new IndexOutOfBoundsException("No binder shows position " + position);
    }

    /** The binder's own row number of adapter position {@code position}. */
    public int a(int position) {
        int start = 0;
        for (b binder : a_4) {
            int count = binder.b();
            if (position < start + count) {
                return position - start;
            }
            start += count;
        }
        throw new IndexOutOfBoundsException("No binder shows position " + position);
    }

    @Override
    public int a(b binder, int binderPosition) {
        int start = 0;
        for (b other : a_4) {
            if (other == binder) {
                return start + binderPosition;
            }
            start += other.b();
        }
        throw new IllegalArgumentException("Binder is not in this adapter");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return a_4.get(viewType).a(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        a_4.get(getItemViewType(position)).a(holder, a(position));
    }
}
