/*
 * Tests an adapter that joins the rows of several `b` subclasses, kept in order in `adapter.a_4`,
 * into one `RecyclerView` list. `Counted` and its three subclasses each override a different pair
 * of hook names and log every bound row as "name:row", so a single log shows which entry each
 * position reached. The first test checks the count, the view types, the create and bind routing,
 * and shifting when an entry's count changes. The second test checks that notices sent through an
 * entry come out at list positions.
 */
package h.x.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Rows of several binders in one list: positions, view types, hooks and change notices. */
@RunWith(RobolectricTestRunner.class)
public class ListAdapterTest {

    /**
     * Keeps the entry that created it in `maker`, so the test can check which list entry
     * `createViewHolder` picked for a view type.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final b<?> maker;

        Holder(View view, b<?> maker) {
            super(view);
            this.maker = maker;
        }
    }

    /** Rows are counted by {@code rows}; bound rows are logged as "name:row". */
    abstract static class Counted extends b<Holder> {
        final String name;
        final List<String> log;
        /**
         * Not final, so a test can change it directly with no notice to the adapter.
         */
        int rows;

        Counted(a host, String name, int rows, List<String> log) {
            super(host);
            this.name = name;
            this.rows = rows;
            this.log = log;
        }

        @Override
        public int b() {
            return rows;
        }
    }

    /** Hooks named createViewHolder/bindViewHolder. */
    static class Named extends Counted {
        Named(a host, String name, int rows, List<String> log) {
            super(host, name, rows, log);
        }

        @Override
        public Holder createViewHolder(ViewGroup parent) {
            return new Holder(new View(parent.getContext()), this);
        }

        @Override
        public void bindViewHolder(Holder holder, int position) {
            log.add(name + ":" + position);
        }
    }

    /** Hooks named onCreateViewHolder/onBindViewHolder. */
    static class OnNamed extends Counted {
        OnNamed(a host, String name, int rows, List<String> log) {
            super(host, name, rows, log);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent) {
            return new Holder(new View(parent.getContext()), this);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            log.add(name + ":" + position);
        }
    }

    /** Hooks under the short names a(...). */
    static class Short extends Counted {
        Short(a host, String name, int rows, List<String> log) {
            super(host, name, rows, log);
        }

        @Override
        public Holder a(ViewGroup parent) {
            return new Holder(new View(parent.getContext()), this);
        }

        @Override
        public void a(Holder holder, int position) {
            log.add(name + ":" + position);
        }
    }

    @Test
    public void rowsOfEachBinderFollowInListOrderAndReachTheirOwnHooks() {
        List<String> log = new ArrayList<>();
        // The mix of all three styles, plus an entry with zero rows, checks that each style is
        // reached and that an empty entry is skipped.
        d_2 adapter = new d_2();
        Named first = new Named(adapter, "first", 2, log);
        Short hidden = new Short(adapter, "hidden", 0, log);
        Short third = new Short(adapter, "third", 1, log);
        OnNamed last = new OnNamed(adapter, "last", 2, log);
        adapter.a_4.add(first);
        adapter.a_4.add(hidden);
        adapter.a_4.add(third);
        adapter.a_4.add(last);

        // The counts 2 + 0 + 1 + 2 give 5.
        assertEquals(5, adapter.getItemCount());
        // Each view type is the list index of the entry that owns the position; index 1 never
        // appears because `hidden` has no rows. `rows` restarts at 0 at each entry's first
        // position.
        int[] types = {0, 0, 2, 3, 3};
        int[] rows = {0, 1, 0, 0, 1};
        for (int position = 0; position < 5; position++) {
            assertEquals(types[position], adapter.getItemViewType(position));
            assertEquals(rows[position], adapter.a(position));
        }
        // The expected values are the rows before each entry plus the row asked for: two rows come
        // before `hidden`, and three come before `last`, so row 1 of `last` gives 4.
        assertEquals(2, adapter.a(hidden, 0));
        assertEquals(4, adapter.a(last, 1));

        ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Each holder is created from that position's view type, so its `maker` must be the entry
        // at that index of `a_4`.
        for (int position = 0; position < 5; position++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
            assertSame(adapter.a_4.get(types[position]), ((Holder) holder).maker);
            adapter.bindViewHolder(holder, position);
        }
        assertEquals("[first:0, first:1, third:0, last:0, last:1]", log.toString());

        // A binder that starts showing rows moves the ones after it.
        hidden.rows = 1;
        // With `hidden` at 1 row, the positions are first 0 to 1, hidden 2, third 3 and last 4 to
        // 5. No notice is sent, so the new count must show on the very next call.
        assertEquals(2, adapter.getItemViewType(3));
        assertEquals(1, adapter.getItemViewType(2));
    }

    @Test
    public void binderNoticesReachTheAdapterAtTheBindersPositions() {
        List<String> log = new ArrayList<>();
        d_2 adapter = new d_2();
        Named first = new Named(adapter, "first", 3, log);
        OnNamed second = new OnNamed(adapter, "second", 2, log);
        adapter.a_4.add(first);
        adapter.a_4.add(second);
        final List<String> notices = new ArrayList<>();
        // Only the payload overload of `onItemRangeChanged` is overridden. `AdapterDataObserver`'s
        // two-argument form forwards to it, so both kinds of change notice land here.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notices.add("all");
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                notices.add("changed " + start + "+" + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notices.add("removed " + start + "+" + count);
            }
        });

        // `first` has 3 rows, so rows of `second` start at position 3. Row 1 of `second` becomes
        // 4+1 and row 0 becomes 3+1. Row 2 of `first` stays 2+1, and the range 0 to 2 of `second`
        // becomes 3+2. `refresh` is expected to give a full `onChanged`.
        second.notifyItemChanged(1);
        second.notifyChanged(0);
        first.notifyRemoved(2);
        adapter.notifyBinderItemRangeChanged(second, 0, 2);
        second.refresh();

        assertEquals("[changed 4+1, changed 3+1, removed 2+1, changed 3+2, all]", notices.toString());
    }
}
