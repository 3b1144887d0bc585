/*
 * Gives each RecyclerView grid position the width AdventureManager.getSpanWidth computes from the
 * spanCount passed to the constructor.
 */
package app.adventure.manager;

import androidx.recyclerview.widget.GridLayoutManager;

public final class ChapterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final int spanCount;

    public ChapterSpanSizeLookup(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        return AdventureManager.getSpanWidth(position, spanCount);
    }
}
