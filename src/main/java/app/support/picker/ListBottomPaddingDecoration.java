/*
 * Item decoration that adds 80dp of bottom space under the last message while the screen's skip
 * bubble is visible. This keeps the final item from sitting behind the bubble.
 */
package app.support.picker;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListBottomPaddingDecoration extends RecyclerView.ItemDecoration {
    public final ReplyPickerView screen;
    public ListBottomPaddingDecoration(ReplyPickerView screen) {
        this.screen = screen;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // Position -1 is RecyclerView.NO_POSITION, returned for views not bound to an adapter
        // position, such as views being removed. These get no offset.
        if (pos == -1) return;
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter != null &&
                screen.skipBubble.getVisibility() == View.VISIBLE &&
                pos == adapter.getItemCount() - 1) {
            // 80dp is converted to pixels using the display density; at density 2.0 this gives 160
            // px, truncated by the int cast.
            int pixelOffset = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 80,
                    parent.getContext().getResources().getDisplayMetrics());
            // Only the bottom inset changes; the other three offsets keep whatever values they
            // already had.
            outRect.set(outRect.left, outRect.top, outRect.right, pixelOffset);
        }
    }
}
